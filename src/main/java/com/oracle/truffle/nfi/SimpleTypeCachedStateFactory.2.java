package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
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
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(SimpleTypeCachedState.class)
@SuppressWarnings("javadoc")
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<BackendNativePointerLibrary> BACKEND_NATIVE_POINTER_LIBRARY_ = LibraryFactory.resolve(BackendNativePointerLibrary.class);

    @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
    @SuppressWarnings({"javadoc", "hiding", "unchecked", "rawtypes"})
    static final class NullableToNativeFactory implements NodeFactory<SimpleTypeCachedState.NullableToNative> {

        private NullableToNativeFactory() {
        }

        @Override
        public Class<SimpleTypeCachedState.NullableToNative> getNodeClass() {
            return SimpleTypeCachedState.NullableToNative.class;
        }

        @Override
        public java.util.List<java.lang.Class<? extends com.oracle.truffle.api.nodes.Node>> getExecutionSignature() {
            // One entry per execute parameter, type and value.
            return java.util.Arrays.asList(com.oracle.truffle.api.nodes.Node.class, com.oracle.truffle.api.nodes.Node.class);
        }

        @Override
        public java.util.List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return java.util.Arrays.asList(java.util.Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.NullableToNative createNode(Object... bindings) {
            // Neither node takes creation arguments, so any non-empty bindings array is rejected.
            if (bindings.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public SimpleTypeCachedState.NullableToNative getUncachedInstance() {
            return NullableToNativeFactory.NullableToNativeNodeGen.UNCACHED;
        }

        private static final NullableToNativeFactory NULLABLE_TO_NATIVE_FACTORY_INSTANCE = new NullableToNativeFactory();

        static NodeFactory<SimpleTypeCachedState.NullableToNative> getInstance() {
            return NULLABLE_TO_NATIVE_FACTORY_INSTANCE;
        }

        /**
         * Creates the initial, uninitialized version of this specialized node.
         */
        public static SimpleTypeCachedState.NullableToNative create() {
            return new NullableToNativeFactory.NullableToNativeNodeGen();
        }

        /**
         * Gets the shared uncached instance, which implements all specializations of this node.
         */
        public static SimpleTypeCachedState.NullableToNative getUncached() {
            return NullableToNativeFactory.NullableToNativeNodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
        static final class NullableToNativeNodeGen extends SimpleTypeCachedState.NullableToNative implements GenerateAOT.Provider {

            /**
             * A single uncached instance is shared by every caller of getUncached and
             * getUncachedInstance.
             */
            private static final NullableToNativeFactory.NullableToNativeNodeGen.Uncached UNCACHED = new NullableToNativeFactory.NullableToNativeNodeGen.Uncached();

            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            @Node.Child private NullableToNativeFactory.NullableToNativeNodeGen.Null0Data null0_cache;
            @Node.Child private NullableToNativeFactory.NullableToNativeNodeGen.Object0Data object0_cache;

            private NullableToNativeNodeGen() {
            }

            @Override
            @ExplodeLoop
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                // The volatile state is read once into a local, so every guard below tests the
                // same snapshot even if another thread specializes meanwhile.
                int state_0 = state_0_;
                // A node prepared ahead of time carries only the 0x1 bit until it first runs in
                // the interpreter. That first run goes through executeAndSpecialize, which clears
                // the prepared state and specializes on real values. Compiled code skips this
                // check, so it keeps the prepared state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1 /* is-active AOT */) != 0) {
                    return executeAndSpecialize(type, value);
                }
                // State bits: 0x1 marks ahead-of-time preparation, 0x2 the cached null list, 0x4
                // the uncached null path, 0x8 the cached object list and 0x10 the uncached object
                // path. 0x1e covers the four specialization bits.
                if ((state_0 & 0x1e) != 0 /* is-active null(InteropLibrary, InteropLibrary) || null(InteropLibrary, InteropLibrary) || object(InteropLibrary, InteropLibrary) || object(InteropLibrary, InteropLibrary) */) {
                    if ((state_0 & 0x2) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                        Null0Data s0_ = null0_cache;
                        while (s0_ != null) {
                            if ((s0_.interop_.accepts(value)) && (s0_.interop_.isNull(value))) {
                                return doNull(type, value, s0_.interop_);
                            }
                            s0_ = s0_.next_;
                        }
                    }
                    if ((state_0 & 0x4) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                        // The current node is set as the encapsulating node for the uncached
                        // library call. It is restored in finally even if isNull throws, so outer
                        // callers see their own node again.
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary null1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                            if ((null1_interop__.isNull(value))) {
                                return null1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    if ((state_0 & 0x8) != 0 /* is-active object(InteropLibrary, InteropLibrary) */) {
                        Object0Data s2_ = object0_cache;
                        while (s2_ != null) {
                            if ((s2_.interop_.accepts(value)) && (!s2_.interop_.isNull(value))) {
                                return doObject(type, value, s2_.interop_);
                            }
                            s2_ = s2_.next_;
                        }
                    }
                    if ((state_0 & 0x10) != 0 /* is-active object(InteropLibrary, InteropLibrary) */) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary object1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                            if ((!object1_interop__.isNull(value))) {
                                return object1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                }
                // No active specialization accepted the value. Compiled code is invalidated so it
                // can be recompiled after the state changes.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * The uncached library call is kept behind a boundary so it is not inlined into
             * compiled code. The state_0 parameter is passed but not read.
             */
            @CompilerDirectives.TruffleBoundary
            private Object null1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary null1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doNull(type, value, null1_interop__);
            }

            @CompilerDirectives.TruffleBoundary
            private Object object1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary object1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                return doObject(type, value, object1_interop__);
            }

            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // The prepared state is cleared under the lock before the state is read.
                    // Without that, the 0x1 bit would keep sending every interpreted call back
                    // here.
                    if ((state_0_ & 0x1) != 0) {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    {
                        if ((exclude & 0x1) == 0 /* is-not-excluded null(InteropLibrary, InteropLibrary) */) {
                            int count0_ = 0;
                            Null0Data s0_ = null0_cache;
                            if ((state_0 & 0x2) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                                while (s0_ != null) {
                                    if ((s0_.interop_.accepts(value)) && (s0_.interop_.isNull(value))) {
                                        break;
                                    }
                                    s0_ = s0_.next_;
                                    count0_++;
                                }
                            }
                            if (s0_ == null) {
                                {
                                    InteropLibrary interop__ = super.insert((InteropLibrary) INTEROP_LIBRARY_.create(value));
                                    // The cached null list holds at most 3 entries, one per
                                    // receiver the library accepts. A value that matches none of
                                    // the 3 falls through to the uncached null1 path below.
                                    if ((interop__.isNull(value)) && count0_ < (3)) {
                                        s0_ = super.insert(new Null0Data(null0_cache));
                                        s0_.interop_ = s0_.insertAccessor((interop__));
                                        // The fence makes the entry's interop_ field visible
                                        // before the entry is published through null0_cache. The
                                        // fast path walks this list without taking the lock, so it
                                        // must never see an entry whose library is unset.
                                        VarHandle.storeStoreFence();
                                        null0_cache = s0_;
                                        state_0 = state_0 | 0x2 /* add-active null(InteropLibrary, InteropLibrary) */;

                                        state_0_ = state_0;
                                    }
                                }
                            }
                            if (s0_ != null) {
                                // The lock is released before the specialization body runs, so
                                // doNull does not run while holding it. hasLock stops the finally
                                // block from unlocking a second time.
                                lock.unlock();
                                hasLock = false;
                                return doNull(type, value, s0_.interop_);
                            }
                        }
                        {
                            InteropLibrary null1_interop__ = null;
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                null1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                if ((null1_interop__.isNull(value))) {
                                    // Once the uncached null path is active, the cached null
                                    // specialization is excluded for good. Its list is dropped and
                                    // its bit is cleared, so later calls never build or walk that
                                    // list again.
                                    this.exclude_ = exclude | 0x1 /* exclude null(InteropLibrary, InteropLibrary) */;
                                    this.null0_cache = null;
                                    state_0 = state_0 & 0xfffffffd /* remove-active null(InteropLibrary, InteropLibrary) */;
                                    state_0 = state_0 | 0x4 /* add-active null(InteropLibrary, InteropLibrary) */;

                                    state_0_ = state_0;
                                    lock.unlock();
                                    hasLock = false;
                                    return doNull(type, value, null1_interop__);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        if ((exclude & 0x2) == 0 /* is-not-excluded object(InteropLibrary, InteropLibrary) */) {
                            int count2_ = 0;
                            Object0Data s2_ = object0_cache;
                            if ((state_0 & 0x8) != 0 /* is-active object(InteropLibrary, InteropLibrary) */) {
                                while (s2_ != null) {
                                    if ((s2_.interop_.accepts(value)) && (!s2_.interop_.isNull(value))) {
                                        break;
                                    }
                                    s2_ = s2_.next_;
                                    count2_++;
                                }
                            }
                            if (s2_ == null) {
                                {
                                    InteropLibrary interop__1 = super.insert((InteropLibrary) INTEROP_LIBRARY_.create(value));
                                    if ((!interop__1.isNull(value)) && count2_ < (3)) {
                                        s2_ = super.insert(new Object0Data(object0_cache));
                                        s2_.interop_ = s2_.insertAccessor((interop__1));
                                        // Same publication order as the null list: interop_ is
                                        // written before object0_cache is, because execute reads
                                        // the list without the lock.
                                        VarHandle.storeStoreFence();
                                        object0_cache = s2_;
                                        state_0 = state_0 | 0x8 /* add-active object(InteropLibrary, InteropLibrary) */;

                                        state_0_ = state_0;
                                    }
                                }
                            }
                            if (s2_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doObject(type, value, s2_.interop_);
                            }
                        }
                        {
                            InteropLibrary object1_interop__ = null;
                            EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                            Node prev_1 = encapsulating_1.set(this);
                            try {
                                object1_interop__ = (InteropLibrary) INTEROP_LIBRARY_.getUncached();
                                if ((!object1_interop__.isNull(value))) {
                                    // Same replacement as for null. After this, object0 is never
                                    // retried, and every non-null value takes the uncached library
                                    // path behind a boundary.
                                    this.exclude_ = exclude | 0x2 /* exclude object(InteropLibrary, InteropLibrary) */;
                                    this.object0_cache = null;
                                    state_0 = state_0 & 0xfffffff7 /* remove-active object(InteropLibrary, InteropLibrary) */;
                                    state_0 = state_0 | 0x10 /* add-active object(InteropLibrary, InteropLibrary) */;

                                    state_0_ = state_0;
                                    lock.unlock();
                                    hasLock = false;
                                    return doObject(type, value, object1_interop__);
                                }
                            } finally {
                                encapsulating_1.set(prev_1);
                            }
                        }
                    }
                    // Reached only when no guard above matched the value.
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null}, type, value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0x1e) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0x1e & (state_0 & 0x1e) - 1) == 0 /* is-single-active  */) {
                    Null0Data s0_ = null0_cache;
                    Object0Data s2_ = object0_cache;
                    if ((s0_ == null || s0_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // Preparation changes state and inserts children, so an adoptable node must
                // already hold the tree lock.
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0) {
                    return;
                }
                // Only the 0x1 bit is set here, with no specialization bits. Compiled code
                // therefore finds nothing active and takes the invalidate path below.
                state_0 |= 0x1 /* set-aot */;
                state_0_ = state_0;
            }

            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0) {
                    return;
                }
                // Clearing exclude_ as well lets both cached specializations be tried again after
                // preparation.
                state_0_ = 0;
                exclude_ = 0;
            }

            @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
            @SuppressWarnings("javadoc")
            private static final class Null0Data extends Node {

                @Node.Child Null0Data next_;
                @Node.Child InteropLibrary interop_;

                Null0Data(Null0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T n) {
                    return super.insert(n);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
            @SuppressWarnings("javadoc")
            private static final class Object0Data extends Node {

                @Node.Child Object0Data next_;
                @Node.Child InteropLibrary interop_;

                Object0Data(Object0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T n) {
                    return super.insert(n);
                }
            }

            @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.NullableToNative {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    // isNull and its negation split all values, so one of the two branches below
                    // always returns.
                    if ((((InteropLibrary) INTEROP_LIBRARY_.getUncached(value)).isNull(value))) {
                        return doNull(type, value, (InteropLibrary) INTEROP_LIBRARY_.getUncached(value));
                    }
                    if ((!((InteropLibrary) INTEROP_LIBRARY_.getUncached(value)).isNull(value))) {
                        return doObject(type, value, (InteropLibrary) INTEROP_LIBRARY_.getUncached(value));
                    }
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null}, type, value);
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

    @GeneratedBy(SimpleTypeCachedState.PointerFromNative.class)
    @SuppressWarnings({"javadoc", "hiding", "unchecked", "rawtypes"})
    static final class PointerFromNativeFactory implements NodeFactory<SimpleTypeCachedState.PointerFromNative> {

        private static final PointerFromNativeFactory POINTER_FROM_NATIVE_FACTORY_INSTANCE = new PointerFromNativeFactory();

        private PointerFromNativeFactory() {
        }

        @Override
        public Class<SimpleTypeCachedState.PointerFromNative> getNodeClass() {
            return SimpleTypeCachedState.PointerFromNative.class;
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
        public SimpleTypeCachedState.PointerFromNative createNode(Object... bindings) {
            if (bindings.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public SimpleTypeCachedState.PointerFromNative getUncachedInstance() {
            return PointerFromNativeFactory.PointerFromNativeNodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.PointerFromNative> getInstance() {
            return POINTER_FROM_NATIVE_FACTORY_INSTANCE;
        }

        /**
         * Creates the initial, uninitialized version of this specialized node.
         */
        public static SimpleTypeCachedState.PointerFromNative create() {
            return new PointerFromNativeFactory.PointerFromNativeNodeGen();
        }

        /**
         * Gets the shared uncached instance, which implements all specializations of this node.
         */
        public static SimpleTypeCachedState.PointerFromNative getUncached() {
            return PointerFromNativeFactory.PointerFromNativeNodeGen.UNCACHED;
        }

        // State bits: 0x1 marks ahead-of-time preparation, 0x2 null, 0x4 long and 0x8 object. The
        // specializations only add bits and never exclude each other.
        @GeneratedBy(SimpleTypeCachedState.PointerFromNative.class)
        static final class PointerFromNativeNodeGen extends SimpleTypeCachedState.PointerFromNative implements GenerateAOT.Provider {

            private static final PointerFromNativeFactory.PointerFromNativeNodeGen.Uncached UNCACHED = new PointerFromNativeFactory.PointerFromNativeNodeGen.Uncached();

            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @Node.Child private BackendNativePointerLibrary object_library_;
            @CompilerDirectives.CompilationFinal private ConditionProfile object_isPointerProfile_;

            private PointerFromNativeNodeGen() {
            }

            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1 /* is-active AOT */) != 0) {
                    return executeAndSpecialize(type, value);
                }
                if ((state_0 & 0xe) != 0 /* is-active null || long || object */) {
                    // Null is tested before Long, and Long before object, matching the order in
                    // executeAndSpecialize.
                    if ((state_0 & 0x2) != 0 /* is-active null */ && (value == null)) {
                        return doNull(type, value);
                    }
                    if ((state_0 & 0x4) != 0 /* is-active long */ && value instanceof Long) {
                        long value_ = (Long) value;
                        return doLong(type, value_);
                    }
                    if ((state_0 & 0x8) != 0 /* is-active object */ && (value != null)) {
                        return doObject(type, value, object_library_, object_isPointerProfile_);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0x1) != 0) {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    if ((value == null)) {
                        state_0 = state_0 | 0x2 /* add-active null */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doNull(type, value);
                    }
                    if (value instanceof Long) {
                        long value_ = (Long) value;
                        state_0 = state_0 | 0x4 /* add-active long */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doLong(type, value_);
                    }
                    if ((value == null)) {
                        throw new UnsupportedSpecializationException(this, new Node[]{null, null}, type, value);
                    }
                    // The library and the profile are created only when the object specialization
                    // is first activated. They stay null until then.
                    this.object_library_ = super.insert((BackendNativePointerLibrary) BACKEND_NATIVE_POINTER_LIBRARY_.createDispatched(1));
                    this.object_isPointerProfile_ = ConditionProfile.createBinaryProfile();
                    state_0 = state_0 | 0x8 /* add-active object */;
                    state_0_ = state_0;
                    lock.unlock();
                    hasLock = false;
                    return doObject(type, value, object_library_, object_isPointerProfile_);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0xe) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0xe & (state_0 & 0xe) - 1) == 0 /* is-single-active  */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0) {
                    return;
                }
                // Preparation activates every specialization at once, null, long and object, so
                // compiled code can handle any value without deoptimizing. That requires the
                // object library and profile to exist here.
                this.object_library_ = super.insert((BackendNativePointerLibrary) BACKEND_NATIVE_POINTER_LIBRARY_.createDispatched(1));
                this.object_isPointerProfile_ = ConditionProfile.createBinaryProfile();
                // The profile is disabled so compiled code does not rely on a branch history
                // collected before real values arrive.
                this.object_isPointerProfile_.disable();
                // The nested library is prepared too, and the assertion checks that this does not
                // recurse past depth 1.
                if (this.object_library_ instanceof GenerateAOT.Provider) {
                    assert NodeUtil.assertRecursion(this.object_library_, 1);
                    ((GenerateAOT.Provider) this.object_library_).prepareForAOT(language, root);
                }
                // 0xf sets the preparation bit plus null (0x2), long (0x4) and object (0x8).
                state_0 |= 0xf /* set-aot and add-active null, long, object */;
                state_0_ = state_0;
            }

            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0) {
                    return;
                }
                if ((state_0 & 0x8) != 0 /* is-active object */) {
                    // The profile is reset only when the object bit is set, because only then has
                    // the profile been created.
                    this.object_isPointerProfile_.reset();
                }
                state_0_ = 0;
                // Clearing the library makes a later object specialization create a fresh one in
                // executeAndSpecialize.
                this.object_library_ = null;
            }

            @GeneratedBy(SimpleTypeCachedState.PointerFromNative.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.PointerFromNative {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if ((value == null)) {
                        return doNull(type, value);
                    }
                    if (value instanceof Long) {
                        long value_ = (Long) value;
                        return doLong(type, value_);
                    }
                    if ((value != null)) {
                        // The uncached pointer library is fetched without a receiver, and the
                        // uncached condition profile does no profiling.
                        return doObject(type, value, (BackendNativePointerLibrary) BACKEND_NATIVE_POINTER_LIBRARY_.getUncached(), ConditionProfile.getUncached());
                    }
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null}, type, value);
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
