package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(SimpleTypeCachedState.class)
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_;
    static {
        INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    }

    @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
    static final class ToInt8Factory implements NodeFactory<SimpleTypeCachedState.ToInt8> {

        private static final ToInt8Factory TO_INT8_FACTORY_INSTANCE = new ToInt8Factory();

        private ToInt8Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToInt8> getNodeClass() {
            return SimpleTypeCachedState.ToInt8.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(//
                            Arrays.<Class<?>> asList());
        }

        @Override
        public SimpleTypeCachedState.ToInt8 createNode(Object... arguments) {
            // Only the empty argument list is accepted. Any argument at all is rejected.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.ToInt8 getUncachedInstance() {
            return ToInt8NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToInt8> getInstance() {
            return TO_INT8_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.ToInt8 create() {
            return new ToInt8NodeGen();
        }

        public static SimpleTypeCachedState.ToInt8 getUncached() {
            return ToInt8NodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
        static final class ToInt8NodeGen extends SimpleTypeCachedState.ToInt8 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            /**
             * Bit layout: 0x1 AOT-prepared, 0x2 doPrimitive, 0x4 doChar, 0x8 doByte, 0x10 cached
             * doNumber, 0x20 uncached doNumber, 0x40 cached doBoolean, 0x80 uncached doBoolean,
             * 0x100 doFail. It is written only under the node lock and read without it.
             */
            @CompilationFinal private volatile int state_0_;
            /**
             * Exclusion bits, which only ever accumulate until resetAOT_: 0x1 doPrimitive, 0x2
             * doByte, 0x4 cached doNumber, 0x8 cached doBoolean. An excluded specialization is
             * never activated again on this node.
             */
            @CompilationFinal private volatile int exclude_;
            @Child private ByteData byte_cache;
            @Child private Number0Data number0_cache;
            @CompilationFinal private BranchProfile number1_exception_;
            @Child private Boolean0Data boolean0_cache;
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt8NodeGen() {
            }

            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // A node prepared ahead of time goes through executeAndSpecialize on its first
                // interpreted call. That call resets the prepared bits and specializes on the real
                // value. Compiled code keeps using the prepared bits.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1) != 0 /* is-active AOT */) {
                    // AOT prepared specialization
                    return executeAndSpecialize(type, value);
                }
                // 0x1fe covers every specialization bit but not the AOT bit 0x1. A state of only
                // 0x1, or 0, means nothing is active yet.
                if ((state_0 & 0x1fe) != 0 /* is-active any specialization */) {
                    if ((state_0 & 0x2) != 0 /* is-active doPrimitive */ && value instanceof Byte) {
                        byte value0 = (byte) value;
                        return doPrimitive(type, value0);
                    }
                    if ((state_0 & 0x4) != 0 /* is-active doChar */ && value instanceof Character) {
                        char value2 = (char) value;
                        return doChar(type, value2);
                    }
                    // 0x1f8 groups doByte through doFail, so one test can skip all the chains when
                    // none of them is active.
                    if ((state_0 & 0x1f8) != 0 /* is-active doByte, doNumber, doBoolean or doFail */) {
                        if ((state_0 & 0x8) != 0 /* is-active doByte */) {
                            ByteData s3_ = byte_cache;
                            while (s3_ != null) {
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.fitsInByte(value))) {
                                    try {
                                        return doByte(type, value, s3_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        // If doByte throws, the node leaves compiled code first,
                                        // then excludes doByte for good under the lock. It clears
                                        // bit 0x8 and drops the chain before respecializing.
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
                                        lock.lock();
                                        try {
                                            exclude_ = exclude_ | 0x2;
                                            state_0_ = state_0_ & 0xfffffff7;
                                            byte_cache = null;
                                        } finally {
                                            lock.unlock();
                                        }
                                        return executeAndSpecialize(type, value);
                                    }
                                }
                                s3_ = s3_.next_;
                            }
                        }
                        if ((state_0 & 0x10) != 0 /* is-active cached doNumber */) {
                            Number0Data s6_ = number0_cache;
                            while (s6_ != null) {
                                if ((s6_.interop_.accepts(value)) && (s6_.interop_.isNumber(value))) {
                                    return doNumber(type, value, s6_.interop_, s6_.exception_);
                                }
                                s6_ = s6_.next_;
                            }
                        }
                        if ((state_0 & 0x20) != 0 /* is-active uncached doNumber */) {
                            // Any uncached library call made inside this block reports this node
                            // as its location. The finally restores the previous node even when a
                            // call throws.
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node encapsulatingNode_ = encapsulating_.set(this);
                            try {
                                InteropLibrary numberUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                                if (numberUncachedInterop.isNumber(value)) {
                                    // The uncached library call runs behind a boundary so it stays
                                    // out of compiled code.
                                    return number1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(encapsulatingNode_);
                            }
                        }
                        if ((state_0 & 0x40) != 0 /* is-active cached doBoolean */) {
                            Boolean0Data s9_ = boolean0_cache;
                            while (s9_ != null) {
                                if ((s9_.interop_.accepts(value)) && (s9_.interop_.isBoolean(value))) {
                                    return doBoolean(type, value, s9_.interop_, s9_.exception_);
                                }
                                s9_ = s9_.next_;
                            }
                        }
                        if ((state_0 & 0x80) != 0 /* is-active uncached doBoolean */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node encapsulatingNode_ = encapsulating_.set(this);
                            try {
                                InteropLibrary booleanUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                                if (booleanUncachedInterop.isBoolean(value)) {
                                    return boolean1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(encapsulatingNode_);
                            }
                        }
                        // doFail is taken only when no inactive specialization would accept the
                        // value. Otherwise execution falls through to respecialize, which may add
                        // that specialization.
                        if ((state_0 & 0x100) != 0 /* is-active doFail */ && fallbackGuard_(state_0, type, value)) {
                            return doFail(type, value);
                        }
                    }
                }
                // Reached when no active guard matched. Compiled code is invalidated so that the
                // new state can be compiled.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary numberUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                return doNumber(type, value, numberUncachedInterop, number1_exception_);
            }

            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary booleanUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                return doBoolean(type, value, booleanUncachedInterop, boolean1_exception_);
            }

            private byte executeAndSpecialize(NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                // hasLock records whether the lock was already released before calling a
                // specialization. Specializations run without the lock, and the finally must not
                // unlock twice.
                boolean hasLock = true;
                lock.lock();
                try {
                    // An AOT-prepared state is discarded here. After that, state and exclude start
                    // from 0 and are rebuilt from this value.
                    if ((state_0_ & 0x1) != 0 /* is-active AOT */) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    if ((exclude & 0x1) == 0 /* is-not-excluded doPrimitive */ && (value instanceof Byte)) {
                        byte value0 = (byte) value;
                        state_0 = state_0 | 0x2 /* add-active doPrimitive */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, value0);
                    }
                    // doChar has no exclusion bit and is never removed once active.
                    if ((value instanceof Character)) {
                        char value2 = (char) value;
                        state_0 = state_0 | 0x4 /* add-active doChar */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doChar(type, value2);
                    }
                    if ((exclude & 0x2) == 0 /* is-not-excluded doByte */) {
                        int count3_ = 0;
                        ByteData s3_ = byte_cache;
                        // The chain is searched only while doByte is active. Otherwise it counts
                        // as empty and count3_ stays 0.
                        if ((state_0 & 0x8) != 0 /* is-active doByte */) {
                            while (s3_ != null) {
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.fitsInByte(value))) {
                                    break;
                                }
                                s3_ = s3_.next_;
                                count3_++;
                            }
                        }
                        if (s3_ == null) {
                            // The library is adopted as a child before it is queried. It is stored
                            // in the chain only if the value fits and there is room.
                            InteropLibrary interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                            // Each cached chain holds at most 3 receivers. A fourth distinct
                            // receiver skips doByte and falls through to the doNumber paths.
                            if ((interop__.fitsInByte(value)) && (count3_ < (3))) {
                                s3_ = super.insert(new ByteData(byte_cache));
                                s3_.interop_ = s3_.insertAccessor(interop__);
                                // The new entry's interop_ must be visible before the entry
                                // becomes the list head, because execute walks byte_cache without
                                // taking the lock.
                                VarHandle.storeStoreFence();
                                byte_cache = s3_;
                                // doByte replaces doPrimitive, so a Byte value no longer takes the
                                // doPrimitive fast path after this.
                                exclude_ = exclude = exclude | 0x1 /* exclude doPrimitive */;
                                state_0 = state_0 & 0xfffffffd /* remove-active doPrimitive */;
                                state_0 = state_0 | 0x8 /* add-active doByte */;
                                state_0_ = state_0;
                            }
                        }
                        if (s3_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doByte(type, value, s3_.interop_);
                            } catch (UnsupportedMessageException ex) {
                                // The lock was released before doByte ran, so it is taken again
                                // just for the state update.
                                CompilerDirectives.transferToInterpreterAndInvalidate();
                                lock.lock();
                                try {
                                    exclude_ = exclude_ | 0x2 /* exclude doByte */;
                                    state_0_ = state_0_ & 0xfffffff7 /* remove-active doByte */;
                                    byte_cache = null;
                                } finally {
                                    lock.unlock();
                                }
                                // This recursion ends because doByte is now excluded, so the retry
                                // cannot pick it again.
                                return executeAndSpecialize(type, value);
                            }
                        }
                    }
                    if ((exclude & 0x4) == 0 /* is-not-excluded cached doNumber */) {
                        int count6_ = 0;
                        Number0Data s6_ = number0_cache;
                        if ((state_0 & 0x10) != 0 /* is-active cached doNumber */) {
                            while (s6_ != null) {
                                if ((s6_.interop_.accepts(value)) && (s6_.interop_.isNumber(value))) {
                                    break;
                                }
                                s6_ = s6_.next_;
                                count6_++;
                            }
                        }
                        if (s6_ == null) {
                            InteropLibrary interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                            if ((interop__.isNumber(value)) && (count6_ < (3))) {
                                s6_ = super.insert(new Number0Data(number0_cache));
                                s6_.interop_ = s6_.insertAccessor(interop__);
                                s6_.exception_ = (BranchProfile.create());
                                VarHandle.storeStoreFence();
                                number0_cache = s6_;
                                // Cached doNumber replaces both doPrimitive and doByte, so their
                                // state bits and the byte cache are dropped together. 0xfffffff5
                                // clears 0x2 and 0x8.
                                exclude_ = exclude = exclude | 0x3 /* exclude doPrimitive, doByte */;
                                byte_cache = null;
                                state_0 = state_0 & 0xfffffff5 /* remove-active doPrimitive, doByte */;
                                state_0 = state_0 | 0x10 /* add-active cached doNumber */;
                                state_0_ = state_0;
                            }
                        }
                        if (s6_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, value, s6_.interop_, s6_.exception_);
                        }
                    }
                    // Reached when cached doNumber is excluded, its chain is full, or the value is
                    // not a number for a new cached library.
                    InteropLibrary numberUncachedInterop_ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            numberUncachedInterop_ = (INTEROP_LIBRARY_.getUncached());
                            if (numberUncachedInterop_.isNumber(value)) {
                                this.number1_exception_ = BranchProfile.create();
                                // Uncached doNumber replaces all three narrower paths. Example:
                                // state 0x1A & 0xffffffe5 = 0x00, then | 0x20 = 0x20.
                                exclude_ = exclude = exclude | 0x7 /* exclude doPrimitive, doByte, cached doNumber */;
                                this.byte_cache = null;
                                this.number0_cache = null;
                                state_0 = state_0 & 0xffffffe5 /* remove-active doPrimitive, doByte, cached doNumber */;
                                state_0 = state_0 | 0x20 /* add-active uncached doNumber */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doNumber(type, value, numberUncachedInterop_, this.number1_exception_);
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                    if ((exclude & 0x8) == 0 /* is-not-excluded cached doBoolean */) {
                        int count9_ = 0;
                        Boolean0Data s9_ = boolean0_cache;
                        if ((state_0 & 0x40) != 0 /* is-active cached doBoolean */) {
                            while (s9_ != null) {
                                if ((s9_.interop_.accepts(value)) && (s9_.interop_.isBoolean(value))) {
                                    break;
                                }
                                s9_ = s9_.next_;
                                count9_++;
                            }
                        }
                        if (s9_ == null) {
                            InteropLibrary interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                            if ((interop__.isBoolean(value)) && (count9_ < (3))) {
                                s9_ = super.insert(new Boolean0Data(boolean0_cache));
                                s9_.interop_ = s9_.insertAccessor(interop__);
                                s9_.exception_ = (BranchProfile.create());
                                VarHandle.storeStoreFence();
                                boolean0_cache = s9_;
                                // Unlike cached doNumber, adding a boolean entry removes nothing
                                // else. Number paths stay active alongside it.
                                state_0 = state_0 | 0x40 /* add-active cached doBoolean */;
                                state_0_ = state_0;
                            }
                        }
                        if (s9_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(type, value, s9_.interop_, s9_.exception_);
                        }
                    }
                    InteropLibrary booleanUncachedInterop_ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            booleanUncachedInterop_ = (INTEROP_LIBRARY_.getUncached());
                            if (booleanUncachedInterop_.isBoolean(value)) {
                                this.boolean1_exception_ = BranchProfile.create();
                                // Only the cached boolean chain is given up here. Number
                                // specializations keep their state.
                                exclude_ = exclude = exclude | 0x8 /* exclude cached doBoolean */;
                                this.boolean0_cache = null;
                                state_0 = state_0 & 0xffffffbf /* remove-active cached doBoolean */;
                                state_0 = state_0 | 0x80 /* add-active uncached doBoolean */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doBoolean(type, value, booleanUncachedInterop_, this.boolean1_exception_);
                            }
                        } finally {
                            encapsulating_.set(encapsulatingNode_);
                        }
                    }
                    // No other specialization accepted the value, so doFail becomes active as the
                    // last resort.
                    state_0 = state_0 | 0x100 /* add-active doFail */;
                    state_0_ = state_0;
                    lock.unlock();
                    hasLock = false;
                    return doFail(type, value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0x1fe) == 0 /* is-not-active any specialization */) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0x1fe & ((state_0 & 0x1fe) - 1)) == 0 /* is-single-active */) {
                    ByteData s3_ = byte_cache;
                    Number0Data s6_ = number0_cache;
                    Boolean0Data s9_ = boolean0_cache;
                    if ((s3_ == null || s3_.next_ == null) && (s6_ == null || s6_.next_ == null) && (s9_ == null || s9_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // The node lock must be held while preparing, unless this node cannot be adopted.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0 /* is-active AOT */) {
                    return;
                }
                // 0x107 = AOT 0x1 | doPrimitive 0x2 | doChar 0x4 | doFail 0x100. Calling this
                // twice is a no-op because of the check above.
                state_0_ = state_0 | 0x107 /* active AOT, doPrimitive, doChar, doFail */;
            }

            /**
             * This clears both words entirely, including exclusions, but only if the AOT bit is
             * set.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0 /* is-not-active AOT */) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            private static boolean fallbackGuard_(int state_0, NFIType type, Object value) {
                // A Character is left to doChar whenever doChar is not yet active.
                if (((state_0 & 0x4) == 0 /* is-not-active doChar */) && (value instanceof Character)) {
                    return false;
                }
                if (((state_0 & 0x20) == 0 /* is-not-active uncached doNumber */)) {
                    InteropLibrary numberUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                    if ((numberUncachedInterop.isNumber(value))) {
                        return false;
                    }
                }
                if (((state_0 & 0x80) == 0 /* is-not-active uncached doBoolean */)) {
                    InteropLibrary booleanUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                    if ((booleanUncachedInterop.isBoolean(value))) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * One entry of a singly linked chain. New entries are pushed at the head and next_
             * points to older ones.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
            private static final class ByteData extends Node {

                @Child ByteData next_;
                @Child InteropLibrary interop_;

                ByteData(ByteData next_) {
                    this.next_ = next_;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
            private static final class Number0Data extends Node {

                @Child Number0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Number0Data(Number0Data next_) {
                    this.next_ = next_;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
            private static final class Boolean0Data extends Node {

                @Child Boolean0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Boolean0Data(Boolean0Data next_) {
                    this.next_ = next_;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            /**
             * Used where the node cannot be adopted. It checks char, then number, then boolean,
             * then fails, with no per-receiver caching and no doPrimitive or doByte path.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt8 {

                @TruffleBoundary
                @Override
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if ((value instanceof Character)) {
                        char value0 = (char) value;
                        return doChar(type, value0);
                    }
                    if ((INTEROP_LIBRARY_.getUncached(value).isNumber(value))) {
                        return doNumber(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    }
                    if ((INTEROP_LIBRARY_.getUncached(value).isBoolean(value))) {
                        return doBoolean(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    }
                    return doFail(type, value);
                }

                @Override
                public boolean isAdoptable() {
                    return false;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }
            }

        }

    }

}
