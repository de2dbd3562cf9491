package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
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

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
    static final class ToDoubleFactory implements NodeFactory<SimpleTypeCachedState.ToDouble> {

        private ToDoubleFactory() {
        }

        public Class<SimpleTypeCachedState.ToDouble> getNodeClass() {
            return SimpleTypeCachedState.ToDouble.class;
        }

        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        public List<List<Class<?>>> getNodeSignatures() {
            // There is one signature, and it takes no constructor arguments.
            return Arrays.asList(Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.ToDouble createNode(Object... arguments) {
            // Only the zero-argument signature is supported. Any argument causes an exception.
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public SimpleTypeCachedState.ToDouble getUncachedInstance() {
            return ToDoubleNodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToDouble> getInstance() {
            return TO_DOUBLE_FACTORY_INSTANCE;
        }

        /**
         * There is a single shared factory instance, returned by getInstance.
         */
        private static final ToDoubleFactory TO_DOUBLE_FACTORY_INSTANCE = new ToDoubleFactory();

        public static SimpleTypeCachedState.ToDouble create() {
            return new ToDoubleNodeGen();
        }

        public static SimpleTypeCachedState.ToDouble getUncached() {
            return ToDoubleNodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.ToDouble.class) static final class ToDoubleNodeGen extends SimpleTypeCachedState.ToDouble implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();
            // bit 0 marks the node as prepared for AOT, bits 1 to 7 the active specializations
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            // specializations that may no longer be activated
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            @Child private DoubleData double_cache;
            @Child private Number0Data number0_cache;
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Child private Boolean0Data boolean0_cache;
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToDoubleNodeGen() {
            }

            @ExplodeLoop
            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Once the node was prepared for AOT, the first interpreted call goes through
                // executeAndSpecialize, which clears the presumed state. Profiling then starts
                // from real values, while compiled code keeps using the prepared bits.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                // Mask 0b11111110 ignores the AOT bit, so a node with no specialization active
                // goes straight to specialization.
                if ((state_0 & 0b11111110) != 0) {
                    // The unboxed Double path is tried before any library lookup. It only applies
                    // while bit 1 is set, and bit 1 is cleared once doDouble or a number
                    // specialization takes over.
                    if ((state_0 & 0b00000010) != 0 && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // This skips the remaining checks when doPrimitive is the only active
                    // specialization.
                    if ((state_0 & 0b11111100) != 0) {
                        if ((state_0 & 0b00000100) != 0) {
                            // The cache chain is read without the lock. Entries are fully built
                            // and fenced before they are published, so a reader never sees a
                            // half-built entry.
                            for (DoubleData s1_ = this.double_cache; s1_ != null; s1_ = s1_.next_) {
                                if (s1_.interop_.accepts(arg1Value) && (s1_.interop_.fitsInDouble(arg1Value))) {
                                    try {
                                        return doDouble(arg0Value, arg1Value, s1_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        // A failed doDouble permanently excludes that
                                        // specialization and drops its cache. The call is then
                                        // retried, and the retry can no longer pick doDouble.
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
                                        lock.lock();
                                        try {
                                            this.exclude_ = this.exclude_ | 0b00000010;
                                            this.state_0_ = this.state_0_ & 0xfffffffb;
                                            this.double_cache = null;
                                        } finally {
                                            lock.unlock();
                                        }
                                        return executeAndSpecialize(arg0Value, arg1Value);
                                    }
                                }
                            }
                        }
                        if ((state_0 & 0b00001000) != 0) {
                            for (Number0Data s2_ = this.number0_cache; s2_ != null; s2_ = s2_.next_) {
                                if (s2_.interop_.accepts(arg1Value) && (s2_.interop_.isNumber(arg1Value))) {
                                    return doNumber(arg0Value, arg1Value, s2_.interop_, s2_.exception_);
                                }
                            }
                        }
                        if ((state_0 & 0b00010000) != 0) {
                            // The uncached library is called with this node as the encapsulating
                            // node, so the call is attributed to this location. The previous node
                            // is restored in finally even if the call throws.
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary number1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                if (number1_interop__.isNumber(arg1Value)) {
                                    // The uncached call itself runs behind a TruffleBoundary, so
                                    // it stays out of compiled code.
                                    return number1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        if ((state_0 & 0b00100000) != 0) {
                            for (Boolean0Data s4_ = this.boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                if (s4_.interop_.accepts(arg1Value) && (s4_.interop_.isBoolean(arg1Value))) {
                                    return doBoolean(arg0Value, arg1Value, s4_.interop_, s4_.exception_);
                                }
                            }
                        }
                        if ((state_0 & 0b01000000) != 0) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary boolean1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                if (boolean1_interop__.isBoolean(arg1Value)) {
                                    return boolean1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // Only generic specializations that are not active are re-checked here.
                        // Active ones have already rejected the value above. The result is that
                        // doFail only sees values that no other specialization would accept.
                        if ((state_0 & 0b10000000) != 0 && fallbackGuard_(state_0, arg0Value, arg1Value)) {
                            return doFail(arg0Value, arg1Value);
                        }
                    }
                }
                // Nothing active matched, so compiled code is invalidated and the node specializes
                // again for this value.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__, number1_exception_);
            }

            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doBoolean(arg0Value, arg1Value, boolean1_interop__, boolean1_exception_);
            }

            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                // All state, exclude and cache writes happen under this lock. Each path unlocks
                // before calling the specialization, and hasLock keeps the finally block from
                // unlocking twice.
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // The AOT state is dropped under the lock before the real state is read.
                    if ((state_0_ & 0b1) != 0) {
                        // drop the state prepared for AOT
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // Bit 0 of exclude is set once doDouble is activated. After that, Double
                    // values no longer enable doPrimitive.
                    if ((exclude & 0b00000001) == 0 && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        state_0 = this.state_0_ = state_0 | 0b00000010;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    if ((exclude & 0b00000010) == 0) {
                        int count1_ = 0;
                        DoubleData s1_ = this.double_cache;
                        if ((state_0 & 0b00000100) != 0) {
                            while (s1_ != null) {
                                if ((s1_.interop_.accepts(arg1Value)) && ((s1_.interop_.fitsInDouble(arg1Value)))) {
                                    break;
                                }
                                s1_ = s1_.next_;
                                count1_++;
                            }
                        }
                        if (s1_ == null) {
                            {
                                InteropLibrary interop__ = super.insert((INTEROP_LIBRARY_.create(arg1Value)));
                                // Each cache chain holds at most 3 entries. A fourth receiver type
                                // falls through to the later specializations instead of growing
                                // the chain.
                                if (((interop__.fitsInDouble(arg1Value))) && count1_ < (3)) {
                                    s1_ = super.insert(new DoubleData(double_cache));
                                    s1_.interop_ = s1_.insertAccessor(interop__);
                                    // The fence publishes the new entry's fields before it becomes
                                    // reachable from double_cache.
                                    VarHandle.storeStoreFence();
                                    this.double_cache = s1_;
                                    this.exclude_ = exclude = exclude | 0b00000001;
                                    // doDouble replaces doPrimitive: bit 1 is cleared and bit 2 is
                                    // set. For example, 0b00000010 becomes 0b00000100.
                                    this.state_0_ = state_0 = (state_0 & 0xfffffffd) | 0b00000100;
                                }
                            }
                        }
                        if (s1_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doDouble(arg0Value, arg1Value, s1_.interop_);
                            } catch (UnsupportedMessageException ex) {
                                CompilerDirectives.transferToInterpreterAndInvalidate();
                                lock.lock();
                                try {
                                    this.exclude_ = this.exclude_ | 0b00000010;
                                    this.state_0_ = this.state_0_ & 0xfffffffb;
                                    this.double_cache = null;
                                } finally {
                                    lock.unlock();
                                }
                                // The recursion ends because doDouble is now excluded.
                                return executeAndSpecialize(arg0Value, arg1Value);
                            }
                        }
                    }
                    if ((exclude & 0b00000100) == 0) {
                        int count2_ = 0;
                        Number0Data s2_ = this.number0_cache;
                        if ((state_0 & 0b00001000) != 0) {
                            while (s2_ != null) {
                                if ((s2_.interop_.accepts(arg1Value)) && ((s2_.interop_.isNumber(arg1Value)))) {
                                    break;
                                }
                                s2_ = s2_.next_;
                                count2_++;
                            }
                        }
                        if (s2_ == null) {
                            {
                                InteropLibrary interop__1 = super.insert((INTEROP_LIBRARY_.create(arg1Value)));
                                if (((interop__1.isNumber(arg1Value))) && count2_ < (3)) {
                                    s2_ = super.insert(new Number0Data(number0_cache));
                                    s2_.interop_ = s2_.insertAccessor(interop__1);
                                    s2_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    this.number0_cache = s2_;
                                    // doNumber subsumes doPrimitive and doDouble. Both are
                                    // excluded and the double cache is released.
                                    this.exclude_ = exclude = exclude | 0b00000011;
                                    this.double_cache = null;
                                    // For example, state 0b00000110 becomes (0b00000110 &
                                    // 0b11111001) | 0b00001000 = 0b00001000.
                                    this.state_0_ = state_0 = (state_0 & 0b11111001) | 0b00001000;
                                }
                            }
                        }
                        if (s2_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(arg0Value, arg1Value, s2_.interop_, s2_.exception_);
                        }
                    }
                    InteropLibrary number1_interop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        number1_interop__ = INTEROP_LIBRARY_.getUncached();
                        if (number1_interop__.isNumber(arg1Value)) {
                            // The profile is created before the state bit is published, so
                            // compiled code never reads a null profile.
                            this.number1_exception_ = BranchProfile.create();
                            // The generic number specialization replaces doPrimitive, doDouble and
                            // the cached number specialization. Bits 1 to 3 are cleared and their
                            // caches are dropped, so only bit 4 handles numbers from now on.
                            this.exclude_ = exclude = exclude | 0b00000111;
                            this.double_cache = null;
                            this.number0_cache = null;
                            this.state_0_ = state_0 = (state_0 & 0b11110001) | 0b00010000;
                            lock.unlock();
                            hasLock = false;
                            return doNumber(arg0Value, arg1Value, number1_interop__, this.number1_exception_);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                    if ((exclude & 0b00001000) == 0) {
                        int count4_ = 0;
                        Boolean0Data s4_ = this.boolean0_cache;
                        if ((state_0 & 0b00100000) != 0) {
                            while (s4_ != null) {
                                if ((s4_.interop_.accepts(arg1Value)) && ((s4_.interop_.isBoolean(arg1Value)))) {
                                    break;
                                }
                                s4_ = s4_.next_;
                                count4_++;
                            }
                        }
                        if (s4_ == null) {
                            {
                                InteropLibrary interop__2 = super.insert((INTEROP_LIBRARY_.create(arg1Value)));
                                if (((interop__2.isBoolean(arg1Value))) && count4_ < (3)) {
                                    s4_ = super.insert(new Boolean0Data(boolean0_cache));
                                    s4_.interop_ = s4_.insertAccessor(interop__2);
                                    s4_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    this.boolean0_cache = s4_;
                                    // Adding a cached boolean entry excludes nothing, so it can
                                    // coexist with the number specializations.
                                    this.state_0_ = state_0 = state_0 | 0b00100000;
                                }
                            }
                        }
                        if (s4_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(arg0Value, arg1Value, s4_.interop_, s4_.exception_);
                        }
                    }
                    InteropLibrary boolean1_interop__ = null;
                    EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                    Node prev_1 = encapsulating_1.set(this);
                    try {
                        boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                        if (boolean1_interop__.isBoolean(arg1Value)) {
                            this.boolean1_exception_ = BranchProfile.create();
                            this.exclude_ = exclude = exclude | 0b00001000;
                            this.boolean0_cache = null;
                            // The generic boolean specialization replaces the cached one. Bit 5 is
                            // cleared and bit 6 is set.
                            this.state_0_ = state_0 = (state_0 & 0b10011111) | 0b01000000;
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(arg0Value, arg1Value, boolean1_interop__, this.boolean1_exception_);
                        }
                    } finally {
                        encapsulating_1.set(prev_1);
                    }
                    // No other specialization accepts the value, so the fallback bit is set.
                    // fallbackGuard_ keeps later calls consistent with this.
                    this.state_0_ = state_0 = state_0 | 0b10000000;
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
                if ((state_0 & 0b11111110) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0) {
                    DoubleData s1_ = this.double_cache;
                    Number0Data s2_ = this.number0_cache;
                    Boolean0Data s4_ = this.boolean0_cache;
                    // One active specialization is still polymorphic if its cache chain holds more
                    // than one entry.
                    if ((s1_ == null || s1_.next_ == null)
                                    && (s2_ == null || s2_.next_ == null)
                                    && (s4_ == null || s4_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    } else {
                        return NodeCost.POLYMORPHIC;
                    }
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // The lock must be held here unless the node cannot be adopted.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = this.state_0_;
                // Preparing twice is a no-op.
                if ((state_0 & 0b1) != 0) {
                    return;
                }
                // Bits 0, 1 and 7 are set: the AOT marker, doPrimitive and doFail. These are the
                // only specializations that need no cached library or profile.
                this.state_0_ = state_0 = state_0 | 0b10000011;
            }

            private void resetAOT_() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b1) == 0) {
                    return;
                }
                // All state and exclusions are cleared, so specialization restarts as if the node
                // were new.
                this.state_0_ = state_0 = 0;
                this.exclude_ = 0;
            }

            private static boolean fallbackGuard_(int state_0, NFIType arg0Value, Object arg1Value) {
                // The uncached library is queried only for generic specializations that are not
                // yet active.
                if ((state_0 & 0b00010000) == 0 && ((InteropLibrary) INTEROP_LIBRARY_.getUncached()).isNumber(arg1Value)) {
                    return false;
                }
                if ((state_0 & 0b01000000) == 0 && ((InteropLibrary) INTEROP_LIBRARY_.getUncached()).isBoolean(arg1Value)) {
                    return false;
                }
                return true;
            }

            /**
             * This is one entry in a linked chain of at most 3 cached libraries. New entries are
             * prepended, so next_ points to older entries.
             */
            @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
            private static final class DoubleData extends Node {

                @Child DoubleData next_;
                @Child InteropLibrary interop_;

                DoubleData(DoubleData next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
            private static final class Number0Data extends Node {

                @Child Number0Data next_;
                @Child InteropLibrary interop_;
                @CompilerDirectives.CompilationFinal BranchProfile exception_;

                Number0Data(Number0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
            private static final class Boolean0Data extends Node {

                @Child Boolean0Data next_;
                @Child InteropLibrary interop_;
                @CompilerDirectives.CompilationFinal BranchProfile exception_;

                Boolean0Data(Boolean0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToDouble {

                /**
                 * The uncached form has no doPrimitive or doDouble path, so Double values are
                 * handled through doNumber. Every library call is resolved per value.
                 */
                @CompilerDirectives.TruffleBoundary
                @Override
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    if (((InteropLibrary) INTEROP_LIBRARY_.getUncached(arg1Value)).isNumber(arg1Value)) {
                        // BranchProfile.getUncached() is used because there is no node in which to
                        // store a profile.
                        return doNumber(arg0Value, arg1Value, (INTEROP_LIBRARY_.getUncached(arg1Value)), BranchProfile.getUncached());
                    }
                    if (((InteropLibrary) INTEROP_LIBRARY_.getUncached(arg1Value)).isBoolean(arg1Value)) {
                        return doBoolean(arg0Value, arg1Value, (INTEROP_LIBRARY_.getUncached(arg1Value)), BranchProfile.getUncached());
                    }
                    return doFail(arg0Value, arg1Value);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    // The single shared instance is never inserted into a tree. This is also why
                    // the lock assertion in prepareForAOT does not apply to it.
                    return false;
                }
            }
        }
    }
}
