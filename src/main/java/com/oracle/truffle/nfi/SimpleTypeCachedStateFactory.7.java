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
final class SimpleTypeCachedStateFactory {

    /**
     * The library factory is resolved once and shared by all nodes of this class.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
    static final class ToFloatFactory implements NodeFactory<SimpleTypeCachedState.ToFloat> {

        private ToFloatFactory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToFloat> getNodeClass() {
            return SimpleTypeCachedState.ToFloat.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(
                            Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.ToFloat createNode(Object... arguments) {
            // Only the empty argument list is accepted. Any argument is rejected.
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public SimpleTypeCachedState.ToFloat getUncachedInstance() {
            return ToFloatNodeGen.UNCACHED;
        }

        private static final ToFloatFactory TO_FLOAT_FACTORY_INSTANCE = new ToFloatFactory();

        static NodeFactory<SimpleTypeCachedState.ToFloat> getInstance() {
            return TO_FLOAT_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.ToFloat create() {
            return new ToFloatNodeGen();
        }

        public static SimpleTypeCachedState.ToFloat getUncached() {
            return ToFloatNodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
        static final class ToFloatNodeGen extends SimpleTypeCachedState.ToFloat implements GenerateAOT.Provider {

            private static final ToFloatNodeGen.Uncached UNCACHED = new ToFloatNodeGen.Uncached();

            /**
             * Both words are compilation-final. Compiled code treats them as constants, so every
             * write to them is preceded by an invalidation or happens while specializing in the
             * interpreter.
             */
            @CompilationFinal private volatile int state_0_;
            /**
             * Exclude bits: 0b1 float primitive, 0b10 double primitive, 0b100 doFloat, 0b1000
             * cached doNumber, 0b10000 cached doBoolean. An excluded case is never re-added unless
             * resetAOT_ clears the word.
             */
            @CompilationFinal private volatile int exclude_;
            @Child private ToFloatNodeGen.FloatData float_cache;
            @Child private ToFloatNodeGen.Number0Data number0_cache;
            @Child private ToFloatNodeGen.Boolean0Data boolean0_cache;
            /**
             * The profile stays null until the uncached number case is first activated.
             */
            @CompilationFinal private BranchProfile number1_exception_;
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToFloatNodeGen() {
            }

