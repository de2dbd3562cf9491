/*
 * Implements SerializableLibrary for LongDoubleUtil.FP80Number and registers it at class load. The
 * registered export builds either a cached, self-specializing library node or a shared uncached
 * one. Both write the wrapped number into a buffer: through Serialize.doLong when interop reports
 * that the number fits in a long, otherwise through Serialize.doDouble when it fits in a double,
 * and otherwise they throw UnsupportedSpecializationException. The cached node records its
 * activated paths in a bit set. Its fast path tests those bits; on a miss it drops to the
 * interpreter and specializes under the node lock before serializing.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.nfi.api.SerializableLibrary;

import java.util.concurrent.locks.Lock;

@GeneratedBy(LongDoubleUtil.FP80Number.class)
final class FP80NumberGen {

    private FP80NumberGen() {
    }

    static {
        // Runs once, when this class initializes, so that library lookups for FP80Number receivers
        // resolve to the cached and uncached implementations below.
        LibraryExport.register(LongDoubleUtil.FP80Number.class, new SerializableLibraryExports());
    }

    /**
     * Used only inside assertions, to confirm that an exported receiver does not also request
     * dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_FACTORY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    /**
     * Source of both the per-value cached interop nodes and the uncached interop library used once
     * a path goes generic.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_FACTORY = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(LongDoubleUtil.FP80Number.class)
    private static final class SerializableLibraryExports extends LibraryExport<SerializableLibrary> {

        private SerializableLibraryExports() {
            super(SerializableLibrary.class, LongDoubleUtil.FP80Number.class, false, false, 0);
        }

        @Override
        protected SerializableLibrary createUncached(Object receiver) {
            // The export is registered only for FP80Number, so any other receiver here means the
            // library was looked up incorrectly.
            assert receiver instanceof LongDoubleUtil.FP80Number;
            return new Uncached();
        }

        @Override
        protected SerializableLibrary createCached(Object receiver) {
            assert receiver instanceof LongDoubleUtil.FP80Number;
            // The receiver is passed on so the cached node can bind its number interop library to
            // that receiver's wrapped value.
            return new Cached(receiver);
        }

        @GeneratedBy(LongDoubleUtil.FP80Number.class)
        private static final class Cached extends SerializableLibrary {

            /**
             * Created in the constructor for the first receiver's number and never replaced;
             * accepts() rejects receivers whose number this library does not accept.
             */
            @Node.Child private InteropLibrary numberInterop;

            /**
             * Bit set of active paths: 0b1 is long with the cached buffer library, 0b10 is long
             * with the uncached one, 0b100 is double cached and 0b1000 is double uncached. Zero
             * means nothing has run yet.
             */
            @CompilerDirectives.CompilationFinal private volatile int state;
            /**
             * Bit 0b1 stops the cached long path and bit 0b10 stops the cached double path from
             * being re-enabled once their uncached form has taken over.
             */
            @CompilerDirectives.CompilationFinal private volatile int excludeMask;
            /**
             * Inserted lazily for the first buffer that takes the long path; once excluded it
             * stays in the tree but no longer runs.
             */
            @Node.Child private InteropLibrary longBufferInterop;
            /**
             * Counterpart of longBufferInterop for the double path, created the first time a
             * double-sized number is serialized.
             */
            @Node.Child private InteropLibrary doubleBufferInterop;

            protected Cached(Object receiver) {
                LongDoubleUtil.FP80Number castReceiver = (LongDoubleUtil.FP80Number) receiver;
                this.numberInterop = super.insert(INTEROP_LIBRARY_FACTORY.create(castReceiver.number));
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof LongDoubleUtil.FP80Number) || DYNAMIC_DISPATCH_LIBRARY_FACTORY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof LongDoubleUtil.FP80Number)) {
                    return false;
                }
                // A receiver whose number is of a kind numberInterop was not built for must go to
                // another library instance, so it is rejected here.
                if (!numberInterop.accepts(((LongDoubleUtil.FP80Number) receiver).number)) {
                    return false;
                }
                return true;
            }

            @Override
            public void serialize(Object receiver, Object buffer) throws UnsupportedMessageException {
                assert receiver instanceof LongDoubleUtil.FP80Number : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                LongDoubleUtil.FP80Number value = (LongDoubleUtil.FP80Number) receiver;
                // Reads the volatile field once, so every check below sees the same snapshot even
                // if another thread specializes concurrently.
                int state = this.state;
                if (state != 0 /* is-active */) {
                    // The cached long path applies only when the buffer is of the kind
                    // longBufferInterop was created for. The long check comes first, so a number
                    // that fits both a long and a double is always written as a long.
                    if ((state & 0b1) /* is-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0 && longBufferInterop.accepts(buffer)) {
                        InteropLibrary longNumberInterop__ = (this.numberInterop);
                        if (longNumberInterop__.fitsInLong(value.number)) {
                            LongDoubleUtil.FP80Number.Serialize.doLong(value, buffer, longNumberInterop__, this.longBufferInterop);
                            return;
                        }
                    }
                    // The generic long path needs no buffer check because it uses the uncached
                    // interop library, which handles any buffer.
                    if ((state & 0b10) /* is-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        // Marks this node as the current encapsulating node while uncached interop
                        // runs, so that node-related information resolves to it. The finally block
                        // restores the previous node.
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            {
                                InteropLibrary longNumberInterop__ = (this.numberInterop);
                                if (longNumberInterop__.fitsInLong(value.number)) {
                                    serializeLongBoundary(state, value, buffer);
                                    return;
                                }
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                    // Reached only when the number did not fit a long on any active long path.
                    if ((state & 0b100) /* is-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0 && doubleBufferInterop.accepts(buffer)) {
                        InteropLibrary doubleNumberInterop__ = (this.numberInterop);
                        if (doubleNumberInterop__.fitsInDouble(value.number)) {
                            LongDoubleUtil.FP80Number.Serialize.doDouble(value, buffer, doubleNumberInterop__, this.doubleBufferInterop);
                            return;
                        }
                    }
                    if ((state & 0b1000) /* is-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            {
                                InteropLibrary doubleNumberInterop__ = (this.numberInterop);
                                if (doubleNumberInterop__.fitsInDouble(value.number)) {
                                    serializeDoubleBoundary(state, value, buffer);
                                    return;
                                }
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                }
                // Any later change to the compilation-final state must not leave stale compiled
                // code, so compiled code is invalidated before specializing.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.executeAndSpecialize(value, buffer);
            }

            @CompilerDirectives.TruffleBoundary
            private void serializeLongBoundary(int state, LongDoubleUtil.FP80Number value, Object buffer) throws UnsupportedMessageException {
                InteropLibrary longNumberInterop__ = (this.numberInterop);
                InteropLibrary longBufferInteropUncached = INTEROP_LIBRARY_FACTORY.getUncached();
                LongDoubleUtil.FP80Number.Serialize.doLong(value, buffer, longNumberInterop__, longBufferInteropUncached);
            }

            @CompilerDirectives.TruffleBoundary
            private void serializeDoubleBoundary(int state, LongDoubleUtil.FP80Number value, Object buffer) throws UnsupportedMessageException {
                InteropLibrary doubleNumberInterop__ = (this.numberInterop);
                InteropLibrary doubleBufferInteropUncached = INTEROP_LIBRARY_FACTORY.getUncached();
                LongDoubleUtil.FP80Number.Serialize.doDouble(value, buffer, doubleNumberInterop__, doubleBufferInteropUncached);
            }

            /**
             * Runs under the node lock, so concurrent specializations do not corrupt state or
             * insert duplicate child nodes. The lock is always released before serialization
             * itself runs.
             */
            private void executeAndSpecialize(LongDoubleUtil.FP80Number value, Object buffer) {
                Lock lock = getLock();
                // Tracks whether this method still holds the lock, so the finally block unlocks
                // only when an early path has not already done so.
                boolean hasLock = true;
                lock.lock();
                try {
                    int state = this.state;
                    int exclude = this.excludeMask;
                    if ((exclude & 0b1) == 0 /* is-not-excluded doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */) {
                        InteropLibrary longNumberInterop__shared = null;
                        boolean longDuplicateFound = false;
                        // Another thread may already have enabled the cached long path for a
                        // matching buffer, in which case it is reused instead of creating another
                        // child.
                        if ((state & 0b1) /* is-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0 && this.longBufferInterop.accepts(buffer)) {
                            longNumberInterop__shared = (this.numberInterop);
                            if (longNumberInterop__shared.fitsInLong(value.number)) {
                                longDuplicateFound = true;
                            }
                        }
                        if (!longDuplicateFound) {
                            longNumberInterop__shared = (this.numberInterop);
                            // The cached long path is created only once. If bit 0b1 is set but the
                            // buffer was not accepted above, control falls through to the generic
                            // long block.
                            if (longNumberInterop__shared.fitsInLong(value.number) && (state & 0b1) == 0) {
                                // The buffer library is built for this particular buffer, which is
                                // why later calls test longBufferInterop.accepts(buffer).
                                this.longBufferInterop = this.insert((INTEROP_LIBRARY_FACTORY.create(buffer)));
                                state |= 0b1 /* add-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                this.state = state;
                                longDuplicateFound = true;
                            }
                        }
                        if (longDuplicateFound) {
                            // Unlocks before calling out, so serialization never runs while
                            // holding the lock.
                            lock.unlock();
                            hasLock = false;
                            LongDoubleUtil.FP80Number.Serialize.doLong(value, buffer, longNumberInterop__shared, this.longBufferInterop);
                            return;
                        }
                    }
                    {
                        InteropLibrary longBufferInteropUncached = null;
                        InteropLibrary longNumberInterop__shared1 = null;
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            longNumberInterop__shared1 = (this.numberInterop);
                            if (longNumberInterop__shared1.fitsInLong(value.number)) {
                                longBufferInteropUncached = (INTEROP_LIBRARY_FACTORY.getUncached());
                                // Switches the long path to generic for good. For example, a state
                                // of 0b1 becomes 0b10, and the exclude bit 0b1 stops 0b1 from
                                // being set again.
                                this.excludeMask = exclude |= 0b1 /* add-excluded doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                state &= ~(0b1 /* remove-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */);
                                this.state = state |= 0b10 /* add-state_0 doLong(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                lock.unlock();
                                hasLock = false;
                                LongDoubleUtil.FP80Number.Serialize.doLong(value, buffer, longNumberInterop__shared1, longBufferInteropUncached);
                                return;
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                    // Reached only if the number does not fit a long, since every long branch that
                    // finds a fitting number returns.
                    if ((exclude & 0b10) == 0 /* is-not-excluded doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */) {
                        InteropLibrary doubleNumberInterop__shared = null;
                        boolean doubleDuplicateFound = false;
                        if ((state & 0b100) /* is-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */ != 0 && this.doubleBufferInterop.accepts(buffer)) {
                            doubleNumberInterop__shared = (this.numberInterop);
                            if (doubleNumberInterop__shared.fitsInDouble(value.number)) {
                                doubleDuplicateFound = true;
                            }
                        }
                        if (!doubleDuplicateFound) {
                            doubleNumberInterop__shared = (this.numberInterop);
                            // Mirrors the long case: a second buffer kind on the double path falls
                            // through to the generic double block below.
                            if (doubleNumberInterop__shared.fitsInDouble(value.number) && (state & 0b100) == 0) {
                                this.doubleBufferInterop = this.insert((INTEROP_LIBRARY_FACTORY.create(buffer)));
                                state |= 0b100 /* add-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                this.state = state;
                                doubleDuplicateFound = true;
                            }
                        }
                        if (doubleDuplicateFound) {
                            lock.unlock();
                            hasLock = false;
                            LongDoubleUtil.FP80Number.Serialize.doDouble(value, buffer, doubleNumberInterop__shared, this.doubleBufferInterop);
                            return;
                        }
                    }
                    {
                        InteropLibrary doubleBufferInteropUncached = null;
                        InteropLibrary doubleNumberInterop__shared1 = null;
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            doubleNumberInterop__shared1 = (this.numberInterop);
                            if (doubleNumberInterop__shared1.fitsInDouble(value.number)) {
                                doubleBufferInteropUncached = (INTEROP_LIBRARY_FACTORY.getUncached());
                                // For example, a state of 0b101 becomes 0b1001: the cached long
                                // path stays and the double path goes generic.
                                this.excludeMask = exclude |= 0b10 /* add-excluded doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                state &= ~(0b100 /* remove-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */);
                                this.state = state |= 0b1000 /* add-state_0 doDouble(FP80Number, Object, InteropLibrary, InteropLibrary) */;
                                lock.unlock();
                                hasLock = false;
                                LongDoubleUtil.FP80Number.Serialize.doDouble(value, buffer, doubleNumberInterop__shared1, doubleBufferInteropUncached);
                                return;
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                    // The number fits neither a long nor a double, so no path can serialize it.
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null}, value, buffer);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            public NodeCost getCost() {
                int s = this.state;
                if (s == 0 /* is-uninitialized */) {
                    return NodeCost.UNINITIALIZED;
                } else if ((s & (s - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public boolean isSerializable(Object receiver) {
                assert receiver instanceof LongDoubleUtil.FP80Number : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                // Serializability is decided by the receiver itself, independent of the
                // specialization state.
                return ((LongDoubleUtil.FP80Number) receiver).isSerializable();
            }
        }

        @GeneratedBy(LongDoubleUtil.FP80Number.class)
        @DenyReplace
        private static final class Uncached extends SerializableLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof LongDoubleUtil.FP80Number) || DYNAMIC_DISPATCH_LIBRARY_FACTORY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Unlike the cached node, any FP80Number is accepted whatever its wrapped number
                // is.
                return receiver instanceof LongDoubleUtil.FP80Number;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so it is never inserted into a node tree and is used in the
                // uncached, generic style.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void serialize(Object receiver, Object buffer) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                LongDoubleUtil.FP80Number value = (LongDoubleUtil.FP80Number) receiver;
                // Same order as the cached node: long first, then double. This keeps the output of
                // both variants the same for the same number.
                if (INTEROP_LIBRARY_FACTORY.getUncached(value.number).fitsInLong(value.number)) {
                    LongDoubleUtil.FP80Number.Serialize.doLong(value, buffer, INTEROP_LIBRARY_FACTORY.getUncached(value.number), INTEROP_LIBRARY_FACTORY.getUncached(buffer));
                    return;
                }
                if (INTEROP_LIBRARY_FACTORY.getUncached(value.number).fitsInDouble(value.number)) {
                    LongDoubleUtil.FP80Number.Serialize.doDouble(value, buffer, INTEROP_LIBRARY_FACTORY.getUncached(value.number), INTEROP_LIBRARY_FACTORY.getUncached(buffer));
                    return;
                }
                // Neither fit check succeeded, so the failure is reported the same way as in the
                // cached node.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, value, buffer);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isSerializable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((LongDoubleUtil.FP80Number) receiver).isSerializable();
            }
        }
    }
}
