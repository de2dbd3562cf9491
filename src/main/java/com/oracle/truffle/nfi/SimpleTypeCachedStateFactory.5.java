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

    @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
    static final class ToInt32Factory implements NodeFactory<SimpleTypeCachedState.ToInt32> {
        private static final ToInt32Factory TO_INT32_FACTORY_INSTANCE = new ToInt32Factory();

        private ToInt32Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToInt32> getNodeClass() {
            return SimpleTypeCachedState.ToInt32.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.ToInt32 createNode(Object... arguments) {
            // Only the zero-argument signature is supported. Any argument is rejected.
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public SimpleTypeCachedState.ToInt32 getUncachedInstance() {
            return ToInt32NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToInt32> getInstance() {
            return TO_INT32_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.ToInt32 create() {
            return new ToInt32NodeGen();
        }

        public static SimpleTypeCachedState.ToInt32 getUncached() {
            return ToInt32NodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
        static final class ToInt32NodeGen extends SimpleTypeCachedState.ToInt32 implements GenerateAOT.Provider {
            private static final Uncached UNCACHED = new Uncached();
            /**
             * Bit 0 marks AOT preparation. Bits 1 to 7 mark doPrimitive, doInt, cached doNumber,
             * uncached doNumber, cached doBoolean, uncached doBoolean and doFail.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Bits 0 to 3 exclude doPrimitive, doInt, cached doNumber and cached doBoolean. An
             * excluded specialization is never activated again, except through resetAOT_.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            @Node.Child private IntData int_cache;
            @Node.Child private Number0Data number0_cache;
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Node.Child private Boolean0Data boolean0_cache;
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt32NodeGen() {
            }

            @Override
            @ExplodeLoop
            Object execute(com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                // The volatile state is read once, so every check in this call tests the same
                // snapshot even if another thread respecializes at the same time.
                int state_0 = state_0_;
                // After prepareForAOT, the first interpreted call goes straight to
                // executeAndSpecialize. That method clears the preset AOT state, so real profiling
                // replaces it.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active AOT */) {
                    return executeAndSpecialize(type, value);
                }
                // Bit 0 marks AOT preparation rather than a specialization, so it is masked out
                // here.
                if ((state_0 & 0b11111110) != 0 /* is-active any specialization */) {
                    // doPrimitive only takes a boxed Integer. Any other type continues to the
                    // interop-based checks.
                    if ((state_0 & 0b00000010) != 0 /* is-active doPrimitive */ && value instanceof Integer) {
                        int intValue = (int) value;
                        return doPrimitive(type, intValue);
                    }
                    if ((state_0 & 0b11111100) != 0 /* is-active any specialization other than doPrimitive */) {
                        {
                            if ((state_0 & 0b00000100) != 0 /* is-active doInt */) {
                                for (IntData s1_ = this.int_cache; s1_ != null; s1_ = s1_.next_) {
                                    // A cached library may be queried only for values it accepts,
                                    // so accepts is tested before fitsInInt.
                                    if (s1_.interop_.accepts(value) && s1_.interop_.fitsInInt(value)) {
                                        try {
                                            return doInt(type, value, s1_.interop_);
                                        } catch (UnsupportedMessageException ex) {
                                            // A doInt failure excludes doInt for good and drops
                                            // its cache under the lock, then retries. Because
                                            // doInt is now excluded, the retry can only land on a
                                            // later specialization, so it cannot loop.
                                            CompilerDirectives.transferToInterpreterAndInvalidate();
                                            Lock lock = getLock();
                                            lock.lock();
                                            try {
                                                exclude_ |= (1 << 1); /* Activate exclude doInt */
                                                // 0xfffffffb clears only bit 2, the doInt bit.
                                                state_0_ &= 0xfffffffb /* Remove active doInt */;
                                                this.int_cache = null;
                                            } finally {
                                                lock.unlock();
                                            }
                                            return executeAndSpecialize(type, value);

                                        }
                                    }
                                }
                            }
                            {
                                if ((state_0 & 0b00001000) != 0 /* is-active cached doNumber */) {
                                    for (Number0Data s2_ = this.number0_cache; s2_ != null; s2_ = s2_.next_) {
                                        if (s2_.interop_.accepts(value) && s2_.interop_.isNumber(value)) {
                                            return doNumber(type, value, s2_.interop_, s2_.exception_);
                                        }
                                    }
                                }
                                {
                                    if ((state_0 & 0b00010000) != 0 /* is-active uncached doNumber */) {
                                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                        Node prev_ = encapsulating_.set(this);
                                        try {
                                            InteropLibrary number1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                            if (number1_interop__.isNumber(value)) {
                                                // The uncached library call runs behind a boundary
                                                // so it stays out of compiled code.
                                                return number1Boundary(state_0, type, value);
                                            }
                                        } finally {
                                            encapsulating_.set(prev_);
                                        }
                                    }
                                    {
                                        if ((state_0 & 0b00100000) != 0 /* is-active cached doBoolean */) {
                                            for (Boolean0Data s4_ = this.boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                                if (s4_.interop_.accepts(value) && s4_.interop_.isBoolean(value)) {
                                                    return doBoolean(type, value, s4_.interop_, s4_.exception_);
                                                }
                                            }
                                        }
                                        {
                                            if ((state_0 & 0b01000000) != 0 /* is-active uncached doBoolean */) {
                                                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                                Node prev_ = encapsulating_.set(this);
                                                try {
                                                    InteropLibrary boolean1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                                    if (boolean1_interop__.isBoolean(value)) {
                                                        return boolean1Boundary(state_0, type, value);
                                                    }
                                                } finally {
                                                    encapsulating_.set(prev_);
                                                }
                                            }
                                            {
                                                // fallbackGuard_ keeps doFail from taking a number
                                                // or boolean value that a specialization not yet
                                                // active would accept. Such a value falls through to
                                                // respecialization instead.
                                                if ((state_0 & 0b10000000) != 0 /* is-active doFail */ && fallbackGuard_(state_0, type, value)) {
                                                    return doFail(type, value);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No active specialization took the value. Compiled code is invalidated and the
                // node respecializes under the lock.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doNumber(type, value, number1_interop__, number1_exception_);
            }

            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state_0, com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * The lock guards only reads and writes of state_0_, exclude_ and the caches. It is
             * released before the chosen specialization runs, so the body never runs while holding
             * it. hasLock tells the finally block whether an unlock is still owed.
             */
            private Object executeAndSpecialize(com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // The AOT preset is cleared before state is read, so the specialization below
                    // starts from zero.
                    if ((state_0_ & 0b1) != 0 /* is-active AOT */) {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // An excluded doPrimitive is never reactivated, even for Integer values.
                    if ((exclude & 0b1) == 0 /* is-not-excluded doPrimitive */ && value instanceof Integer) {
                        int intValue = (int) value;
                        this.state_0_ = state_0 = state_0 | 0b00000010 /* add active doPrimitive */;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, intValue);
                    } else {
                        {
                            {
                                if ((exclude & 0b10) == 0 /* is-not-excluded doInt */) {
                                    int count1_ = 0;
                                    IntData s1_ = this.int_cache;
                                    if ((state_0 & 0b00000100) != 0 /* is-active doInt */) {
                                        // count1_ ends as the number of entries checked before a
                                        // match, or the full list length when none matches. That
                                        // length is compared against the limit of 3.
                                        while (s1_ != null && (!s1_.interop_.accepts(value) || !s1_.interop_.fitsInInt(value))) {
                                            s1_ = s1_.next_;
                                            count1_++;
                                        }
                                    }
                                    if (s1_ == null) {
                                        InteropLibrary interop__ = (InteropLibrary) super.insert((InteropLibrary) INTEROP_LIBRARY_.create(value));
                                        if (interop__.fitsInInt(value)) {
                                            // Each cached variant keeps at most 3 entries. For
                                            // example, with three IntData entries that all reject
                                            // the value, count1_ is 3, no entry is added, s1_
                                            // stays null, and the value moves on to the doNumber
                                            // variants.
                                            if (count1_ < (3)) {
                                                s1_ = (IntData) super.insert(new IntData(this.int_cache));
                                                s1_.interop_ = s1_.insertAccessor(interop__);
                                                // The fence makes the new entry's interop_ field
                                                // visible before the entry is published to
                                                // int_cache. This matters because execute walks the
                                                // cache without taking the lock.
                                                VarHandle.storeStoreFence();
                                                this.int_cache = s1_;
                                                // Activating doInt excludes doPrimitive and removes
                                                // it from the state. From then on, Integer values
                                                // are served through the interop-based doInt path.
                                                this.exclude_ = exclude |= (1 << 0) /* add exclude doPrimitive */;
                                                state_0 = state_0 & 0xfffffffd /* remove active doPrimitive */;
                                                this.state_0_ = state_0 = state_0 | 0b00000100 /* add active doInt */;
                                            }
                                        }
                                    }
                                    if (s1_ != null) {
                                        try {
                                            lock.unlock();
                                            hasLock = false;
                                            return doInt(type, value, s1_.interop_);
                                        } catch (UnsupportedMessageException ex) {
                                            CompilerDirectives.transferToInterpreterAndInvalidate();
                                            lock.lock();
                                            try {
                                                exclude_ |= (1 << 1); /* Activate exclude doInt */

                                                state_0_ &= 0xfffffffb /* Remove active doInt */;
                                                this.int_cache = null;
                                            } finally {
                                                lock.unlock();
                                            }
                                            // The recursion is bounded for the same reason as in
                                            // execute: doInt is now excluded.
                                            return executeAndSpecialize(type, value);

                                        }
                                    }
                                }

                            }
                            {
                                if ((exclude & 0b100) == 0 /* is-not-excluded cached doNumber */) {
                                    int count2_ = 0;
                                    Number0Data s2_ = this.number0_cache;
                                    if ((state_0 & 0b00001000) != 0 /* is-active cached doNumber */) {
                                        while (s2_ != null && (!s2_.interop_.accepts(value) || !s2_.interop_.isNumber(value))) {
                                            s2_ = s2_.next_;
                                            count2_++;
                                        }
                                    }
                                    if (s2_ == null) {
                                        InteropLibrary interop__1 = (InteropLibrary) super.insert((InteropLibrary) INTEROP_LIBRARY_.create(value));
                                        if (interop__1.isNumber(value)) {
                                            if (count2_ < (3)) {
                                                s2_ = (Number0Data) super.insert(new Number0Data(this.number0_cache));
                                                s2_.interop_ = s2_.insertAccessor(interop__1);
                                                s2_.exception_ = BranchProfile.create();
                                                VarHandle.storeStoreFence();
                                                this.number0_cache = s2_;
                                                // Cached doNumber replaces both doPrimitive and
                                                // doInt. Both are excluded and the doInt cache is
                                                // dropped.
                                                this.exclude_ = exclude |= 0b11 /* add exclude doPrimitive, doInt */;
                                                this.int_cache = null;
                                                state_0 = state_0 & 0xfffffff9 /* remove active doPrimitive, doInt */;
                                                this.state_0_ = state_0 = state_0 | 0b00001000 /* add active cached doNumber */;
                                            }
                                        }
                                    }
                                    if (s2_ != null) {
                                        lock.unlock();
                                        hasLock = false;
                                        return doNumber(type, value, s2_.interop_, s2_.exception_);
                                    }
                                }

                                {
                                    // This branch is reached when cached doNumber is excluded or
                                    // already holds 3 entries. It replaces every earlier
                                    // specialization with one uncached library.
                                    InteropLibrary number1_interop__ = null;
                                    // The encapsulating node is set to this node around the
                                    // uncached library call and restored in finally, so the call
                                    // is attributed to this node. The same pattern appears at each
                                    // uncached call.
                                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                    Node prev_ = encapsulating_.set(this);
                                    try {
                                        number1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                        if (number1_interop__.isNumber(value)) {
                                            this.number1_exception_ = BranchProfile.create();
                                            this.exclude_ = exclude |= 0b111 /* add exclude doPrimitive, doInt, cached doNumber */;
                                            this.int_cache = null;
                                            this.number0_cache = null;
                                            state_0 = state_0 & 0xfffffff1 /* remove active doPrimitive, doInt, cached doNumber */;
                                            this.state_0_ = state_0 = state_0 | 0b00010000 /* add active uncached doNumber */;
                                            lock.unlock();
                                            hasLock = false;
                                            return doNumber(type, value, number1_interop__, this.number1_exception_);
                                        }
                                    } finally {
                                        encapsulating_.set(prev_);
                                    }
                                }
                                {
                                    if ((exclude & 0b1000) == 0 /* is-not-excluded cached doBoolean */) {
                                        int count4_ = 0;
                                        Boolean0Data s4_ = this.boolean0_cache;
                                        if ((state_0 & 0b00100000) != 0 /* is-active cached doBoolean */) {
                                            while (s4_ != null && (!s4_.interop_.accepts(value) || !s4_.interop_.isBoolean(value))) {
                                                s4_ = s4_.next_;
                                                count4_++;
                                            }
                                        }
                                        if (s4_ == null) {
                                            InteropLibrary interop__2 = (InteropLibrary) super.insert((InteropLibrary) INTEROP_LIBRARY_.create(value));
                                            if (interop__2.isBoolean(value)) {
                                                if (count4_ < (3)) {
                                                    s4_ = (Boolean0Data) super.insert(new Boolean0Data(this.boolean0_cache));
                                                    s4_.interop_ = s4_.insertAccessor(interop__2);
                                                    s4_.exception_ = BranchProfile.create();
                                                    VarHandle.storeStoreFence();
                                                    this.boolean0_cache = s4_;
                                                    // Unlike the numeric variants, cached doBoolean
                                                    // excludes nothing, so number specializations
                                                    // already active stay active beside it.
                                                    this.state_0_ = state_0 = state_0 | 0b00100000 /* add active cached doBoolean */;
                                                }
                                            }
                                        }
                                        if (s4_ != null) {
                                            lock.unlock();
                                            hasLock = false;
                                            return doBoolean(type, value, s4_.interop_, s4_.exception_);
                                        }
                                    }

                                    {
                                        InteropLibrary boolean1_interop__ = null;
                                        EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                                        Node prev_1 = encapsulating_1.set(this);
                                        try {
                                            boolean1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                            if (boolean1_interop__.isBoolean(value)) {
                                                this.boolean1_exception_ = BranchProfile.create();
                                                // Uncached doBoolean replaces only cached doBoolean.
                                                // Number specializations are left in place.
                                                this.exclude_ = exclude |= (1 << 3) /* add exclude cached doBoolean */;
                                                this.boolean0_cache = null;
                                                state_0 = state_0 & 0xffffffdf /* remove active cached doBoolean */;
                                                this.state_0_ = state_0 = state_0 | 0b01000000 /* add active uncached doBoolean */;
                                                lock.unlock();
                                                hasLock = false;
                                                return doBoolean(type, value, boolean1_interop__, this.boolean1_exception_);
                                            }
                                        } finally {
                                            encapsulating_1.set(prev_1);
                                        }
                                    }
                                    // Nothing accepted the value, so doFail is activated and stays
                                    // active alongside the others.
                                    this.state_0_ = state_0 = state_0 | 0b10000000 /* add active doFail */;
                                    lock.unlock();
                                    hasLock = false;
                                    return doFail(type, value);
                                }
                            }
                        }
                    }
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b11111110) == 0 /* no specialization active */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // x & (x - 1) is zero only when at most one bit is set. For example,
                    // 0b00001000 & 0b00000111 = 0 means a single specialization, while 0b00001100
                    // & 0b00001011 = 0b00001000 means more than one.
                    if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0 /* single specialization active */) {
                        IntData s1_ = this.int_cache;
                        Number0Data s2_ = this.number0_cache;
                        Boolean0Data s4_ = this.boolean0_cache;
                        // Monomorphic also requires that every cache holds at most one entry. A
                        // single active variant with two cached libraries still counts as
                        // polymorphic.
                        if ((s1_ == null || s1_.next_ == null) && (s2_ == null || s2_.next_ == null) && (s4_ == null || s4_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // Preparation mutates state_0_, so adoptable nodes must hold the node lock.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                // Preparation already done, so a repeated call leaves state untouched.
                if ((state_0 & 0b00000001) != 0) {
                    return;
                }
                // The AOT preset 0b10000011 sets the AOT bit and activates only doPrimitive and
                // doFail. No cached library entries exist yet.
                this.state_0_ = state_0 = state_0 | 0b10000011 /* active AOT, add active doPrimitive, doFail */;
                return;
            }

            /**
             * Resets both state and exclusions to zero. The caches are not touched; their bits are
             * now clear, so execute does not consult them.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) == 0) {
                    return;
                }
                this.state_0_ = state_0 = 0;
                this.exclude_ = 0;
            }

            /**
             * Returns false when a number or boolean specialization that is not yet active would
             * accept the value. Once an uncached variant is active, its check is skipped, because
             * execute has already tested that variant before reaching doFail.
             */
            private static boolean fallbackGuard_(int state_0, com.oracle.truffle.nfi.NFIType type, Object value) {
                if ((state_0 & 0b00010000) == 0 /* is-not-active uncached doNumber */ && INTEROP_LIBRARY_.getUncached().isNumber(value)) {
                    return false;
                }
                if ((state_0 & 0b01000000) == 0 /* is-not-active uncached doBoolean */ && INTEROP_LIBRARY_.getUncached().isBoolean(value)) {
                    return false;
                }
                return true;
            }

            /**
             * Entry in the doInt cache list. New entries are pushed at the head, and next_ links
             * to older ones.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
            private static final class IntData extends Node {

                @Node.Child IntData next_;
                @Node.Child InteropLibrary interop_;

                IntData(IntData next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    // Exposes insert so the owning node can adopt the library as a child of this
                    // entry.
                    return super.insert(node);
                }

            }
            @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
            private static final class Number0Data extends Node {

                @Node.Child Number0Data next_;
                @Node.Child InteropLibrary interop_;
                /**
                 * Branch profile passed to doNumber for this entry. It is created once, when the
                 * entry is added.
                 */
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
            @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
            private static final class Boolean0Data extends Node {

                @Node.Child Boolean0Data next_;
                @Node.Child InteropLibrary interop_;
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
            /**
             * Shared instance used when no node is specialized. It checks number, then boolean,
             * then fail, in the same order as the specialized node, but has no Integer-only path.
             * It is never adopted and may not be replaced, so one instance can serve every caller.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt32 {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                    {
                        if (INTEROP_LIBRARY_.getUncached(value).isNumber(value)) {
                            return doNumber(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                        }
                        if (INTEROP_LIBRARY_.getUncached(value).isBoolean(value)) {
                            return doBoolean(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                        }
                        return doFail(type, value);
                    }
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    return false;
                }
            }
        }
    }

}
