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
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(SimpleTypeCachedState.class)
@SuppressWarnings("javadoc")
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
    static final class ToInt64Factory implements NodeFactory<SimpleTypeCachedState.ToInt64> {

        private ToInt64Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToInt64> getNodeClass() {
            return SimpleTypeCachedState.ToInt64.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.<Class<? extends Node>> asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.<Class<?>> asList());
        }

        @Override
        public SimpleTypeCachedState.ToInt64 createNode(Object... arguments) {
            // Only the zero-argument signature exists. Any argument makes this call fail.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.ToInt64 getUncachedInstance() {
            return ToInt64NodeGen.UNCACHED;
        }

        private static final ToInt64Factory TO_INT64_FACTORY_INSTANCE = new ToInt64Factory();

        @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
        static final class ToInt64NodeGen extends SimpleTypeCachedState.ToInt64 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            @CompilationFinal private volatile int state_0_;
            @CompilationFinal private volatile int exclude_;
            @Child private LongData long_cache;
            @Child private Number0Data number0_cache;
            @CompilationFinal private BranchProfile number1_exception_;
            @Child private Boolean0Data boolean0_cache;
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt64NodeGen() {
            }

            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                // Bits of state_0_: 0 prepared for AOT, 1 boxed Long primitive, 2 cached Long, 3
                // cached Number, 4 uncached Number, 5 cached Boolean, 6 uncached Boolean, 7
                // fallback. exclude_ bits 0 to 3 mark the primitive Long, cached Long, cached
                // Number and cached Boolean paths as never to be chosen again.
                int state_0 = state_0_;
                // AOT preparation activates states without any caches. The first interpreted call
                // goes through executeAndSpecialize, which clears that state and specializes from
                // the real value.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b00000001) != 0 /* prepared for AOT */) {
                    return executeAndSpecialize(type, value);
                }
                if ((state_0 & 0b11111110) != 0 /* is-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                    // Boxed Long values are checked first, since this test needs no library call.
                    if ((state_0 & 0b00000010) != 0 /* is-active types(Long) */ && value instanceof Long) {
                        long longValue = (long) value;
                        return doPrimitive(type, longValue);
                    } else if ((state_0 & 0b11111100) != 0 /* is-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                        if ((state_0 & 0b00000100) != 0 /* is-active types(Long) */) {
                            for (LongData s1_ = long_cache; s1_ != null; s1_ = s1_.next_) {
                                if ((s1_.interop_.accepts(value)) && (s1_.interop_.fitsInLong(value))) {
                                    try {
                                        return doLong(type, value, s1_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        // Compiled code was built for the current state, so it is
                                        // invalidated before the state changes.
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
                                        lock.lock();
                                        try {
                                            // doLong threw for a value that fitsInLong accepted.
                                            // The cached Long path is excluded for good and its
                                            // list is dropped, so respecialization picks a later
                                            // path for this value.
                                            exclude_ = exclude_ | (0b1 << 1) /* add-exclude types(Long) */;
                                            state_0_ = state_0_ & ~(0b1 << 2) /* remove-active types(Long) */;
                                            long_cache = null;
                                        } finally {
                                            lock.unlock();
                                        }
                                        // Respecialization starts over with the updated exclude_
                                        // and state_0_.
                                        return executeAndSpecialize(type, value);
                                    }
                                }
                            }
                        }

                        if ((state_0 & 0b00001000) != 0 /* is-active types(Number) */) {
                            for (Number0Data s2_ = number0_cache; s2_ != null; s2_ = s2_.next_) {
                                if ((s2_.interop_.accepts(value)) && s2_.interop_.isNumber(value)) {
                                    return doNumber(type, value, s2_.interop_, s2_.exception_);
                                }
                            }
                        }

                        // Uncached library calls made here see this node as the encapsulating
                        // node, and the previous one is restored afterward.
                        if ((state_0 & 0b00010000) != 0 /* is-active types(Number) */) {
                            // Checkstyle: stop
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            // Checkstyle: resume
                            try {
                                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if (number1_interop__.isNumber(value)) {
                                    // The call stays behind a TruffleBoundary so that the uncached
                                    // library is never compiled into this node.
                                    return number1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }

                        if ((state_0 & 0b00100000) != 0 /* is-active types(Boolean) */) {
                            for (Boolean0Data s4_ = boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                if ((s4_.interop_.accepts(value)) && s4_.interop_.isBoolean(value)) {
                                    return doBoolean(type, value, s4_.interop_, s4_.exception_);
                                }
                            }
                        }

                        if ((state_0 & 0b01000000) != 0 /* is-active types(Boolean) */) {
                            // Checkstyle: stop
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            // Checkstyle: resume
                            try {
                                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if (boolean1_interop__.isBoolean(value)) {
                                    return boolean1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }

                        // The guard makes sure a Number or Boolean value, whose uncached path is
                        // not yet active, goes to specialization and is not sent to doFail.
                        if ((state_0 & 0b10000000) != 0 /* is-active fallback */ && fallbackGuard_(state_0, type, value)) {
                            return doFail(type, value);
                        }

                    }
                }
                // No active specialization took the value, so the state has to grow. This
                // deoptimizes compiled code and specializes under the lock.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * state_0 is passed but not read here. The exception profile is the one created when
             * the uncached Number path was activated.
             */
            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(type, value, number1_interop__, number1_exception_);
            }

            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * All state changes happen under the node lock. The lock is released before any do*
             * method runs, so the specialization body never runs while the lock is held. hasLock
             * lets the finally block unlock only when the lock is still held.
             */
            private Object executeAndSpecialize(NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // Leaving the AOT state here means state_0 and exclude below start from zero,
                    // not from the AOT preset bits.
                    if ((state_0_ & 0b00000001) != 0 /* prepared for AOT */) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    if ((exclude & 0b1) == 0 /* is-not-exclude types(Long) */ && value instanceof Long) {
                        long longValue = (long) value;
                        state_0 = state_0 | 0b00000010 /* add-active types(Long) */;
                        state_0_ = state_0;
                        // Unlocked before doPrimitive runs. hasLock = false stops the finally
                        // block from unlocking a second time.
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, longValue);
                    } else {
                        if ((exclude & 0b10) == 0 /* is-not-exclude types(Long) */) {
                            // count1_ counts the entries already cached, for the size limit below.
                            // It stays 0 when the cached Long path is not active.
                            int count1_ = 0;
                            LongData s1_ = long_cache;
                            if ((state_0 & 0b00000100) != 0 /* is-active types(Long) */) {
                                while (s1_ != null) {
                                    if ((s1_.interop_.accepts(value)) && (s1_.interop_.fitsInLong(value))) {
                                        break;
                                    }
                                    s1_ = s1_.next_;
                                    count1_++;
                                }
                            }
                            InteropLibrary interop__ = null;
                            if (s1_ == null) {
                                interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                                if (interop__.fitsInLong(value)) {
                                    // Each cached list holds at most 3 entries. For example, with
                                    // 3 non-matching entries, count1_ is 3, s1_ stays null and the
                                    // value moves on to the later paths.
                                    if (count1_ < (3)) {
                                        s1_ = super.insert(new LongData(long_cache));
                                        s1_.interop_ = s1_.insertAccessor(interop__);
                                        // The fence makes the new entry's fields visible before
                                        // the entry is published as the list head, so a thread
                                        // reading long_cache without the lock never sees a
                                        // half-built entry.
                                        VarHandle.storeStoreFence();
                                        long_cache = s1_;
                                        // A cached Long entry replaces the primitive path. Bit 0
                                        // of exclude and state bit 1 are cleared together, so
                                        // boxed Long values are then served through the cache.
                                        exclude = exclude | (0b1 << 0) /* add-exclude-long types(Long) */;
                                        exclude_ = exclude;
                                        state_0 = state_0 & ~(0b1 << 1) /* remove-active types(Long) */;
                                        state_0 = state_0 | 0b00000100 /* add-active-long types(Long) */;
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            // s1_ is either an existing matching entry or the new one. It stays
                            // null when the value does not fit in a long or the list is full.
                            if (s1_ != null) {
                                try {
                                    lock.unlock();
                                    hasLock = false;
                                    return doLong(type, value, s1_.interop_);
                                } catch (UnsupportedMessageException ex) {
                                    // Same recovery as in execute: exclude the cached Long path,
                                    // drop its list and specialize again.
                                    CompilerDirectives.transferToInterpreterAndInvalidate();
                                    lock.lock();
                                    try {
                                        exclude_ = exclude_ | (0b1 << 1) /* add-exclude types(Long) */;
                                        state_0_ = state_0_ & ~(0b1 << 2) /* remove-active types(Long) */;
                                        long_cache = null;
                                    } finally {
                                        lock.unlock();
                                    }
                                    return executeAndSpecialize(type, value);
                                }
                            }
                        }
                        if ((exclude & 0b100) == 0 /* is-not-exclude types(Number) */) {
                            int count2_ = 0;
                            Number0Data s2_ = number0_cache;
                            if ((state_0 & 0b00001000) != 0 /* is-active types(Number) */) {
                                while (s2_ != null) {
                                    if ((s2_.interop_.accepts(value)) && s2_.interop_.isNumber(value)) {
                                        break;
                                    }
                                    s2_ = s2_.next_;
                                    count2_++;
                                }
                            }
                            InteropLibrary interop__ = null;
                            if (s2_ == null) {
                                interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                                if (interop__.isNumber(value)) {
                                    if (count2_ < (3)) {
                                        s2_ = super.insert(new Number0Data(number0_cache));
                                        s2_.interop_ = s2_.insertAccessor(interop__);
                                        s2_.exception_ = BranchProfile.create();
                                        // Same publication order as the Long cache: interop_ and
                                        // exception_ must be written before number0_cache points
                                        // at the entry.
                                        VarHandle.storeStoreFence();
                                        number0_cache = s2_;
                                        // Cached Number subsumes both Long paths. They are
                                        // excluded, their state bits are cleared and the Long list
                                        // is released.
                                        exclude = exclude | (0b1 << 0) /* add-exclude types(Long) */ | (0b1 << 1) /* add-exclude types(Long) */;
                                        exclude_ = exclude;
                                        long_cache = null;
                                        state_0 = state_0 & ~(0b1 << 2) /* remove-active types(Long) */;
                                        state_0 = state_0 & ~(0b1 << 1) /* remove-active types(Long) */;
                                        state_0 = state_0 | 0b00001000 /* add-active types(Number) */;
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            if (s2_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doNumber(type, value, s2_.interop_, s2_.exception_);
                            }
                        }
                        // While the uncached library runs, this node is set as the encapsulating
                        // node. The previous node is restored in finally, even when a library call
                        // throws.
                        InteropLibrary number1_interop__ = null;
                        // Checkstyle: stop
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        // Checkstyle: resume
                        try {
                            // The uncached Number path is taken when no cached Number entry fits,
                            // either because the path is excluded or because the list is full. It
                            // replaces the Long paths and the cached Number list.
                            number1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if (number1_interop__.isNumber(value)) {
                                number1_exception_ = BranchProfile.create();
                                exclude = exclude | (0b1 << 0) /* add-exclude types(Long) */ | (0b1 << 1) /* add-exclude types(Long) */ | (0b1 << 2) /* add-exclude types(Number) */;
                                exclude_ = exclude;
                                long_cache = null;
                                number0_cache = null;
                                state_0 = state_0 & ~(0b1 << 2) /* remove-active types(Long) */;
                                state_0 = state_0 & ~(0b1 << 3) /* remove-active types(Number) */;
                                state_0 = state_0 & ~(0b1 << 1) /* remove-active types(Long) */;
                                state_0 = state_0 | 0b00010000 /* add-active types(Number) */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doNumber(type, value, number1_interop__, number1_exception_);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                        if ((exclude & 0b1000) == 0 /* is-not-exclude types(Boolean) */) {
                            int count4_ = 0;
                            Boolean0Data s4_ = boolean0_cache;
                            if ((state_0 & 0b00100000) != 0 /* is-active types(Boolean) */) {
                                while (s4_ != null) {
                                    if ((s4_.interop_.accepts(value)) && s4_.interop_.isBoolean(value)) {
                                        break;
                                    }
                                    s4_ = s4_.next_;
                                    count4_++;
                                }
                            }
                            InteropLibrary interop__ = null;
                            if (s4_ == null) {
                                interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                                if (interop__.isBoolean(value)) {
                                    if (count4_ < (3)) {
                                        s4_ = super.insert(new Boolean0Data(boolean0_cache));
                                        s4_.interop_ = s4_.insertAccessor(interop__);
                                        s4_.exception_ = BranchProfile.create();
                                        // Same publication order as the other caches: interop_ and
                                        // exception_ must be written before boolean0_cache points
                                        // at the entry.
                                        VarHandle.storeStoreFence();
                                        boolean0_cache = s4_;
                                        state_0 = state_0 | 0b00100000 /* add-active types(Boolean) */;
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            if (s4_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doBoolean(type, value, s4_.interop_, s4_.exception_);
                            }
                        }
                        InteropLibrary boolean1_interop__ = null;
                        // Checkstyle: stop
                        EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                        Node prev_1 = encapsulating_1.set(this);
                        // Checkstyle: resume
                        try {
                            boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if (boolean1_interop__.isBoolean(value)) {
                                boolean1_exception_ = BranchProfile.create();
                                // The uncached Boolean path replaces the cached Boolean list,
                                // which is dropped here.
                                exclude = exclude | (0b1 << 3) /* add-exclude types(Boolean) */;
                                exclude_ = exclude;
                                boolean0_cache = null;
                                state_0 = state_0 & ~(0b1 << 5) /* remove-active types(Boolean) */;
                                state_0 = state_0 | 0b01000000 /* add-active types(Boolean) */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doBoolean(type, value, boolean1_interop__, boolean1_exception_);
                            }
                        } finally {
                            encapsulating_1.set(prev_1);
                        }
                        // Fallback activates only after every other path has rejected the value.
                        state_0 = state_0 | 0b10000000 /* add-active fallback */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doFail(type, value);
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
                if ((state_0 & 0b11111110) == 0 /* is-not-active types(Long) && !types(Number) && !types(Boolean) && !fallback */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // Checks that exactly one state bit, other than the AOT bit, is set. With x =
                    // state_0 & 0b11111110, x & (x - 1) clears the lowest set bit. For example,
                    // 0b00000100 gives 0 (single), while 0b00000110 gives 0b100 (several, so
                    // POLYMORPHIC).
                    if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0 /* is-single-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                        LongData s1_ = long_cache;
                        Number0Data s2_ = number0_cache;
                        Boolean0Data s4_ = boolean0_cache;
                        // A single active path still counts as polymorphic when its cache list has
                        // more than one entry.
                        if ((s1_ == null || s1_.next_ == null) && (s2_ == null || s2_.next_ == null) && (s4_ == null || s4_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // An adoptable node may only have its state changed under its own lock.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) != 0 /* already prepared for AOT */) {
                    return;
                }
                // Preset bits for AOT: the primitive Long and fallback paths need no cached
                // library instance, so they can be activated ahead of time.
                state_0 = state_0 | 0b00000001 /* mark prepared for AOT */;
                state_0 = state_0 | 0b00000010 /* add-active types(Long) */;
                state_0 = state_0 | 0b10000000 /* add-active fallback */;
                state_0_ = state_0;
            }

            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) == 0 /* not prepared for AOT */) {
                    return;
                }
                // Both words are cleared so that specialization restarts as if the node were
                // fresh.
                state_0_ = 0;
                exclude_ = 0;
            }

            @SuppressWarnings("unused")
            private static boolean fallbackGuard_(int state_0, NFIType type, Object value) {
                if ((state_0 & 0b00010000) == 0 /* is-not-active types(Number) */ && INTEROP_LIBRARY_.getUncached().isNumber(value)) {
                    return false;
                }
                if ((state_0 & 0b01000000) == 0 /* is-not-active types(Boolean) */ && INTEROP_LIBRARY_.getUncached().isBoolean(value)) {
                    return false;
                }
                return true;
            }

            /**
             * One entry of the cached Long list. Each entry holds a library instance that accepts
             * specific receivers. New entries are pushed at the head.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
            private static final class LongData extends Node {

                @Child LongData next_;
                @Child InteropLibrary interop_;

                LongData(LongData next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                /**
                 * Adopts the library node as a child of this entry, not of the outer node.
                 */
                @SuppressWarnings({"unchecked"})
                <T extends Node> T insertAccessor(T node) {
                    return (T) super.insert(node);
                }

            }

            /**
             * One entry of the cached Number list, with its own branch profile for doNumber.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
            private static final class Number0Data extends Node {

                @Child Number0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Number0Data(Number0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                @SuppressWarnings({"unchecked"})
                <T extends Node> T insertAccessor(T node) {
                    return (T) super.insert(node);
                }

            }

            /**
             * One entry of the cached Boolean list, with its own branch profile for doBoolean.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
            private static final class Boolean0Data extends Node {

                @Child Boolean0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Boolean0Data(Boolean0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                @SuppressWarnings({"unchecked"})
                <T extends Node> T insertAccessor(T node) {
                    return (T) super.insert(node);
                }

            }

            @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt64 {

                @TruffleBoundary
                @Override
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if (INTEROP_LIBRARY_.getUncached(value).isNumber(value)) {
                        return doNumber(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    }
                    if (INTEROP_LIBRARY_.getUncached(value).isBoolean(value)) {
                        return doBoolean(type, value, INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    }
                    return doFail(type, value);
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

        public static SimpleTypeCachedState.ToInt64 create() {
            return new ToInt64NodeGen();
        }

        public static SimpleTypeCachedState.ToInt64 getUncached() {
            return ToInt64NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToInt64> getInstance() {
            return TO_INT64_FACTORY_INSTANCE;
        }

    }

}
