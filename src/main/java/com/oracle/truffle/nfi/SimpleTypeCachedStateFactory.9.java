package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.api.SerializableLibrary;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(SimpleTypeCachedState.class)
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<SerializableLibrary> SERIALIZABLE_LIBRARY_ = LibraryFactory.resolve(SerializableLibrary.class);



    @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
    static final class ToFP80Factory implements NodeFactory<SimpleTypeCachedState.ToFP80> {

        private static final ToFP80Factory TO_F_P80_FACTORY_INSTANCE = new ToFP80Factory();

        private ToFP80Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToFP80> getNodeClass() {
            return SimpleTypeCachedState.ToFP80.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(
                            Node.class,
                            Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(
                            Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.ToFP80 createNode(Object... arguments) {
            // Only the zero-argument signature is supported. Any arguments cause an exception.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.ToFP80 getUncachedInstance() {
            return ToFP80NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToFP80> getInstance() {
            return TO_F_P80_FACTORY_INSTANCE;
        }

        @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
        static final class ToFP80NodeGen extends SimpleTypeCachedState.ToFP80 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            @Node.Child private Number0Data number0_cache;
            @Node.Child private Serializable0Data serializable0_cache;

            private ToFP80NodeGen() {
            }

            @Override
            @ExplodeLoop
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // While the AOT bit is set, the first run in the interpreter goes to
                // executeAndSpecialize, which clears the AOT-prepared state and specializes from
                // the actual arguments. Compiled code keeps using the prepared state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active aot */) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                // Bits of state_0_: 0b1 AOT, 0b10 cached doNumber, 0b100 uncached doNumber, 0b1000
                // cached doSerializable, 0b10000 uncached doSerializable, 0b100000 doFail. If none
                // of bits 1 to 5 is set, nothing has been specialized yet.
                if ((state_0 & 0b111110) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                    // Number checks come before serializable checks, so a value that is both takes
                    // doNumber here and in every other path.
                    if ((state_0 & 0b10) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) */) {
                        for (Number0Data s0_ = this.number0_cache; s0_ != null; s0_ = s0_.next_) {
                            if ((s0_.interop_.accepts(arg1Value)) && (s0_.interop_.isNumber(arg1Value))) {
                                return doNumber(arg0Value, arg1Value, s0_.interop_);
                            }
                        }
                    }
                    if ((state_0 & 0b100) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) */) {
                        // This node is made the current encapsulating node so that uncached
                        // library calls see it as their location. The previous node is restored in
                        // finally, even if an exception is thrown.
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary number1_interop__ = (InteropLibrary) SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                            if (number1_interop__.isNumber(arg1Value)) {
                                // The call goes through a boundary method so that the uncached
                                // library dispatch stays out of compiled code.
                                return number1Boundary(state_0, arg0Value, arg1Value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    if ((state_0 & 0b1000) != 0 /* is-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                        for (Serializable0Data s2_ = this.serializable0_cache; s2_ != null; s2_ = s2_.next_) {
                            if ((s2_.serialize_.accepts(arg1Value)) && (s2_.serialize_.isSerializable(arg1Value))) {
                                return doSerializable(arg0Value, arg1Value, s2_.serialize_);
                            }
                        }
                    }
                    if ((state_0 & 0b10000) != 0 /* is-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            SerializableLibrary serializable1_serialize__ = (SerializableLibrary) SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                            if (serializable1_serialize__.isSerializable(arg1Value)) {
                                return serializable1Boundary(state_0, arg0Value, arg1Value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // doFail runs only if the fallback guard holds. The guard rechecks the
                    // uncached libraries for any variant whose uncached bit is not active.
                    if ((state_0 & 0b100000) != 0 /* is-active doFail(NFIType, Object) */ && (fallbackGuard_(state_0, arg0Value, arg1Value))) {
                        return doFail(arg0Value, arg1Value);
                    }
                }
                // No active variant matched the arguments. Compiled code is invalidated, and
                // specialization runs again under the lock.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__);
            }

            @CompilerDirectives.TruffleBoundary
            private Object serializable1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                SerializableLibrary serializable1_serialize__ = SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                return doSerializable(arg0Value, arg1Value, serializable1_serialize__);
            }

            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                // All changes to the caches, state_0_ and exclude_ happen while this lock is held.
                // The execute method reads them without it.
                Lock lock = getLock();
                // hasLock records whether the lock is still held, so the finally block never
                // unlocks twice. Each success path unlocks before it calls the specialization, so
                // the lock is not held during that call.
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0) /* is-active aot */ {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = this.exclude_;
                    if ((exclude & 0b1) == 0 /* is-not-excluded doNumber(NFIType, Object, InteropLibrary) */) {
                        {
                            int count0_ = 0;
                            Number0Data s0_ = this.number0_cache;
                            // If the cached bit is inactive, the chain is not walked. count0_ then
                            // stays 0 and a new entry may be added.
                            if ((state_0 & 0b10) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) */) {
                                while (s0_ != null) {
                                    if ((s0_.interop_.accepts(arg1Value)) && (s0_.interop_.isNumber(arg1Value))) {
                                        break;
                                    }
                                    s0_ = s0_.next_;
                                    count0_++;
                                }
                            }
                            if (s0_ == null) {
                                // The library is created for this receiver and adopted by the node
                                // before isNumber is asked.
                                InteropLibrary interop__ = super.insert((InteropLibrary) SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(arg1Value));
                                if (interop__.isNumber(arg1Value)) {
                                    // Each chain holds at most 3 entries. Entries are prepended,
                                    // so the newest entry is the head. When a fourth receiver
                                    // arrives, this block is skipped and the code falls through to
                                    // the uncached variant below.
                                    if (count0_ < (3)) {
                                        s0_ = super.insert(new Number0Data(this.number0_cache));
                                        s0_.interop_ = s0_.insertAccessor(interop__);
                                        // The fence makes the entry's interop_ visible before the
                                        // entry is linked as the head. Without it, a lock-free
                                        // reader in execute could see an entry whose library is
                                        // null.
                                        VarHandle.storeStoreFence();
                                        this.number0_cache = s0_;
                                        state_0 = state_0 | 0b10 /* add-active doNumber(NFIType, Object, InteropLibrary) */;
                                        this.state_0_ = state_0;
                                    }
                                }
                            }
                            if (s0_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doNumber(arg0Value, arg1Value, s0_.interop_);
                            }
                        }
                    }
                    InteropLibrary number1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            number1_interop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                            if (number1_interop__.isNumber(arg1Value)) {
                                // From now on, the uncached variant replaces the cached one. The
                                // exclude bit stops the cached chain from being rebuilt, the chain
                                // is dropped, and the cached bit 0b10 is cleared (0xfffffffd has
                                // only bit 1 clear).
                                this.exclude_ = exclude = exclude | 0b1 /* add-excluded doNumber(NFIType, Object, InteropLibrary) */;
                                this.number0_cache = null;
                                state_0 = state_0 & 0xfffffffd /* remove-active doNumber(NFIType, Object, InteropLibrary) */;
                                state_0 = state_0 | 0b100 /* add-active doNumber(NFIType, Object, InteropLibrary) */;
                                this.state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doNumber(arg0Value, arg1Value, number1_interop__);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    if ((exclude & 0b10) == 0 /* is-not-excluded doSerializable(NFIType, Object, SerializableLibrary) */) {
                        {
                            int count2_ = 0;
                            Serializable0Data s2_ = this.serializable0_cache;
                            if ((state_0 & 0b1000) != 0 /* is-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                                while (s2_ != null) {
                                    if ((s2_.serialize_.accepts(arg1Value)) && (s2_.serialize_.isSerializable(arg1Value))) {
                                        break;
                                    }
                                    s2_ = s2_.next_;
                                    count2_++;
                                }
                            }
                            if (s2_ == null) {
                                SerializableLibrary serialize__ = super.insert((SerializableLibrary) SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.create(arg1Value));
                                if (serialize__.isSerializable(arg1Value)) {
                                    if (count2_ < (3)) {
                                        s2_ = super.insert(new Serializable0Data(this.serializable0_cache));
                                        s2_.serialize_ = s2_.insertAccessor(serialize__);
                                        VarHandle.storeStoreFence();
                                        this.serializable0_cache = s2_;
                                        state_0 = state_0 | 0b1000 /* add-active doSerializable(NFIType, Object, SerializableLibrary) */;
                                        this.state_0_ = state_0;
                                    }
                                }
                            }
                            if (s2_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doSerializable(arg0Value, arg1Value, s2_.serialize_);
                            }
                        }
                    }
                    SerializableLibrary serializable1_serialize__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            serializable1_serialize__ = SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                            if (serializable1_serialize__.isSerializable(arg1Value)) {
                                // This mirrors the number case. 0xfffffff7 clears bit 3, the
                                // cached doSerializable bit, and exclude bit 0b10 keeps that chain
                                // from being rebuilt.
                                this.exclude_ = exclude = exclude | 0b10 /* add-excluded doSerializable(NFIType, Object, SerializableLibrary) */;
                                this.serializable0_cache = null;
                                state_0 = state_0 & 0xfffffff7 /* remove-active doSerializable(NFIType, Object, SerializableLibrary) */;
                                state_0 = state_0 | 0b10000 /* add-active doSerializable(NFIType, Object, SerializableLibrary) */;
                                this.state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doSerializable(arg0Value, arg1Value, serializable1_serialize__);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // If a value is neither a number nor serializable, it reaches doFail. Its bit
                    // stays set, so later calls check the fallback guard instead of
                    // respecializing.
                    state_0 = state_0 | 0b100000 /* add-active doFail(NFIType, Object) */;
                    this.state_0_ = state_0;
                    lock.unlock();
                    hasLock = false;
                    return doFail(arg0Value, arg1Value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b111110) == 0 /* is-not-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // x & (x - 1) is zero only if x has at most one bit set. For example, 0b1000 &
                    // 0b0111 = 0 counts as single, while 0b1010 & 0b1001 = 0b1000 counts as more
                    // than one.
                    if ((state_0 & 0b111110 & ((state_0 & 0b111110) - 1)) == 0 /* is-single-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                        Number0Data s0_ = this.number0_cache;
                        Serializable0Data s2_ = this.serializable0_cache;
                        // Even with a single active variant, a cached chain with two or more
                        // entries counts as polymorphic.
                        if ((s0_ == null || s0_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // For a node that can be adopted, the AST lock must already be held by the caller.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = this.state_0_;
                // Preparing twice is a no-op once the AOT bit is set.
                if ((state_0 & 0b1) != 0) /* is-active aot */ {
                    return;
                }
                {
                    Serializable0Data s2_ = super.insert(new Serializable0Data(this.serializable0_cache));
                    // The serializable cache is seeded with one dispatched library that has limit
                    // 2, so it can serve receivers not yet seen in compiled code. The number
                    // variant is not prepared.
                    s2_.serialize_ = s2_.insertAccessor(SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.createDispatched(2));
                    VarHandle.storeStoreFence();
                    this.serializable0_cache = s2_;
                    if (s2_.serialize_ instanceof GenerateAOT.Provider) {
                        // The library's own AOT preparation is called only if it provides one.
                        assert NodeUtil.assertRecursion(s2_.serialize_, 1);
                        ((GenerateAOT.Provider) s2_.serialize_).prepareForAOT(language, root);
                    }
                }
                // 0b101001 sets bits 0, 3 and 5: AOT, cached doSerializable and doFail.
                state_0 = state_0 | 0b101001 /* add-active aot doSerializable(NFIType, Object, SerializableLibrary) doFail(NFIType, Object) */;
                this.state_0_ = state_0;
            }

            /**
             * This undoes prepareForAOT. Both state words and the serializable chain go back to
             * empty, so executeAndSpecialize starts from scratch. The number chain is not touched
             * because AOT preparation never fills it.
             */
            private void resetAOT_() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b1) == 0 /* is-not-active aot */) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
                this.serializable0_cache = null;
            }

            /**
             * If an uncached variant is active, execute has already tested it and it did not
             * match. Its check is skipped here. Otherwise a value that the uncached library
             * accepts blocks doFail, so execute falls through to respecialization instead.
             */
            private static boolean fallbackGuard_(int state_0, NFIType arg0Value, Object arg1Value) {
                if ((state_0 & 0b100) == 0 /* is-not-active doNumber(NFIType, Object, InteropLibrary) */) {
                    if (SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached().isNumber(arg1Value)) {
                        return false;
                    }
                }
                if ((state_0 & 0b10000) == 0 /* is-not-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                    if (SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached().isSerializable(arg1Value)) {
                        return false;
                    }
                }
                return true;
            }

            @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
            private static final class Number0Data extends Node {

                @Node.Child Number0Data next_;
                @Node.Child InteropLibrary interop_;

                /**
                 * New entries take the current head as next_, so the chain is kept newest first.
                 */
                Number0Data(Number0Data next_) {
                    this.next_ = next_;
                }

                /**
                 * A chain entry adds no cost of its own. getCost on the owning node reports it.
                 */
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
            private static final class Serializable0Data extends Node {

                @Node.Child Serializable0Data next_;
                @Node.Child SerializableLibrary serialize_;

                Serializable0Data(Serializable0Data next_) {
                    this.next_ = next_;
                }

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToFP80 {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    // The libraries are looked up for each receiver on every call. The number,
                    // serializable and fail order is the same as in the cached path.
                    if (SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg1Value).isNumber(arg1Value)) {
                        return doNumber(arg0Value, arg1Value, SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg1Value));
                    }
                    if (SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached(arg1Value).isSerializable(arg1Value)) {
                        return doSerializable(arg0Value, arg1Value, SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached(arg1Value));
                    }
                    return doFail(arg0Value, arg1Value);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    // Because the node cannot be adopted, it is never inserted into a tree, so one
                    // instance can serve every caller.
                    return false;
                }
            }

        }

        public static SimpleTypeCachedState.ToFP80 create() {
            return new ToFP80NodeGen();
        }

        public static SimpleTypeCachedState.ToFP80 getUncached() {
            return ToFP80NodeGen.UNCACHED;
        }

    }

}