            @Override
            @ExplodeLoop
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Bit 0 is set only by prepareForAOT. In the interpreter, such a node goes through
                // executeAndSpecialize, which calls resetAOT_ to clear the prepared bits so that
                // the node specializes from scratch. Compiled code keeps the prepared state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                if ((state_0 & 0b111111110) != 0 /* is-active doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile), doBoolean(NFIType, Object, InteropLibrary, BranchProfile), fallback(NFIType, Object) */) {
                    if ((state_0 & 0b10) != 0 /* is-active doPrimitive(NFIType, float) */ && arg1Value instanceof Float) {
                        float arg1Value_ = (float) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    if ((state_0 & 0b100) != 0 /* is-active doPrimitive(NFIType, double) */ && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    if ((state_0 & 0b111111000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile), doBoolean(NFIType, Object, InteropLibrary, BranchProfile), fallback(NFIType, Object) */) {
                        if ((state_0 & 0b1000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary) */) {
                            for (ToFloatNodeGen.FloatData s2_ = this.float_cache; s2_ != null; s2_ = s2_.next_) {
                                // An entry is used only when its library accepts the receiver and
                                // the value fits in a float.
                                if ((s2_.interop_.accepts(arg1Value)) && (s2_.interop_.fitsInFloat(arg1Value))) {
                                    try {
                                        return doFloat(arg0Value, arg1Value, s2_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
                                        lock.lock();
                                        try {
                                            exclude_ |= 0b100 /* add-exclude doFloat(NFIType, Object, InteropLibrary) */;
                                            state_0_ &= ~0b1000 /* remove-state doFloat(NFIType, Object, InteropLibrary) */;
                                            float_cache = null;
                                        } finally {
                                            lock.unlock();
                                        }
                                        return executeAndSpecialize(arg0Value, arg1Value);
                                    }
                                }
                            }
                        }
                        if ((state_0 & 0b10000) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            for (ToFloatNodeGen.Number0Data s3_ = this.number0_cache; s3_ != null; s3_ = s3_.next_) {
                                if ((s3_.interop_.accepts(arg1Value)) && (s3_.interop_.isNumber(arg1Value))) {
                                    return doNumber(arg0Value, arg1Value, s3_.interop_, s3_.exception_);
                                }
                            }
                        }
                        if ((state_0 & 0b100000) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            // The encapsulating node is set to this node for the duration of the
                            // uncached library call. It is restored in finally, even when the call
                            // throws.
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if ((number1_interop__.isNumber(arg1Value))) {
                                    return number1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        if ((state_0 & 0b1000000) != 0 /* is-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            for (ToFloatNodeGen.Boolean0Data s5_ = this.boolean0_cache; s5_ != null; s5_ = s5_.next_) {
                                if ((s5_.interop_.accepts(arg1Value)) && (s5_.interop_.isBoolean(arg1Value))) {
                                    return doBoolean(arg0Value, arg1Value, s5_.interop_, s5_.exception_);
                                }
                            }
                        }
                        if ((state_0 & 0b10000000) != 0 /* is-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if ((boolean1_interop__.isBoolean(arg1Value))) {
                                    return boolean1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // The fallback runs only when no inactive specialization could take the
                        // value. A number or boolean whose uncached case is not yet active makes
                        // the guard false, so the call respecializes instead.
                        if ((state_0 & 0b100000000) != 0 /* is-active fallback(NFIType, Object) */ && fallbackGuard_(state_0, arg0Value, arg1Value)) {
                            return doFail(arg0Value, arg1Value);
                        }
                    }
                }
                // No active case matched this value. The code deoptimizes and specializes again
                // under the lock.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            /**
             * The boundary stops the compiler from inlining the uncached library work into the
             * caller.
             */
            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__, number1_exception_);
            }

            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(arg0Value, arg1Value, boolean1_interop__, boolean1_exception_);
            }

            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                Lock lock = getLock();
                // The lock is released before any specialization body runs, so that body never
                // executes while the lock is held. hasLock tells the finally block whether an
                // unlock is still owed on the paths that return or throw while holding it.
                boolean hasLock = true;
                lock.lock();
                try {
                    // resetAOT_ may zero state_0_ and exclude_, so the locals below are read only
                    // after it.
                    if ((state_0_ & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    if ((exclude & 0b1) == 0 /* is-not-exclude doPrimitive(NFIType, float) */ && arg1Value instanceof Float) {
                        float arg1Value_ = (float) arg1Value;
                        state_0 = state_0 | 0b10 /* add-special-state-bit doPrimitive(NFIType, float) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    if ((exclude & 0b10) == 0 /* is-not-exclude doPrimitive(NFIType, double) */ && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        state_0 = state_0 | 0b100 /* add-special-state-bit doPrimitive(NFIType, double) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    if ((exclude & 0b100) == 0 /* is-not-exclude doFloat(NFIType, Object, InteropLibrary) */) {
                        int count2_ = 0;
                        ToFloatNodeGen.FloatData s2_ = this.float_cache;
                        if ((state_0 & 0b1000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary) */) {
                            // The walk skips entries whose library does not accept the receiver,
                            // or accepts it but reports that it does not fit in a float. count2_
                            // counts the entries passed.
                            while (s2_ != null && (!s2_.interop_.accepts(arg1Value) || !s2_.interop_.fitsInFloat(arg1Value))) {
                                s2_ = s2_.next_;
                                count2_++;
                            }
                        }
                        if (s2_ == null) {
                            {
                                // The new library is adopted before the fits check. If the check
                                // fails, no entry is linked and s2_ stays null.
                                InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(arg1Value));
                                // Each cached list holds at most 3 entries. When no entry matches,
                                // count2_ equals the list length, so a fourth distinct receiver
                                // adds nothing and falls through to the later cases.
                                if (interop__.fitsInFloat(arg1Value) && count2_ < (3)) {
                                    s2_ = super.insert(new ToFloatNodeGen.FloatData(float_cache));
                                    s2_.interop_ = s2_.insertAccessor(interop__);
                                    // The fence orders the stores that fill the new entry before
                                    // the store that publishes it. The execute path walks
                                    // float_cache without holding the lock, so it must never see
                                    // an entry whose interop_ is still unset.
                                    VarHandle.storeStoreFence();
                                    float_cache = s2_;
                                    // Once doFloat is active, both primitive cases are excluded
                                    // and their bits cleared: 0xfffffff9 clears bits 1 and 2.
                                    // Boxed Float and Double values then go through the interop
                                    // path.
                                    exclude_ = exclude = exclude | 0b11 /* add-exclude doPrimitive(NFIType, float), doPrimitive(NFIType, double) */;
                                    state_0 = state_0 & 0xfffffff9 /* remove-state-bits doPrimitive(NFIType, float), doPrimitive(NFIType, double) */;
                                    state_0 = state_0 | 0b1000 /* add-state-bits doFloat(NFIType, Object, InteropLibrary) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        if (s2_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doFloat(arg0Value, arg1Value, s2_.interop_);
                            } catch (UnsupportedMessageException ex) {
                                CompilerDirectives.transferToInterpreterAndInvalidate();
                                lock.lock();
                                try {
                                    exclude_ |= 0b100 /* add-exclude doFloat(NFIType, Object, InteropLibrary) */;
                                    state_0_ &= ~0b1000 /* remove-state doFloat(NFIType, Object, InteropLibrary) */;
                                    float_cache = null;
                                } finally {
                                    lock.unlock();
                                }
                                // The lock is not held here, and the retry takes it again. The
                                // exclusion set just above keeps the retry from reaching doFloat.
                                return executeAndSpecialize(arg0Value, arg1Value);
                            }
                        }
                    }
                    if ((exclude & 0b1000) == 0 /* is-not-exclude doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
                        int count3_ = 0;
                        ToFloatNodeGen.Number0Data s3_ = this.number0_cache;
                        if ((state_0 & 0b10000) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            while (s3_ != null && (!s3_.interop_.accepts(arg1Value) || !s3_.interop_.isNumber(arg1Value))) {
                                s3_ = s3_.next_;
                                count3_++;
                            }
                        }
                        if (s3_ == null) {
                            {
                                InteropLibrary interop__1 = super.insert(INTEROP_LIBRARY_.create(arg1Value));
                                if (interop__1.isNumber(arg1Value) && count3_ < (3)) {
                                    s3_ = super.insert(new ToFloatNodeGen.Number0Data(number0_cache));
                                    s3_.interop_ = s3_.insertAccessor(interop__1);
                                    s3_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    number0_cache = s3_;
                                    // The cached doNumber case replaces both primitive cases and
                                    // doFloat. 0xfffffff1 clears bits 1 to 3, and float_cache is
                                    // dropped so that no stale doFloat entries stay adopted.
                                    exclude_ = exclude = exclude | 0b111 /* add-exclude doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary) */;
                                    float_cache = null;
                                    state_0 = state_0 & 0xfffffff1 /* remove-state-bits doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary) */;
                                    state_0 = state_0 | 0b10000 /* add-state-bits doNumber(NFIType, Object, InteropLibrary, BranchProfile) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        if (s3_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(arg0Value, arg1Value, s3_.interop_, s3_.exception_);
                        }
                    }
                    // The library is uncached, so this case holds no per-receiver state. Only the
                    // branch profile is stored on the node.
                    InteropLibrary number1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            number1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if ((number1_interop__.isNumber(arg1Value))) {
                                number1_exception_ = BranchProfile.create();
                                // Reached when the cached doNumber case is excluded, or when its
                                // list is full and no entry matched. The uncached-library variant
                                // then replaces everything before it: 0xffffffe1 clears bits 1 to
                                // 4, and both caches are dropped.
                                exclude_ = exclude = exclude | 0b1111 /* add-exclude doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile) */;
                                float_cache = null;
                                number0_cache = null;
                                state_0 = state_0 & 0xffffffe1 /* remove-state-bits doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile) */;
                                state_0 = state_0 | 0b100000 /* add-state-bits doNumber(NFIType, Object, InteropLibrary, BranchProfile) */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doNumber(arg0Value, arg1Value, number1_interop__, number1_exception_);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    if ((exclude & 0b10000) == 0 /* is-not-exclude doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */) {
                        int count5_ = 0;
                        ToFloatNodeGen.Boolean0Data s5_ = this.boolean0_cache;
                        if ((state_0 & 0b1000000) != 0 /* is-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            while (s5_ != null && (!s5_.interop_.accepts(arg1Value) || !s5_.interop_.isBoolean(arg1Value))) {
                                s5_ = s5_.next_;
                                count5_++;
                            }
                        }
                        if (s5_ == null) {
                            {
                                InteropLibrary interop__2 = super.insert(INTEROP_LIBRARY_.create(arg1Value));
                                if (interop__2.isBoolean(arg1Value) && count5_ < (3)) {
                                    s5_ = super.insert(new ToFloatNodeGen.Boolean0Data(boolean0_cache));
                                    s5_.interop_ = s5_.insertAccessor(interop__2);
                                    s5_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    boolean0_cache = s5_;
                                    state_0 = state_0 | 0b1000000 /* add-state-bits doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        if (s5_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(arg0Value, arg1Value, s5_.interop_, s5_.exception_);
                        }
                    }
                    InteropLibrary boolean1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if ((boolean1_interop__.isBoolean(arg1Value))) {
                                boolean1_exception_ = BranchProfile.create();
                                // The uncached boolean case replaces only the cached boolean case:
                                // 0xffffffbf clears bit 6. Unlike the number path, it leaves the
                                // number and float states in place.
                                exclude_ = exclude = exclude | 0b10000 /* add-exclude doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */;
                                boolean0_cache = null;
                                state_0 = state_0 & 0xffffffbf /* remove-state-bits doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */;
                                state_0 = state_0 | 0b10000000 /* add-state-bits doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return doBoolean(arg0Value, arg1Value, boolean1_interop__, boolean1_exception_);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // Nothing else applied, so the fallback bit 0b100000000 is recorded and doFail
                    // handles the value.
                    state_0 = state_0 | 0b100000000 /* add-special-state-bit fallback(NFIType, Object) */;
                    state_0_ = state_0;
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
                int state_0 = state_0_;
                // With no bits from 1 to 8 set, no case has run yet. Bit 0 alone still counts as
                // uninitialized.
                if ((state_0 & 0b111111110) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0b111111110 & ((state_0 & 0b111111110) - 1)) == 0 /* is-single-active  */) {
                    ToFloatNodeGen.FloatData s2_ = float_cache;
                    ToFloatNodeGen.Number0Data s3_ = number0_cache;
                    ToFloatNodeGen.Boolean0Data s5_ = boolean0_cache;
                    // A single active case is monomorphic only if no cached list has more than one
                    // entry.
                    if ((s2_ == null || s2_.next_ == null) && (s3_ == null || s3_.next_ == null) && (s5_ == null || s5_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // When the node is adoptable, the caller must already hold this node's lock.
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                // The method does nothing if the node is already prepared, so repeated calls leave
                // the state unchanged.
                if ((state_0 & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                    return;
                }
                // 0b100000111 sets bit 0 (prepared), both primitive cases and the fallback. These
                // are the cases that need no cached library.
                state_0_ = state_0 = state_0 | 0b100000111 /* merge-state-bits execute(NFIType, Object), doPrimitive(NFIType, float), doPrimitive(NFIType, double), fallback(NFIType, Object) */;
            }

            /**
             * The method clears both words only for a prepared node. Otherwise the existing
             * specializations are kept.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0 /* is-not-active execute(NFIType, Object) */) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            private static boolean fallbackGuard_(int state_0, NFIType arg0Value, Object arg1Value) {
                // A number is rejected here only while the uncached number case is inactive. If
                // that case were active, it would already have taken the value above.
                if (((state_0 & 0b100000) == 0 /* is-not-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */ && (INTEROP_LIBRARY_.getUncached().isNumber(arg1Value)))) {
                    return false;
                }
                if (((state_0 & 0b10000000) == 0 /* is-not-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */ && (INTEROP_LIBRARY_.getUncached().isBoolean(arg1Value)))) {
                    return false;
                }
                return true;
            }

            @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
            private static final class FloatData extends Node {

                @Child ToFloatNodeGen.FloatData next_;
                @Child InteropLibrary interop_;

                FloatData(ToFloatNodeGen.FloatData next_) {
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
            @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
            private static final class Number0Data extends Node {

                @Child ToFloatNodeGen.Number0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Number0Data(ToFloatNodeGen.Number0Data next_) {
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
            @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
            private static final class Boolean0Data extends Node {

                @Child ToFloatNodeGen.Boolean0Data next_;
                @Child InteropLibrary interop_;
                @CompilationFinal BranchProfile exception_;

                Boolean0Data(ToFloatNodeGen.Boolean0Data next_) {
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
             * This variant is used without a node tree. It cannot be adopted or replaced, and it
             * has no caches or state bits.
             */
            @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToFloat {

                @TruffleBoundary
                @Override
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    // There are no primitive or doFloat paths here. Values that the library
                    // reports as numbers are taken by doNumber, then booleans by doBoolean, and
                    // all else goes to doFail.
                    if ((INTEROP_LIBRARY_.getUncached(arg1Value).isNumber(arg1Value))) {
                        return doNumber(arg0Value, arg1Value, INTEROP_LIBRARY_.getUncached(arg1Value), BranchProfile.getUncached());
                    }
                    if ((INTEROP_LIBRARY_.getUncached(arg1Value).isBoolean(arg1Value))) {
                        return doBoolean(arg0Value, arg1Value, INTEROP_LIBRARY_.getUncached(arg1Value), BranchProfile.getUncached());
                    }
                    return doFail(arg0Value, arg1Value);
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
