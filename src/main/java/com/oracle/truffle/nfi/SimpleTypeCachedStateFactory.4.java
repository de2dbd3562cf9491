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

    @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
    static final class ToInt16Factory implements NodeFactory<SimpleTypeCachedState.ToInt16> {

        private static final ToInt16Factory TO_INT16_FACTORY_INSTANCE = new ToInt16Factory();

        private ToInt16Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.ToInt16> getNodeClass() {
            return SimpleTypeCachedState.ToInt16.class;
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
        public SimpleTypeCachedState.ToInt16 createNode(Object... arguments) {
            // Only the no-argument signature is supported. Any arguments are rejected.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.ToInt16 getUncachedInstance() {
            return ToInt16NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.ToInt16> getInstance() {
            return SimpleTypeCachedStateFactory.ToInt16Factory.TO_INT16_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.ToInt16 create() {
            return new ToInt16NodeGen();
        }

        public static SimpleTypeCachedState.ToInt16 getUncached() {
            return ToInt16NodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
        static final class ToInt16NodeGen extends SimpleTypeCachedState.ToInt16 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            /**
             * State bits: 1 AOT, 2 primitive, 4 short, 8 number, 16 uncached number, 32 boolean,
             * 64 uncached boolean, 128 fallback. They are written only while holding the lock.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Bits mark specializations that may not be chosen again: 1 primitive, 2 short, 4
             * number, 8 boolean. A bit is set when a more general specialization takes over or
             * when short fails.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData short_cache;
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data number0_cache;
            /**
             * This profile is created when uncached number becomes active and is shared by every
             * value on that path.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data boolean0_cache;
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt16NodeGen() {
            }

            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object arg0Value) throws UnsupportedTypeException {
                int state = state_0_;
                // When AOT preparation has marked the node, the first interpreted call goes to the
                // slow path so that resetAOT_ can clear the preset bits and real specialization
                // can start from the values actually seen.
                if ((CompilerDirectives.inInterpreter() /* bailout */) && (state & 1) != 0 /* is-active AOT */) {
                    return executeAndSpecialize(type, arg0Value);
                }
                // 254 is every specialization bit except AOT (2|4|8|16|32|64|128). If none is set,
                // the node has not specialized yet and goes straight to the slow path.
                if ((state & 254) != 0 /* is-active primitive,short,number,boolean,fallback */) {
                    if ((state & 2) != 0 /* is-active primitive */ && arg0Value instanceof Short) {
                        short arg0Value_ = (short) arg0Value;
                        return doPrimitive(type, arg0Value_);
                    }
                    if ((state & 252) != 0 /* is-active short,number,boolean,fallback */) {
                        if ((state & 4) != 0 /* is-active short */) {
                            // Each cache list holds at most 3 entries, because the slow path stops
                            // adding entries at that count. That keeps the unrolled loop bounded.
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData s0_ = short_cache; s0_ != null; s0_ = s0_.next_) {
                                if ((s0_.interop_.accepts(arg0Value)) && (s0_.interop_.fitsInShort(arg0Value))) {
                                    try {
                                        return doShort(type, arg0Value, s0_.interop_);
                                    } catch (UnsupportedMessageException e) {
                                        // A short entry failed for a value it had accepted. Short
                                        // is excluded for good and its cache is dropped under the
                                        // lock, so that re-specializing cannot pick short again
                                        // and moves on to number, boolean or fallback.
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
                                        lock.lock();
                                        try {
                                            exclude_ |= 2 /* add-exclude short */;
                                            state_0_ &= ~4 /* remove-active short */;
                                            short_cache = null;
                                        } finally {
                                            lock.unlock();
                                        }
                                        return executeAndSpecialize(type, arg0Value);
                                    }
                                }
                            }
                        }
                        if ((state & 8) != 0 /* is-active number */) {
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data s1_ = number0_cache; s1_ != null; s1_ = s1_.next_) {
                                if ((s1_.interop_.accepts(arg0Value)) && (s1_.interop_.isNumber(arg0Value))) {
                                    return doNumber(type, arg0Value, s1_.interop_, s1_.exception_);
                                }
                            }
                        }
                        // This runs only after cached number was replaced. It uses one uncached
                        // library for every receiver and keeps the interop work behind a boundary
                        // call.
                        if ((state & 16) != 0 /* is-active uncached number */) {
                            // The uncached library is not adopted. Setting this node as the
                            // encapsulating node lets calls made through it see a location, and
                            // the finally restores the caller's node even if the check throws.
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                                if ((numberInterop__.isNumber(arg0Value))) {
                                    return number1Boundary(state, type, arg0Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        if ((state & 32) != 0 /* is-active boolean */) {
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data s3_ = boolean0_cache; s3_ != null; s3_ = s3_.next_) {
                                if ((s3_.interop_.accepts(arg0Value)) && (s3_.interop_.isBoolean(arg0Value))) {
                                    return doBoolean(type, arg0Value, s3_.interop_, s3_.exception_);
                                }
                            }
                        }
                        if ((state & 64) != 0 /* is-active uncached boolean */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                                if ((booleanInterop__.isBoolean(arg0Value))) {
                                    return boolean1Boundary(state, type, arg0Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // The guard turns down values that an uncached number or boolean
                        // specialization would take but that are not active yet. Those values fall
                        // through to re-specialization instead of failing.
                        if ((state & 128) != 0 /* is-active fallback */) {
                            if ((fallbackGuard_(state, type, arg0Value))) {
                                return doFail(type, arg0Value);
                            }
                        }
                    }
                }
                // No active specialization matched this value. Compiled code built on the current
                // state is invalidated before the state changes.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, arg0Value);
            }

            /**
             * Keeps the uncached interop call out of compiled code. The shared number1_exception_
             * profile stands in for the per-entry profile.
             */
            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state, NFIType type, Object arg0Value) throws UnsupportedTypeException {
                InteropLibrary numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doNumber(type, arg0Value, numberInterop__, number1_exception_);
            }

            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state, NFIType type, Object arg0Value) throws UnsupportedTypeException {
                InteropLibrary booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, arg0Value, booleanInterop__, boolean1_exception_);
            }

            /**
             * This is the slow path. It runs under the node lock, tries the specializations in a
             * fixed order (primitive, short, number, uncached number, boolean, uncached boolean,
             * fallback) and records the choice in state_0_ and exclude_. The lock is always
             * released before the chosen specialization runs. hasLock tells the finally whether it
             * still has to unlock.
             */
            private Object executeAndSpecialize(NFIType type, Object arg0Value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 1) != 0 /* is-active AOT */) {
                        resetAOT_();
                    }
                    int state = state_0_;
                    int exclude = exclude_;
                    // A boxed Short is handled without interop, but only until a more general
                    // specialization excludes this path.
                    if (((exclude & 1) == 0 /* is-not-excluded primitive */) && arg0Value instanceof Short) {
                        short arg0Value_ = (short) arg0Value;
                        this.state_0_ = state = state | 2 /* add-active primitive */;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, arg0Value_);
                    }
                    if ((exclude & 2) == 0 /* is-not-excluded short */) {
                        // count0_ counts the entries passed on the way, so a fourth distinct
                        // receiver is not cached and falls through to the later specializations.
                        int count0_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData s0_ = short_cache;
                        // find and update cache
                        if ((state & 4) != 0 /* is-active short */) {
                            while (s0_ != null) {
                                if ((s0_.interop_.accepts(arg0Value)) && (s0_.interop_.fitsInShort(arg0Value))) {
                                    break;
                                }
                                s0_ = s0_.next_;
                                count0_++;
                            }
                        }
                        if (s0_ == null) {
                            {
                                // A library is created for this value to ask fitsInShort before
                                // any entry exists. It is inserted so that it is adopted by this
                                // node.
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(arg0Value));
                                if ((interop__.fitsInShort(arg0Value)) && count0_ < (3)) {
                                    s0_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData(short_cache));
                                    s0_.interop_ = s0_.insertAccessor((interop__));
                                    // The entry's fields must be visible before the entry is
                                    // published as the list head, because the fast path walks
                                    // short_cache without the lock.
                                    VarHandle.storeStoreFence();
                                    short_cache = s0_;
                                    // Short replaces primitive. Primitive is excluded and
                                    // deactivated, so a Short value now goes through the interop
                                    // path.
                                    this.exclude_ = exclude = exclude | 1 /* add-exclude primitive */;
                                    this.state_0_ = state = (state & ~2 /* remove-active primitive */) | 4 /* add-active short */;
                                }
                            }
                        }
                        if (s0_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doShort(type, arg0Value, s0_.interop_);
                            } catch (UnsupportedMessageException e) {
                                CompilerDirectives.transferToInterpreterAndInvalidate();
                                lock.lock();
                                try {
                                    exclude_ |= 2 /* add-exclude short */;
                                    state_0_ &= ~4 /* remove-active short */;
                                    short_cache = null;
                                } finally {
                                    lock.unlock();
                                }
                                return executeAndSpecialize(type, arg0Value);
                            }
                        }
                    }
                    if ((exclude & 4) == 0 /* is-not-excluded number */) {
                        int count1_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data s1_ = number0_cache;
                        // find and update cache
                        if ((state & 8) != 0 /* is-active number */) {
                            while (s1_ != null) {
                                if ((s1_.interop_.accepts(arg0Value)) && (s1_.interop_.isNumber(arg0Value))) {
                                    break;
                                }
                                s1_ = s1_.next_;
                                count1_++;
                            }
                        }
                        if (s1_ == null) {
                            {
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(arg0Value));
                                if ((interop__.isNumber(arg0Value)) && count1_ < (3)) {
                                    s1_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data(number0_cache));
                                    s1_.interop_ = s1_.insertAccessor((interop__));
                                    s1_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    number0_cache = s1_;
                                    // Number replaces both primitive and short. Exclude bits 1|2 =
                                    // 3 are set, the short cache is released and state bits 2|4 =
                                    // 6 are cleared.
                                    this.exclude_ = exclude = exclude | 3 /* add-exclude primitive,short */;
                                    short_cache = null;
                                    this.state_0_ = state = (state & ~6 /* remove-active primitive,short */) | 8 /* add-active number */;
                                }
                            }
                        }
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, arg0Value, s1_.interop_, s1_.exception_);
                        }
                    }
                    InteropLibrary numberInterop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                        // This path is reached when the number cache is full, is excluded, or the
                        // value was not a number for a new cached library. It replaces primitive,
                        // short and cached number: exclude gains 7, both caches are dropped, and
                        // the mask 0xfffffff1 clears state bits 2, 4 and 8.
                        if ((numberInterop__.isNumber(arg0Value))) {
                            number1_exception_ = BranchProfile.create();

                            this.exclude_ = exclude = exclude | 7 /* add-exclude primitive,short,number */;
                            short_cache = null;
                            number0_cache = null;
                            this.state_0_ = state = (state & 0xfffffff1 /* remove-active primitive,short,number */) | 16 /* add-active uncached number */;

                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, arg0Value, numberInterop__, number1_exception_);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                    if ((exclude & 8) == 0 /* is-not-excluded boolean */) {
                        int count3_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data s3_ = boolean0_cache;
                        // find and update cache
                        if ((state & 32) != 0 /* is-active boolean */) {
                            while (s3_ != null) {
                                if ((s3_.interop_.accepts(arg0Value)) && (s3_.interop_.isBoolean(arg0Value))) {
                                    break;
                                }
                                s3_ = s3_.next_;
                                count3_++;
                            }
                        }
                        if (s3_ == null) {
                            {
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(arg0Value));
                                if ((interop__.isBoolean(arg0Value)) && count3_ < (3)) {
                                    s3_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data(boolean0_cache));
                                    s3_.interop_ = s3_.insertAccessor((interop__));
                                    s3_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    boolean0_cache = s3_;
                                    // Boolean excludes nothing. Number specializations stay active
                                    // next to it.
                                    this.state_0_ = state = state | 32 /* add-active boolean */;
                                }
                            }
                        }
                        if (s3_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(type, arg0Value, s3_.interop_, s3_.exception_);
                        }
                    }
                    InteropLibrary booleanInterop__ = null;
                    EncapsulatingNodeReference encapsulatingBoolean_ = EncapsulatingNodeReference.getCurrent();
                    Node prevBoolean_ = encapsulatingBoolean_.set(this);
                    try {
                        booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                        // Uncached boolean replaces cached boolean only: exclude bit 8 is set, the
                        // cache is dropped and the mask 0xffffffdf clears state bit 32.
                        if ((booleanInterop__.isBoolean(arg0Value))) {
                            boolean1_exception_ = BranchProfile.create();

                            this.exclude_ = exclude = exclude | 8 /* add-exclude boolean */;
                            boolean0_cache = null;
                            this.state_0_ = state = (state & 0xffffffdf /* remove-active boolean */) | 64 /* add-active uncached boolean */;

                            lock.unlock();
                            hasLock = false;
                            return doBoolean(type, arg0Value, booleanInterop__, boolean1_exception_);
                        }
                    } finally {
                        encapsulatingBoolean_.set(prevBoolean_);
                    }
                    // Fallback is reached only when no other specialization took the value. doFail
                    // is still called with the lock released.
                    this.state_0_ = state = state | 128 /* add-active fallback */;
                    lock.unlock();
                    hasLock = false;
                    return doFail(type, arg0Value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state = state_0_;
                if ((state & 254) == 0 /* is-not-active primitive,short,number,boolean,fallback */) {
                    return NodeCost.UNINITIALIZED;
                } else if (((254 & (state)) & (254 & (state)) - 1) == 0) {
                    // a single active specialization is monomorphic only if no cache holds more than one entry
                    SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData s0_ = short_cache;
                    SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data s1_ = number0_cache;
                    SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data s3_ = boolean0_cache;
                    if ((s0_ == null || s0_.next_ == null) && (s1_ == null || s1_.next_ == null)
                                    && (s3_ == null || s3_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // An adopted node may only be prepared by a thread holding its AST lock.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state = state_0_;
                if ((state & 1) != 0 /* is-active AOT */) {
                    return;
                }
                // 131 = 1|2|128 marks the node as AOT-prepared with primitive and fallback active.
                // Cached paths stay off until a real call resets this state.
                this.state_0_ = state | 131;
            }

            /**
             * This does nothing unless the AOT bit is set. State and exclusions both drop to 0, so
             * the next specialization starts from scratch.
             */
            private void resetAOT_() {
                int state = state_0_;
                if ((state & 1) == 0) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            private static boolean fallbackGuard_(int state, NFIType type, Object arg0Value) {
                // a value that a not yet active uncached specialization would accept is no fallback case
                if ((state & 16) == 0) {
                    InteropLibrary numberInterop = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                    if (numberInterop.isNumber(arg0Value)) {
                        return false;
                    }
                }
                if ((state & 64) == 0) {
                    InteropLibrary booleanInterop = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                    if (booleanInterop.isBoolean(arg0Value)) {
                        return false;
                    }
                }
                return true;
            }

            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            private static final class ShortData extends Node {

                /**
                 * Points to the entry that was the head when this one was made, so the list runs
                 * from newest to oldest.
                 */
                @Child SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData next_;
                @Child InteropLibrary interop_;

                ShortData(SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData next_) {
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

            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            private static final class Number0Data extends Node {

                @Child SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data next_;
                @Child InteropLibrary interop_;
                @CompilerDirectives.CompilationFinal BranchProfile exception_;

                Number0Data(SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data next_) {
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

            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            private static final class Boolean0Data extends Node {

                @Child SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data next_;
                @Child InteropLibrary interop_;
                @CompilerDirectives.CompilationFinal BranchProfile exception_;

                Boolean0Data(SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data next_) {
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

            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt16 {

                @CompilerDirectives.TruffleBoundary
                @Override
                Object execute(NFIType type, Object arg0Value) throws UnsupportedTypeException {
                    if ((SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg0Value).isNumber(arg0Value))) {
                        return doNumber(type, arg0Value, SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg0Value), BranchProfile.getUncached());
                    } else if ((SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg0Value).isBoolean(arg0Value))) {
                        return doBoolean(type, arg0Value, SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(arg0Value), BranchProfile.getUncached());
                    } else {
                        return doFail(type, arg0Value);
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
