/*
 * Creates the nodes that convert one value for an NFIType, one factory per conversion kind, each
 * able to make a fresh cached node or return one shared uncached node. A cached node keeps a
 * volatile state_0_ bit set of active cases and, in most kinds, an exclude_ bit set of cases that
 * may not be activated again. Its execute method tests the active cases in a fixed order and, when
 * none applies, leaves compiled code and calls executeAndSpecialize, which picks the first
 * applicable case under the node lock, records it, and releases the lock before running the
 * conversion. Most cases that cache libraries keep them in linked lists of at most three entries,
 * and a value beyond that switches the case to its uncached library form, which drops the list.
 * Bit 0 of state_0_ marks a node prepared for AOT by prepareForAOT; the first interpreted execute
 * then goes through executeAndSpecialize, whose resetAOT_ call clears that preset state.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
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
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.nfi.SimpleTypeCachedState.Injected;
import com.oracle.truffle.nfi.SimpleTypeCachedState.NopConvert;
import com.oracle.truffle.nfi.SimpleTypeCachedState.Nothing;
import com.oracle.truffle.nfi.api.SerializableLibrary;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Declares only static members and nested factory classes, so nothing here needs an instance; the
 * three library factories below are shared by every node kind in it.
 */
@GeneratedBy(SimpleTypeCachedState.class)
@SuppressWarnings("javadoc")
final class SimpleTypeCachedStateFactory {

    /**
     * Resolved once for the whole class. create(value) yields a library made for the receiver kind
     * of one value, which the cached lists keep; getUncached() and getUncached(value) yield
     * generic forms for the uncached cases, the boundary helpers and every Uncached node.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    /**
     * Used only by the pointer-from-native nodes: a dispatched library with limit one for the
     * cached object case, and the uncached form inside the Uncached node.
     */
    private static final LibraryFactory<BackendNativePointerLibrary> BACKEND_NATIVE_POINTER_LIBRARY_ = LibraryFactory.resolve(BackendNativePointerLibrary.class);
    /**
     * Used only by the ToFP80 nodes, for their cached and uncached serializable cases and for the
     * dispatched entry that their prepareForAOT adds.
     */
    private static final LibraryFactory<SerializableLibrary> SERIALIZABLE_LIBRARY_ = LibraryFactory.resolve(SerializableLibrary.class);

    /**
     * Gives the singleton of each of the thirteen factories in a fixed order. Arrays.asList wraps
     * a new array on every call, so callers get a fixed-size list that cannot grow or shrink.
     */
    public static List<NodeFactory<? extends ConvertTypeNode>> getFactories() {
        return Arrays.asList(NopConvertFactory.getInstance(), NothingFactory.getInstance(), InjectedFactory.getInstance(), NullableToNativeFactory.getInstance(), PointerFromNativeFactory.getInstance(), ToInt8Factory.getInstance(), ToInt16Factory.getInstance(), ToInt32Factory.getInstance(), ToInt64Factory.getInstance(), ToFloatFactory.getInstance(), ToDoubleFactory.getInstance(), ToFP80Factory.getInstance(), FromFP80Factory.getInstance());
    }

    /**
     * Factory for a conversion with one unguarded case, so its cached node carries no state word,
     * no cache and no lock use.
     */
    @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
    static final class NopConvertFactory implements NodeFactory<NopConvert> {

        /**
         * Sole instance; the constructor is private, so getInstance and getFactories hand out this
         * object.
         */
        private static final NopConvertFactory NOP_CONVERT_FACTORY_INSTANCE = new NopConvertFactory();

        private NopConvertFactory() {
        }

        /**
         * The node has no constructor parameters, so only an empty argument array is valid; any
         * other length throws IllegalArgumentException instead of building a node.
         */
        @Override
        public NopConvert createNode(java.lang.Object... arguments) {
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        /**
         * Gives the shared unadoptable node, the same object getUncached returns.
         */
        @Override
        public NopConvert getUncachedInstance() {
            return NopConvertNodeGen.UNCACHED;
        }

        public Class<NopConvert> getNodeClass() {
            return NopConvert.class;
        }

        /**
         * Two entries, one for each value execute receives: the NFIType and the value to convert.
         */
        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        /**
         * A single empty parameter list, which is the one form createNode accepts.
         */
        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<NopConvert> getInstance() {
            return NOP_CONVERT_FACTORY_INSTANCE;
        }

        /**
         * Cached form: with a single case and no guard there is nothing to record, so execute
         * calls doConvert directly and never respecializes.
         */
        @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
        static final class NopConvertNodeGen extends NopConvert implements GenerateAOT.Provider {

            /**
             * Built once when the class initializes and shared by all callers of getUncached and
             * getUncachedInstance.
             */
            private static final Uncached UNCACHED = new Uncached();

            private NopConvertNodeGen() {
            }

            /**
             * No guard to test and no slow path; an UnsupportedTypeException from doConvert passes
             * straight to the caller.
             */
            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            /**
             * Returns MONOMORPHIC from creation on, since the only case is in use from the first
             * call.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            /**
             * Has no state to preset; it only asserts that an adoptable node is prepared while the
             * current thread holds the AST lock.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
            @DenyReplace
            private static final class Uncached extends NopConvert {

                /**
                 * The Truffle boundary keeps the conversion out of compiled callers, which make a
                 * real call instead of inlining it.
                 */
                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
                }

                /**
                 * MEGAMORPHIC marks the form that takes any input without specializing.
                 */
                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                /**
                 * Not adoptable, so it is never given a parent and can be shared.
                 */
                @Override
                public boolean isAdoptable() {
                    return false;
                }

            }
        }

        /**
         * Each call gives a new node, which the caller has to adopt into its own tree.
         */
        public static NopConvert create() {
            return new NopConvertNodeGen();
        }

        /**
         * Same object as getUncachedInstance; callers use it without adopting it.
         */
        public static NopConvert getUncached() {
            return NopConvertNodeGen.UNCACHED;
        }
    }

    /**
     * Factory for the Nothing conversion, shaped like NopConvertFactory: one unguarded case and a
     * stateless cached node.
     */
    @GeneratedBy(SimpleTypeCachedState.Nothing.class)
    static final class NothingFactory implements NodeFactory<Nothing> {

        /**
         * Sole instance, reached through getInstance.
         */
        private static final NothingFactory NOTHING_FACTORY_INSTANCE = new NothingFactory();

        private NothingFactory() {
        }

        /**
         * Any non-empty argument array is rejected with IllegalArgumentException.
         */
        @Override
        public Nothing createNode(java.lang.Object... arguments) {
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public Nothing getUncachedInstance() {
            return NothingNodeGen.UNCACHED;
        }

        public Class<Nothing> getNodeClass() {
            return Nothing.class;
        }

        /**
         * One entry per execute argument, the type and the value.
         */
        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<Nothing> getInstance() {
            return NOTHING_FACTORY_INSTANCE;
        }

        /**
         * Stateless cached node: every call forwards to doConvert, so no path leaves compiled
         * code.
         */
        @GeneratedBy(SimpleTypeCachedState.Nothing.class)
        static final class NothingNodeGen extends Nothing implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            private NothingNodeGen() {
            }

            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            /**
             * Constant MONOMORPHIC, because the single case is active as soon as the node exists.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            /**
             * Only the lock assertion runs; there is nothing to preset for AOT.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            /**
             * Shared, non-replaceable form used outside any adopted tree.
             */
            @GeneratedBy(SimpleTypeCachedState.Nothing.class)
            @DenyReplace
            private static final class Uncached extends Nothing {

                /**
                 * Kept behind a boundary so compiled callers do not inline the conversion.
                 */
                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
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

        /**
         * Returns a new unadopted node on each call.
         */
        public static Nothing create() {
            return new NothingNodeGen();
        }

        public static Nothing getUncached() {
            return NothingNodeGen.UNCACHED;
        }
    }

    /**
     * Factory for the Injected conversion, again one unguarded case with a stateless cached node.
     */
    @GeneratedBy(SimpleTypeCachedState.Injected.class)
    static final class InjectedFactory implements NodeFactory<Injected> {

        private static final InjectedFactory INJECTED_FACTORY_INSTANCE = new InjectedFactory();

        private InjectedFactory() {
        }

        /**
         * Only the empty argument form creates a node; other lengths throw
         * IllegalArgumentException.
         */
        @Override
        public Injected createNode(java.lang.Object... arguments) {
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public Injected getUncachedInstance() {
            return InjectedNodeGen.UNCACHED;
        }

        public Class<Injected> getNodeClass() {
            return Injected.class;
        }

        /**
         * Two entries, matching the type and value passed to execute.
         */
        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<Injected> getInstance() {
            return INJECTED_FACTORY_INSTANCE;
        }

        /**
         * Cached form with no fields of its own: execute forwards to doConvert on every call.
         */
        @GeneratedBy(SimpleTypeCachedState.Injected.class)
        static final class InjectedNodeGen extends Injected implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            private InjectedNodeGen() {
            }

            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            /**
             * Nothing to prepare; the assertion checks the AST lock for adoptable nodes.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            /**
             * Shared, non-replaceable form; isAdoptable returning false keeps it out of any tree.
             */
            @GeneratedBy(SimpleTypeCachedState.Injected.class)
            @DenyReplace
            private static final class Uncached extends Injected {

                /**
                 * The boundary stops compilation from inlining doConvert into callers.
                 */
                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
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

        /**
         * New node per call, for the caller to adopt.
         */
        public static Injected create() {
            return new InjectedNodeGen();
        }

        public static Injected getUncached() {
            return InjectedNodeGen.UNCACHED;
        }
    }

    /**
     * Factory for the conversion that sends interop null values to doNull and every other value to
     * doObject, each through a cached or an uncached interop library.
     */
    @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
    @SuppressWarnings({"javadoc", "hiding", "unchecked", "rawtypes"})
    static final class NullableToNativeFactory implements NodeFactory<SimpleTypeCachedState.NullableToNative> {

        private NullableToNativeFactory() {
        }

        @Override
        public Class<SimpleTypeCachedState.NullableToNative> getNodeClass() {
            return SimpleTypeCachedState.NullableToNative.class;
        }

        // Two entries, for the type and the value that execute receives.
        @Override
        public java.util.List<java.lang.Class<? extends com.oracle.truffle.api.nodes.Node>> getExecutionSignature() {
            return java.util.Arrays.asList(com.oracle.truffle.api.nodes.Node.class, com.oracle.truffle.api.nodes.Node.class);
        }

        @Override
        public java.util.List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return java.util.Arrays.asList(java.util.Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.NullableToNative createNode(Object... arguments) {
            // Neither node takes creation arguments, so any non-empty arguments array is rejected.
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        // Gives the shared uncached node, which needs no adoption.
        @Override
        public SimpleTypeCachedState.NullableToNative getUncachedInstance() {
            return NullableToNativeFactory.NullableToNativeNodeGen.UNCACHED;
        }

        // Sole instance; as a static final field it is set during class initialization, before
        // getInstance can return it, even though it is declared after the methods above.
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

        // Cached form with four cases tried in order: cached null entries, uncached null, cached
        // non-null entries, uncached non-null. state_0_ bits: 0 AOT, 1 (0x2) cached null, 2 (0x4)
        // uncached null, 3 (0x8) cached non-null, 4 (0x10) uncached non-null. exclude_ bit 0
        // retires the cached null list and bit 1 the cached non-null list once their uncached
        // forms take over.
        @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
        static final class NullableToNativeNodeGen extends SimpleTypeCachedState.NullableToNative implements GenerateAOT.Provider {

            /**
             * Shared form returned by both getUncached and getUncachedInstance.
             */
            private static final NullableToNativeFactory.NullableToNativeNodeGen.Uncached UNCACHED = new NullableToNativeFactory.NullableToNativeNodeGen.Uncached();

            /**
             * Volatile, so the lock-free reads in execute see whole updates made under the lock;
             * compilation-final, so compiled code treats the value it read as a constant and
             * enters the slow path through transferToInterpreterAndInvalidate.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Bits of cached cases that executeAndSpecialize may no longer add to; only resetAOT_
             * clears it.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the cached null entries, newest first; each entry holds a library made for
             * one receiver kind, and the list holds at most three.
             */
            @Node.Child private NullableToNativeFactory.NullableToNativeNodeGen.Null0Data null0_cache;
            /**
             * Head of the cached non-null entries, built and limited like null0_cache.
             */
            @Node.Child private NullableToNativeFactory.NullableToNativeNodeGen.Object0Data object0_cache;

            private NullableToNativeNodeGen() {
            }

            /**
             * Lock-free fast path: each active case is tried in order and the first whose guard
             * holds runs. If none does, compiled code is invalidated and the value goes to
             * executeAndSpecialize.
             */
            @Override
            @ExplodeLoop
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                // Reads the volatile state once, so all tests in this call see the same snapshot
                // even if another thread specializes meanwhile.
                int state_0 = state_0_;
                // While the AOT bit is set, interpreted calls go to executeAndSpecialize, whose
                // resetAOT_ call drops the preset state; in compiled code inInterpreter is false,
                // so the test folds away.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1 /* is-active AOT */) != 0) {
                    return executeAndSpecialize(type, value);
                }
                // 0x1e covers bits 1 to 4, the four cases; with none active the value goes
                // straight to specialization.
                if ((state_0 & 0x1e) != 0 /* is-active null(InteropLibrary, InteropLibrary) || null(InteropLibrary, InteropLibrary) || object(InteropLibrary, InteropLibrary) || object(InteropLibrary, InteropLibrary) */) {
                    if ((state_0 & 0x2) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                        Null0Data s0_ = null0_cache;
                        // The loop is unrolled by @ExplodeLoop in compiled code; it stays short
                        // because a list holds at most three entries.
                        while (s0_ != null) {
                            // accepts comes first, because a library made for one receiver kind
                            // may only be asked about values it accepts; a value it rejects moves
                            // on to the next entry.
                            if ((s0_.interop_.accepts(value)) && (s0_.interop_.isNull(value))) {
                                return doNull(type, value, s0_.interop_);
                            }
                            s0_ = s0_.next_;
                        }
                    }
                    if ((state_0 & 0x4) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                        // This node is made the current encapsulating node while the uncached
                        // library runs, so the library call is attributed to it; the finally block
                        // restores the previous node even when the branch returns.
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary null1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if ((null1_interop__.isNull(value))) {
                                // Only the isNull test stays in compiled code; the conversion
                                // itself runs behind the boundary in null1Boundary.
                                return null1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // Cached non-null entries match only values their library accepts and does not
                    // report as null.
                    if ((state_0 & 0x8) != 0 /* is-active object(InteropLibrary, InteropLibrary) */) {
                        Object0Data s2_ = object0_cache;
                        while (s2_ != null) {
                            if ((s2_.interop_.accepts(value)) && (!s2_.interop_.isNull(value))) {
                                return doObject(type, value, s2_.interop_);
                            }
                            s2_ = s2_.next_;
                        }
                    }
                    // The uncached non-null case takes any value the uncached library does not
                    // report as null, without a limit on receiver kinds.
                    if ((state_0 & 0x10) != 0 /* is-active object(InteropLibrary, InteropLibrary) */) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary object1_interop__ = INTEROP_LIBRARY_.getUncached();
                            if ((!object1_interop__.isNull(value))) {
                                return object1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                }
                // No active case matched: compiled code is invalidated before the state changes,
                // and specialization runs in the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Fetches the uncached library again inside the boundary and runs doNull with it.
             */
            @CompilerDirectives.TruffleBoundary
            private Object null1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary null1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNull(type, value, null1_interop__);
            }

            /**
             * Counterpart of null1Boundary for the non-null case, running doObject with the
             * uncached library.
             */
            @CompilerDirectives.TruffleBoundary
            private Object object1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary object1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doObject(type, value, object1_interop__);
            }

            /**
             * Picks the first case that fits the value, records it while holding the node lock,
             * and runs the conversion after unlocking. Order: reuse or add a cached null entry,
             * switch to uncached null, reuse or add a cached non-null entry, switch to uncached
             * non-null; otherwise it throws UnsupportedSpecializationException.
             */
            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                // hasLock tracks whether this thread still holds the lock, because each successful
                // branch unlocks before its conversion runs and the finally block must not unlock
                // a second time.
                boolean hasLock = true;
                lock.lock();
                try {
                    // A node still marked for AOT has its preset state cleared first, so
                    // specialization starts from zero masks.
                    if ((state_0_ & 0x1) != 0) {
                        this.resetAOT_();
                    }
                    // Local copies of both masks are updated as cases change and written back to
                    // the fields before each unlock.
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    {
                        // The cached null list is consulted only while exclude bit 0 is clear.
                        if ((exclude & 0x1) == 0 /* is-not-excluded null(InteropLibrary, InteropLibrary) */) {
                            // count0_ counts the entries walked without a match, which limits how
                            // many more may be added.
                            int count0_ = 0;
                            Null0Data s0_ = null0_cache;
                            // The list is walked only while bit 1 marks the cached null case
                            // active.
                            if ((state_0 & 0x2) != 0 /* is-active null(InteropLibrary, InteropLibrary) */) {
                                while (s0_ != null) {
                                    if ((s0_.interop_.accepts(value)) && (s0_.interop_.isNull(value))) {
                                        break;
                                    }
                                    s0_ = s0_.next_;
                                    count0_++;
                                }
                            }
                            // No entry matched: a library is made for this value and inserted as a
                            // child of the node before its answer is used.
                            if (s0_ == null) {
                                {
                                    InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(value));
                                    // A new entry is added only for a null value when fewer than
                                    // three entries exist. With two entries that both reject the
                                    // value, count0_ is 2 and a third is added; a fourth receiver
                                    // kind finds count0_ at 3, adds nothing and moves on to the
                                    // uncached null case.
                                    if ((interop__.isNull(value)) && count0_ < (3)) {
                                        // The new entry points to the old head, so the list grows
                                        // at the front and the newest receiver kind is tried
                                        // first.
                                        s0_ = super.insert(new Null0Data(null0_cache));
                                        // insertAccessor adopts the library as a child of the
                                        // entry rather than of this node.
                                        s0_.interop_ = s0_.insertAccessor((interop__));
                                        // The fence makes the entry's library visible to other
                                        // threads before the entry is published as the head,
                                        // because execute walks the list without the lock.
                                        VarHandle.storeStoreFence();
                                        null0_cache = s0_;
                                        state_0 = state_0 | 0x2 /* add-active null(InteropLibrary, InteropLibrary) */;

                                        // The state is written after the list head, so a reader
                                        // that sees bit 1 through the volatile read also finds the
                                        // entry.
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            // A found or new entry runs doNull after the lock is released, so the
                            // conversion and any exception it throws happen outside the lock.
                            if (s0_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return doNull(type, value, s0_.interop_);
                            }
                        }
                        {
                            // Reached when the cached null case is excluded, full, or did not
                            // apply; the uncached library decides whether the value is null.
                            InteropLibrary null1_interop__ = null;
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            // The encapsulating node is set to this node for the uncached call and
                            // restored in finally, even when a return leaves the block.
                            Node prev_ = encapsulating_.set(this);
                            try {
                                null1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if ((null1_interop__.isNull(value))) {
                                    // From here on nulls use the uncached library: exclude bit 0
                                    // stops new cached entries, the list is dropped, bit 1 is
                                    // cleared with 0xfffffffd and bit 2 (0x4) set. From state 0x2
                                    // the result is 0x4.
                                    this.exclude_ = exclude | 0x1 /* exclude null(InteropLibrary, InteropLibrary) */;
                                    this.null0_cache = null;
                                    state_0 = state_0 & 0xfffffffd /* remove-active null(InteropLibrary, InteropLibrary) */;
                                    state_0 = state_0 | 0x4 /* add-active null(InteropLibrary, InteropLibrary) */;

                                    state_0_ = state_0;
                                    lock.unlock();
                                    hasLock = false;
                                    // The lock is released before doNull runs.
                                    return doNull(type, value, null1_interop__);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // The non-null cases mirror the null ones, using exclude bit 1 and state
                        // bits 3 and 4.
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
                                    InteropLibrary interop__1 = super.insert(INTEROP_LIBRARY_.create(value));
                                    // An entry is added only when the library says the value is
                                    // not null and fewer than three entries exist; otherwise the
                                    // search moves on to the uncached non-null case.
                                    if ((!interop__1.isNull(value)) && count2_ < (3)) {
                                        s2_ = super.insert(new Object0Data(object0_cache));
                                        s2_.interop_ = s2_.insertAccessor((interop__1));
                                        VarHandle.storeStoreFence();
                                        object0_cache = s2_;
                                        state_0 = state_0 | 0x8 /* add-active object(InteropLibrary, InteropLibrary) */;

                                        state_0_ = state_0;
                                    }
                                }
                            }
                            // A found or new entry runs doObject after unlocking.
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
                                object1_interop__ = INTEROP_LIBRARY_.getUncached();
                                // A non-null value here switches non-null handling to the uncached
                                // library: exclude bit 1 is set, the list is dropped, bit 3
                                // cleared with 0xfffffff7 and bit 4 (0x10) set. From 0xa the state
                                // becomes 0x12.
                                if ((!object1_interop__.isNull(value))) {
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
                    // Reached only if no case returned; the exception names this node and carries
                    // both arguments, with null in place of the two child nodes.
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null}, type, value);
                } finally {
                    // Unlocks only if no branch already did, so a throw while the lock is held
                    // never leaves it locked.
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * No bit in 0x1e gives UNINITIALIZED; exactly one bit, with neither list longer than
             * one entry, gives MONOMORPHIC; otherwise POLYMORPHIC. The single-bit test uses x & (x
             * - 1), which clears the lowest set bit: state 0x2 gives 0x2 & 0x1 = 0, while 0xa
             * gives 0xa & 0x9 = 0x8.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0x1e) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0x1e & (state_0 & 0x1e) - 1) == 0 /* is-single-active  */) {
                    // With one case bit set, a list of two or three entries still makes the node
                    // POLYMORPHIC.
                    Null0Data s0_ = null0_cache;
                    Object0Data s2_ = object0_cache;
                    if ((s0_ == null || s0_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Marks the node as prepared for AOT by setting bit 0 only. No case is preset, so
             * compiled code built from this state matches nothing and moves into
             * executeAndSpecialize on its first value; a node already marked is left unchanged.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0) {
                    return;
                }
                state_0 |= 0x1 /* set-aot */;
                state_0_ = state_0;
            }

            /**
             * Called with the lock held; if bit 0 is set it zeroes both masks, so the node
             * specializes as if new. Without bit 0 it changes nothing.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            /**
             * One cached null entry: a library for one receiver kind and a link to the next entry.
             * Cost NONE keeps the entries out of the node's cost report.
             */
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
                    // Node.insert is protected; this lets the enclosing node adopt the library as
                    // a child of this entry.
                    return super.insert(n);
                }
            }

            /**
             * One cached non-null entry, laid out like Null0Data.
             */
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

            /**
             * Shared form: asks the uncached library for this value whether it is null, then runs
             * doNull or doObject with that library. It keeps no state and needs no lock.
             */
            @GeneratedBy(SimpleTypeCachedState.NullableToNative.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.NullableToNative {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if ((INTEROP_LIBRARY_.getUncached(value).isNull(value))) {
                        return doNull(type, value, INTEROP_LIBRARY_.getUncached(value));
                    }
                    if ((!INTEROP_LIBRARY_.getUncached(value).isNull(value))) {
                        return doObject(type, value, INTEROP_LIBRARY_.getUncached(value));
                    }
                    // Reachable only if the two isNull calls give different answers for the same
                    // value; it reports the node and both arguments.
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

    /**
     * Factory for the pointer-from-native conversion, which treats Java null, boxed Long values
     * and all other objects as separate cases.
     */
    @GeneratedBy(SimpleTypeCachedState.PointerFromNative.class)
    @SuppressWarnings({"javadoc", "hiding", "unchecked", "rawtypes"})
    static final class PointerFromNativeFactory implements NodeFactory<SimpleTypeCachedState.PointerFromNative> {

        // Sole instance, returned by getInstance.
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

        // Only the empty argument form creates a node; other lengths throw
        // IllegalArgumentException.
        @Override
        public SimpleTypeCachedState.PointerFromNative createNode(Object... arguments) {
            if (arguments.length == 0) {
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

        // Cached form with three additive cases, tried in this order: null, a boxed Long, any
        // other non-null value. Bits: 0 AOT, 1 (0x2) null, 2 (0x4) long, 3 (0x8) object. It has no
        // exclude mask, and the object case shares one library field and one profile rather than a
        // list.
        @GeneratedBy(SimpleTypeCachedState.PointerFromNative.class)
        static final class PointerFromNativeNodeGen extends SimpleTypeCachedState.PointerFromNative implements GenerateAOT.Provider {

            private static final PointerFromNativeFactory.PointerFromNativeNodeGen.Uncached UNCACHED = new PointerFromNativeFactory.PointerFromNativeNodeGen.Uncached();

            /**
             * Volatile and compilation-final like the other state words; bits 1 to 3 (mask 0xe)
             * are the three cases.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Library for the object case, created with a dispatch limit of one when that case
             * activates or when the node is prepared for AOT.
             */
            @Node.Child private BackendNativePointerLibrary object_library_;
            /**
             * Binary condition profile passed to doObject; created together with object_library_.
             */
            @CompilerDirectives.CompilationFinal private ConditionProfile object_isPointerProfile_;

            private PointerFromNativeNodeGen() {
            }

            /**
             * Tries null, then a boxed Long, then any non-null object. With no active case
             * matching, compiled code is invalidated and the value goes to executeAndSpecialize.
             */
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // In the interpreter a node marked for AOT takes the slow path, which clears the
                // preset state first.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1 /* is-active AOT */) != 0) {
                    return executeAndSpecialize(type, value);
                }
                if ((state_0 & 0xe) != 0 /* is-active null || long || object */) {
                    // Only Java null matches here, not interop null values.
                    if ((state_0 & 0x2) != 0 /* is-active null */ && (value == null)) {
                        return doNull(type, value);
                    }
                    // A boxed Long is unboxed and passed to doLong.
                    if ((state_0 & 0x4) != 0 /* is-active long */ && value instanceof Long) {
                        long value_ = (Long) value;
                        return doLong(type, value_);
                    }
                    // Any other non-null value goes to doObject with the shared library and
                    // profile.
                    if ((state_0 & 0x8) != 0 /* is-active object */ && (value != null)) {
                        return doObject(type, value, object_library_, object_isPointerProfile_);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Activates the first case that fits under the node lock and runs it after unlocking.
             * Cases are only added, never excluded, so a case bit once set stays set until
             * resetAOT_.
             */
            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // A node marked for AOT loses its preset cases and library before
                    // specializing.
                    if ((state_0_ & 0x1) != 0) {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    // A null value sets bit 1 (0x2); a fresh node given null ends with state 0x2.
                    if ((value == null)) {
                        state_0 = state_0 | 0x2 /* add-active null */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doNull(type, value);
                    }
                    // A Long sets bit 2 (0x4); a node that has already seen null becomes 0x6.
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
                    // First object value: the library and profile are created and stored before
                    // bit 3 is written, so a reader that sees bit 3 through the volatile state
                    // also finds them.
                    this.object_library_ = super.insert(BACKEND_NATIVE_POINTER_LIBRARY_.createDispatched(1));
                    this.object_isPointerProfile_ = ConditionProfile.createBinaryProfile();
                    state_0 = state_0 | 0x8 /* add-active object */;
                    state_0_ = state_0;
                    // The lock is released before doObject runs.
                    lock.unlock();
                    hasLock = false;
                    return doObject(type, value, object_library_, object_isPointerProfile_);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * No case bit gives UNINITIALIZED, one bit MONOMORPHIC, several POLYMORPHIC; there are
             * no lists to inspect. State 0x4 is MONOMORPHIC; 0x6 is POLYMORPHIC because 0x6 & 0x5
             * = 0x4.
             */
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

            /**
             * Presets all three cases for AOT: it creates the object library and profile, disables
             * the profile, lets the library prepare itself when it supports AOT, and sets bit 0
             * plus bits 1 to 3. A node already marked returns at once.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0) {
                    return;
                }
                this.object_library_ = super.insert(BACKEND_NATIVE_POINTER_LIBRARY_.createDispatched(1));
                this.object_isPointerProfile_ = ConditionProfile.createBinaryProfile();
                // The profile is disabled while the preset state is in use; resetAOT_ resets it
                // before normal specialization.
                this.object_isPointerProfile_.disable();
                // Only a library that implements GenerateAOT.Provider is asked to prepare, with
                // the same language and root.
                if (this.object_library_ instanceof GenerateAOT.Provider) {
                    assert NodeUtil.assertRecursion(this.object_library_, 1);
                    ((GenerateAOT.Provider) this.object_library_).prepareForAOT(language, root);
                }
                // 0xf = 0x1 | 0x2 | 0x4 | 0x8: the AOT mark and all three cases.
                state_0 |= 0xf /* set-aot and add-active null, long, object */;
                state_0_ = state_0;
            }

            /**
             * Undoes prepareForAOT under the lock: resets the profile if the object case is
             * active, zeroes the state and drops the library, so the object case rebuilds both
             * when a non-null value next arrives.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0) {
                    return;
                }
                if ((state_0 & 0x8) != 0 /* is-active object */) {
                    this.object_isPointerProfile_.reset();
                }
                state_0_ = 0;
                this.object_library_ = null;
            }

            /**
             * Shared form with the same case order, using the uncached native pointer library and
             * the uncached condition profile; it needs no lock.
             */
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
                        return doObject(type, value, BACKEND_NATIVE_POINTER_LIBRARY_.getUncached(), ConditionProfile.getUncached());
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

    /**
     * Factory for the conversion to a byte; its nodes accept boxed bytes, characters, interop
     * values that fit in a byte, numbers and booleans, and send anything else to doFail.
     */
    @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
    static final class ToInt8Factory implements NodeFactory<SimpleTypeCachedState.ToInt8> {

        /**
         * Sole instance.
         */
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

        /**
         * One empty parameter list, the only form createNode accepts.
         */
        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(//
                            Arrays.<Class<?>> asList());
        }

        /**
         * Creates a node only for an empty argument array; any other length throws
         * IllegalArgumentException.
         */
        @Override
        public SimpleTypeCachedState.ToInt8 createNode(Object... arguments) {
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

        /**
         * Cached form. state_0_ bits: 0 AOT, 1 doPrimitive for a boxed Byte, 2 doChar, 3 doByte
         * entries, 4 cached doNumber, 5 uncached doNumber, 6 cached doBoolean, 7 uncached
         * doBoolean, 8 doFail. exclude_ bits: 0 doPrimitive, 1 doByte, 2 cached doNumber, 3 cached
         * doBoolean. Each broader number case excludes the narrower ones before it, so at most one
         * of bits 1, 3, 4 and 5 is set at a time.
         */
        @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
        static final class ToInt8NodeGen extends SimpleTypeCachedState.ToInt8 implements GenerateAOT.Provider {

            /**
             * Shared form returned by getUncached and getUncachedInstance.
             */
            private static final Uncached UNCACHED = new Uncached();

            /**
             * Case bits read without the lock by execute and written under it; volatile for
             * visibility, compilation-final so compiled code can fold each test.
             */
            @CompilationFinal private volatile int state_0_;
            /**
             * Bits 0 to 3 stop doPrimitive, doByte, cached doNumber and cached doBoolean from
             * being activated again.
             */
            @CompilationFinal private volatile int exclude_;
            /**
             * Head of the doByte entries, newest first, at most three; each holds a library made
             * for one receiver kind.
             */
            @Child private ByteData byte_cache;
            /**
             * Head of the cached doNumber entries, each with its own library and branch profile.
             */
            @Child private Number0Data number0_cache;
            /**
             * Branch profile that the uncached doNumber case passes to doNumber; created when that
             * case activates.
             */
            @CompilationFinal private BranchProfile number1_exception_;
            /**
             * Head of the cached doBoolean entries, each with its own library and branch profile.
             */
            @Child private Boolean0Data boolean0_cache;
            /**
             * Branch profile for the uncached doBoolean case, created when it activates.
             */
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt8NodeGen() {
            }

            /**
             * Fast path in case order: boxed Byte, Character, doByte entries, cached and uncached
             * doNumber, cached and uncached doBoolean, then doFail behind fallbackGuard_. A value
             * that no active case takes invalidates compiled code and goes to
             * executeAndSpecialize.
             */
            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                // One volatile read gives every test below the same snapshot.
                int state_0 = state_0_;
                if (CompilerDirectives.inInterpreter() && (state_0 & 0x1) != 0 /* is-active AOT */) {
                    // AOT prepared specialization
                    return executeAndSpecialize(type, value);
                }
                // 0x1fe covers bits 1 to 8, every case; zero means nothing is active yet.
                if ((state_0 & 0x1fe) != 0 /* is-active any specialization */) {
                    // A boxed Byte is unboxed for doPrimitive while bit 1 is set.
                    if ((state_0 & 0x2) != 0 /* is-active doPrimitive */ && value instanceof Byte) {
                        byte value_ = (byte) value;
                        return doPrimitive(type, value_);
                    }
                    // A Character is unboxed for doChar while bit 2 is set.
                    if ((state_0 & 0x4) != 0 /* is-active doChar */ && value instanceof Character) {
                        char value_ = (char) value;
                        return doChar(type, value_);
                    }
                    // 0x1f8 covers bits 3 to 8, the cases that test through a library or the
                    // fallback guard.
                    if ((state_0 & 0x1f8) != 0 /* is-active doByte, doNumber, doBoolean or doFail */) {
                        if ((state_0 & 0x8) != 0 /* is-active doByte */) {
                            ByteData s3_ = byte_cache;
                            while (s3_ != null) {
                                // An entry applies only if its library accepts the value and says
                                // it fits in a byte.
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.fitsInByte(value))) {
                                    // If doByte throws UnsupportedMessageException, the byte case
                                    // is disabled under the lock: exclude bit 1 (0x2) is set,
                                    // state bit 3 (0x8) cleared with 0xfffffff7 and the list
                                    // dropped. The value is then specialized again and goes on to
                                    // the cases after doByte.
                                    try {
                                        return doByte(type, value, s3_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        // The failure is handled in the interpreter and compiled
                                        // code is invalidated, since the state is about to change.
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
                        // Each cached number entry applies when its library accepts the value and
                        // reports a number; the entry's own profile goes with it.
                        if ((state_0 & 0x10) != 0 /* is-active cached doNumber */) {
                            Number0Data s6_ = number0_cache;
                            while (s6_ != null) {
                                if ((s6_.interop_.accepts(value)) && (s6_.interop_.isNumber(value))) {
                                    return doNumber(type, value, s6_.interop_, s6_.exception_);
                                }
                                s6_ = s6_.next_;
                            }
                        }
                        // The uncached number case takes any interop number; the conversion runs
                        // behind number1Boundary.
                        if ((state_0 & 0x20) != 0 /* is-active uncached doNumber */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            // This node is made the encapsulating node while the uncached library
                            // runs, and the previous one is restored in finally.
                            Node encapsulatingNode_ = encapsulating_.set(this);
                            try {
                                InteropLibrary numberUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                                if (numberUncachedInterop.isNumber(value)) {
                                    return number1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(encapsulatingNode_);
                            }
                        }
                        // Cached boolean entries apply when their library accepts the value and
                        // reports a boolean.
                        if ((state_0 & 0x40) != 0 /* is-active cached doBoolean */) {
                            Boolean0Data s9_ = boolean0_cache;
                            while (s9_ != null) {
                                if ((s9_.interop_.accepts(value)) && (s9_.interop_.isBoolean(value))) {
                                    return doBoolean(type, value, s9_.interop_, s9_.exception_);
                                }
                                s9_ = s9_.next_;
                            }
                        }
                        // The uncached boolean case takes any interop boolean, running the
                        // conversion behind boolean1Boundary.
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
                        // doFail runs only while bit 8 is set and fallbackGuard_ confirms that no
                        // inactive case would take the value.
                        if ((state_0 & 0x100) != 0 /* is-active doFail */ && fallbackGuard_(state_0, type, value)) {
                            return doFail(type, value);
                        }
                    }
                }
                // Nothing active took the value: compiled code is invalidated and the value is
                // specialized in the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Behind the boundary, fetches the uncached library again and passes the node's
             * number1_exception_ profile to doNumber.
             */
            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary numberUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                return doNumber(type, value, numberUncachedInterop, number1_exception_);
            }

            /**
             * Boundary counterpart for booleans, passing boolean1_exception_ to doBoolean.
             */
            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary booleanUncachedInterop = (INTEROP_LIBRARY_.getUncached());
                return doBoolean(type, value, booleanUncachedInterop, boolean1_exception_);
            }

            /**
             * Specializes under the node lock in the same order as execute, records the case,
             * unlocks and runs the conversion. Its return type is byte, so every conversion it
             * calls yields a value assignable to byte, which execute boxes as its Object result.
             */
            private byte executeAndSpecialize(NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // A node still marked for AOT drops its preset cases and exclusions first.
                    if ((state_0_ & 0x1) != 0 /* is-active AOT */) {
                        resetAOT_();
                    }
                    // Local copies of both masks change as cases are added and are written back
                    // before each unlock.
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // A boxed Byte uses doPrimitive unless a doByte entry has excluded it; from a
                    // fresh node the state becomes 0x2.
                    if ((exclude & 0x1) == 0 /* is-not-excluded doPrimitive */ && (value instanceof Byte)) {
                        byte value_ = (byte) value;
                        state_0 = state_0 | 0x2 /* add-active doPrimitive */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, value_);
                    }
                    // Character has no exclude bit, so no activation step removes doChar.
                    if ((value instanceof Character)) {
                        char value_ = (char) value;
                        state_0 = state_0 | 0x4 /* add-active doChar */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doChar(type, value_);
                    }
                    // The doByte list is used only while exclude bit 1 is clear.
                    if ((exclude & 0x2) == 0 /* is-not-excluded doByte */) {
                        // count3_ counts entries walked without a match and caps the list at
                        // three.
                        int count3_ = 0;
                        ByteData s3_ = byte_cache;
                        if ((state_0 & 0x8) != 0 /* is-active doByte */) {
                            while (s3_ != null) {
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.fitsInByte(value))) {
                                    break;
                                }
                                s3_ = s3_.next_;
                                count3_++;
                            }
                        }
                        // No entry matched: a library is made for this value and inserted as a
                        // child of the node.
                        if (s3_ == null) {
                            InteropLibrary interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                            // A value that fits in a byte gets a new entry if fewer than three
                            // exist, and from then on boxed Bytes go through the list too: exclude
                            // bit 0 is set and state bit 1 cleared with 0xfffffffd before bit 3
                            // (0x8) is set. From 0x2 the state becomes 0x8.
                            if ((interop__.fitsInByte(value)) && (count3_ < (3))) {
                                // The new entry points to the old head, so the newest receiver
                                // kind is tried first.
                                s3_ = super.insert(new ByteData(byte_cache));
                                s3_.interop_ = s3_.insertAccessor(interop__);
                                // The fence publishes the entry's library before the entry becomes
                                // the head that execute reads without the lock.
                                VarHandle.storeStoreFence();
                                byte_cache = s3_;
                                exclude_ = exclude = exclude | 0x1 /* exclude doPrimitive */;
                                state_0 = state_0 & 0xfffffffd /* remove-active doPrimitive */;
                                state_0 = state_0 | 0x8 /* add-active doByte */;
                                state_0_ = state_0;
                            }
                        }
                        // The lock is released before doByte runs; if doByte throws
                        // UnsupportedMessageException, the lock is taken again only to disable the
                        // byte case, and the value is then specialized afresh.
                        if (s3_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doByte(type, value, s3_.interop_);
                            } catch (UnsupportedMessageException ex) {
                                CompilerDirectives.transferToInterpreterAndInvalidate();
                                lock.lock();
                                try {
                                    // exclude bit 1 keeps the byte case from being added again;
                                    // bit 3 is cleared with 0xfffffff7 and the list dropped.
                                    exclude_ = exclude_ | 0x2 /* exclude doByte */;
                                    state_0_ = state_0_ & 0xfffffff7 /* remove-active doByte */;
                                    byte_cache = null;
                                } finally {
                                    lock.unlock();
                                }
                                // The recursive call takes the lock again and continues with the
                                // cases after doByte.
                                return executeAndSpecialize(type, value);
                            }
                        }
                    }
                    // Cached number entries are consulted only while exclude bit 2 is clear.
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
                            // A new number entry supersedes the narrower cases: exclude bits 0 and
                            // 1 (0x3) are set, the byte list is dropped, and bits 1 and 3 are
                            // cleared with 0xfffffff5 before bit 4 (0x10) is set. From 0xa the
                            // state becomes 0x10.
                            if ((interop__.isNumber(value)) && (count6_ < (3))) {
                                s6_ = super.insert(new Number0Data(number0_cache));
                                s6_.interop_ = s6_.insertAccessor(interop__);
                                // Each number entry has its own branch profile, passed to doNumber
                                // with the entry's library.
                                s6_.exception_ = (BranchProfile.create());
                                VarHandle.storeStoreFence();
                                number0_cache = s6_;
                                exclude_ = exclude = exclude | 0x3 /* exclude doPrimitive, doByte */;
                                byte_cache = null;
                                state_0 = state_0 & 0xfffffff5 /* remove-active doPrimitive, doByte */;
                                state_0 = state_0 | 0x10 /* add-active cached doNumber */;
                                state_0_ = state_0;
                            }
                        }
                        // A found or new entry runs doNumber after unlocking.
                        if (s6_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, value, s6_.interop_, s6_.exception_);
                        }
                    }
                    // Reached when the cached number case is excluded, full, or did not apply; the
                    // uncached library decides whether the value is a number.
                    InteropLibrary numberUncachedInterop_ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node encapsulatingNode_ = encapsulating_.set(this);
                        try {
                            numberUncachedInterop_ = (INTEROP_LIBRARY_.getUncached());
                            // An interop number here moves all number handling to the uncached
                            // case: exclude bits 0 to 2 (0x7) are set, both lists dropped, bits 1,
                            // 3 and 4 cleared with 0xffffffe5 and bit 5 (0x20) set. From 0x10 the
                            // state becomes 0x20.
                            if (numberUncachedInterop_.isNumber(value)) {
                                // The profile is created once when this case activates and is
                                // reused by number1Boundary.
                                this.number1_exception_ = BranchProfile.create();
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
                    // Cached boolean entries are consulted only while exclude bit 3 is clear.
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
                            // A boolean value gets a new entry if fewer than three exist; adding
                            // it excludes nothing, so number and boolean cases can be active
                            // together.
                            if ((interop__.isBoolean(value)) && (count9_ < (3))) {
                                s9_ = super.insert(new Boolean0Data(boolean0_cache));
                                s9_.interop_ = s9_.insertAccessor(interop__);
                                s9_.exception_ = (BranchProfile.create());
                                VarHandle.storeStoreFence();
                                boolean0_cache = s9_;
                                state_0 = state_0 | 0x40 /* add-active cached doBoolean */;
                                state_0_ = state_0;
                            }
                        }
                        // A found or new entry runs doBoolean after unlocking.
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
                            // A boolean here switches to the uncached boolean case: exclude bit 3
                            // is set, the list dropped, bit 6 cleared with 0xffffffbf and bit 7
                            // (0x80) set.
                            if (booleanUncachedInterop_.isBoolean(value)) {
                                this.boolean1_exception_ = BranchProfile.create();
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
                    // No case fits, so bit 8 (0x100) activates doFail; later values still pass
                    // fallbackGuard_ before it runs.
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

            /**
             * No case bit in 0x1fe gives UNINITIALIZED; a single bit, with no list longer than one
             * entry, gives MONOMORPHIC; anything else POLYMORPHIC. For state 0x20, 0x20 & 0x1f is
             * 0, so one case is active.
             */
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

            /**
             * Presets the cases that need no library and marks the node for AOT; a node already
             * marked is left as is.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0x1) != 0 /* is-active AOT */) {
                    return;
                }
                // 0x107 = 0x100 | 0x4 | 0x2 | 0x1. Compiled code built from it sends an interop
                // number that is not a boxed Byte back to the interpreter, because fallbackGuard_
                // sees the uncached number case inactive.
                state_0_ = state_0 | 0x107 /* active AOT, doPrimitive, doChar, doFail */;
            }

            /**
             * Runs under the lock; if bit 0 is set it zeroes both masks, so the node specializes
             * as if new.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0x1) == 0 /* is-not-active AOT */) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            /**
             * Tells whether doFail may take a value: false when a case not yet active would accept
             * it, so the value respecializes instead. A Character with bit 2 clear, a number with
             * bit 5 clear or a boolean with bit 7 clear gives false; with state 0x100 alone, a
             * boxed Integer gives false because it is an interop number.
             */
            private static boolean fallbackGuard_(int state_0, NFIType type, Object value) {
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
             * One doByte entry: a library for one receiver kind and the link to the next entry;
             * cost NONE keeps it out of the node's cost.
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

            /**
             * One cached doNumber entry, with a compilation-final branch profile next to its
             * library.
             */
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

            /**
             * One cached doBoolean entry, laid out like Number0Data.
             */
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
             * Shared form with no state: Character goes to doChar, an interop number to doNumber,
             * a boolean to doBoolean, anything else to doFail. A boxed Byte is an interop number,
             * so it takes doNumber here.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt8.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt8 {

                @TruffleBoundary
                @Override
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if ((value instanceof Character)) {
                        char value_ = (char) value;
                        return doChar(type, value_);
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

    /**
     * Factory for the conversion to a short: boxed shorts, interop values that fit in a short,
     * numbers and booleans, with doFail for anything else.
     */
    @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
    static final class ToInt16Factory implements NodeFactory<SimpleTypeCachedState.ToInt16> {

        /**
         * Sole instance; getInstance reaches it through the fully qualified name.
         */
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

        /**
         * Only an empty argument array is accepted; other lengths throw IllegalArgumentException.
         */
        @Override
        public SimpleTypeCachedState.ToInt16 createNode(Object... arguments) {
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

        /**
         * Cached form with masks written in decimal. state_0_ bits: 0 AOT, 1 (2) doPrimitive for a
         * boxed Short, 2 (4) short entries, 3 (8) cached number, 4 (16) uncached number, 5 (32)
         * cached boolean, 6 (64) uncached boolean, 7 (128) fallback. exclude_ bits 0 to 3 cover
         * doPrimitive, the short list, cached number and cached boolean.
         */
        @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
        static final class ToInt16NodeGen extends SimpleTypeCachedState.ToInt16 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            /**
             * Read without the lock by execute and written under it; compiled code folds the value
             * it reads.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Excluded cases stay excluded until resetAOT_ zeroes this mask.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the short entries, newest first, at most three.
             */
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData short_cache;
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data number0_cache;
            /**
             * Profile for the uncached number case, created when it activates.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Child private SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data boolean0_cache;
            /**
             * Profile for the uncached boolean case, created when it activates.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt16NodeGen() {
            }

            /**
             * Fast path: boxed Short, short entries, cached and uncached number, cached and
             * uncached boolean, then the guarded fallback. An unmatched value invalidates compiled
             * code and is specialized.
             */
            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state = state_0_;
                // Interpreted calls on a node marked for AOT take the slow path, so the preset
                // state is reset there.
                if ((CompilerDirectives.inInterpreter() /* bailout */) && (state & 1) != 0 /* is-active AOT */) {
                    return executeAndSpecialize(type, value);
                }
                // 254 (0xfe) covers bits 1 to 7, every case.
                if ((state & 254) != 0 /* is-active primitive,short,number,boolean,fallback */) {
                    // A boxed Short is unboxed for doPrimitive.
                    if ((state & 2) != 0 /* is-active primitive */ && value instanceof Short) {
                        short value_ = (short) value;
                        return doPrimitive(type, value_);
                    }
                    // 252 covers bits 2 to 7, every case after doPrimitive.
                    if ((state & 252) != 0 /* is-active short,number,boolean,fallback */) {
                        if ((state & 4) != 0 /* is-active short */) {
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData s0_ = short_cache; s0_ != null; s0_ = s0_.next_) {
                                // An entry applies when its library accepts the value and says it
                                // fits in a short.
                                if ((s0_.interop_.accepts(value)) && (s0_.interop_.fitsInShort(value))) {
                                    // A failing doShort disables the short case under the lock,
                                    // adding 2 to exclude and removing 4 from state, then
                                    // respecializes the value.
                                    try {
                                        return doShort(type, value, s0_.interop_);
                                    } catch (UnsupportedMessageException e) {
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
                                        return executeAndSpecialize(type, value);
                                    }
                                }
                            }
                        }
                        // Cached number entries, each passing its own profile to doNumber.
                        if ((state & 8) != 0 /* is-active number */) {
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data s1_ = number0_cache; s1_ != null; s1_ = s1_.next_) {
                                if ((s1_.interop_.accepts(value)) && (s1_.interop_.isNumber(value))) {
                                    return doNumber(type, value, s1_.interop_, s1_.exception_);
                                }
                            }
                        }
                        // Uncached number case; the conversion runs behind number1Boundary with
                        // this node as encapsulating node.
                        if ((state & 16) != 0 /* is-active uncached number */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                                if ((numberInterop__.isNumber(value))) {
                                    return number1Boundary(state, type, value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // Cached boolean entries, each passing its own profile to doBoolean.
                        if ((state & 32) != 0 /* is-active boolean */) {
                            for (SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data s3_ = boolean0_cache; s3_ != null; s3_ = s3_.next_) {
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.isBoolean(value))) {
                                    return doBoolean(type, value, s3_.interop_, s3_.exception_);
                                }
                            }
                        }
                        // Uncached boolean case, running behind boolean1Boundary.
                        if ((state & 64) != 0 /* is-active uncached boolean */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                                if ((booleanInterop__.isBoolean(value))) {
                                    return boolean1Boundary(state, type, value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // doFail runs only when fallbackGuard_ confirms that no inactive case
                        // would take the value.
                        if ((state & 128) != 0 /* is-active fallback */) {
                            if ((fallbackGuard_(state, type, value))) {
                                return doFail(type, value);
                            }
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Runs doNumber with the uncached library and number1_exception_ outside compiled
             * code.
             */
            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doNumber(type, value, numberInterop__, number1_exception_);
            }

            /**
             * Runs doBoolean with the uncached library and boolean1_exception_ outside compiled
             * code.
             */
            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, value, booleanInterop__, boolean1_exception_);
            }

            /**
             * Specializes under the lock in the order of execute and runs the chosen conversion
             * after unlocking; hasLock stops the finally block from unlocking twice.
             */
            private Object executeAndSpecialize(NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // Preset AOT state is cleared before any case is chosen.
                    if ((state_0_ & 1) != 0 /* is-active AOT */) {
                        resetAOT_();
                    }
                    int state = state_0_;
                    int exclude = exclude_;
                    // A boxed Short takes doPrimitive unless the short list has excluded it; a
                    // fresh node ends with state 2.
                    if (((exclude & 1) == 0 /* is-not-excluded primitive */) && value instanceof Short) {
                        short value_ = (short) value;
                        this.state_0_ = state = state | 2 /* add-active primitive */;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, value_);
                    }
                    // The short list applies only while exclude bit 1 (2) is clear.
                    if ((exclude & 2) == 0 /* is-not-excluded short */) {
                        int count0_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData s0_ = short_cache;
                        // find and update cache
                        if ((state & 4) != 0 /* is-active short */) {
                            while (s0_ != null) {
                                if ((s0_.interop_.accepts(value)) && (s0_.interop_.fitsInShort(value))) {
                                    break;
                                }
                                s0_ = s0_.next_;
                                count0_++;
                            }
                        }
                        if (s0_ == null) {
                            {
                                // No entry matched, so a library is made for this value and
                                // inserted as a child of the node.
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(value));
                                // A value that fits in a short gets an entry while fewer than
                                // three exist; count0_ equal to 3 means the list is full and
                                // nothing is added.
                                if ((interop__.fitsInShort(value)) && count0_ < (3)) {
                                    s0_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.ShortData(short_cache));
                                    s0_.interop_ = s0_.insertAccessor((interop__));
                                    // Publishes the entry's library before the new head becomes
                                    // visible to the lock-free readers in execute.
                                    VarHandle.storeStoreFence();
                                    short_cache = s0_;
                                    // From now on boxed Shorts use the list: exclude bit 0 is set,
                                    // and (state & ~2) | 4 moves state 2 to 4.
                                    this.exclude_ = exclude = exclude | 1 /* add-exclude primitive */;
                                    this.state_0_ = state = (state & ~2 /* remove-active primitive */) | 4 /* add-active short */;
                                }
                            }
                        }
                        // A found or new entry runs doShort after unlocking; if it fails, the
                        // short case is disabled under a fresh lock and the value respecialized,
                        // going on to the cases after it.
                        if (s0_ != null) {
                            try {
                                lock.unlock();
                                hasLock = false;
                                return doShort(type, value, s0_.interop_);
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
                                return executeAndSpecialize(type, value);
                            }
                        }
                    }
                    // Cached number entries apply while exclude bit 2 (4) is clear.
                    if ((exclude & 4) == 0 /* is-not-excluded number */) {
                        int count1_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data s1_ = number0_cache;
                        // find and update cache
                        if ((state & 8) != 0 /* is-active number */) {
                            while (s1_ != null) {
                                if ((s1_.interop_.accepts(value)) && (s1_.interop_.isNumber(value))) {
                                    break;
                                }
                                s1_ = s1_.next_;
                                count1_++;
                            }
                        }
                        if (s1_ == null) {
                            {
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(value));
                                // A number gets a new entry while fewer than three exist.
                                if ((interop__.isNumber(value)) && count1_ < (3)) {
                                    s1_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Number0Data(number0_cache));
                                    s1_.interop_ = s1_.insertAccessor((interop__));
                                    s1_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    number0_cache = s1_;
                                    // A number entry supersedes doPrimitive and the short list:
                                    // exclude gets 3, the short list is dropped, and ~6 clears
                                    // bits 1 and 2 before 8 is set. From 4 the state becomes 8.
                                    this.exclude_ = exclude = exclude | 3 /* add-exclude primitive,short */;
                                    short_cache = null;
                                    this.state_0_ = state = (state & ~6 /* remove-active primitive,short */) | 8 /* add-active number */;
                                }
                            }
                        }
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, value, s1_.interop_, s1_.exception_);
                        }
                    }
                    // Reached when cached numbers are excluded, full, or did not apply; the
                    // uncached library decides.
                    InteropLibrary numberInterop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        numberInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                        // Any number here moves number handling to the uncached case: exclude gets
                        // 7, both lists are dropped, 0xfffffff1 clears bits 1 to 3 and 16 is set.
                        // From 8 the state becomes 16.
                        if ((numberInterop__.isNumber(value))) {
                            number1_exception_ = BranchProfile.create();

                            this.exclude_ = exclude = exclude | 7 /* add-exclude primitive,short,number */;
                            short_cache = null;
                            number0_cache = null;
                            this.state_0_ = state = (state & 0xfffffff1 /* remove-active primitive,short,number */) | 16 /* add-active uncached number */;

                            lock.unlock();
                            hasLock = false;
                            return doNumber(type, value, numberInterop__, number1_exception_);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                    // Cached boolean entries apply while exclude bit 3 (8) is clear; adding one
                    // excludes nothing else.
                    if ((exclude & 8) == 0 /* is-not-excluded boolean */) {
                        int count3_ = 0;
                        SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data s3_ = boolean0_cache;
                        // find and update cache
                        if ((state & 32) != 0 /* is-active boolean */) {
                            while (s3_ != null) {
                                if ((s3_.interop_.accepts(value)) && (s3_.interop_.isBoolean(value))) {
                                    break;
                                }
                                s3_ = s3_.next_;
                                count3_++;
                            }
                        }
                        if (s3_ == null) {
                            {
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(value));
                                // A boolean gets a new entry while fewer than three exist; 32
                                // marks the case active.
                                if ((interop__.isBoolean(value)) && count3_ < (3)) {
                                    s3_ = super.insert(new SimpleTypeCachedStateFactory.ToInt16Factory.ToInt16NodeGen.Boolean0Data(boolean0_cache));
                                    s3_.interop_ = s3_.insertAccessor((interop__));
                                    s3_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    boolean0_cache = s3_;
                                    this.state_0_ = state = state | 32 /* add-active boolean */;
                                }
                            }
                        }
                        if (s3_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(type, value, s3_.interop_, s3_.exception_);
                        }
                    }
                    // Reached when cached booleans are excluded, full, or did not apply.
                    InteropLibrary booleanInterop__ = null;
                    EncapsulatingNodeReference encapsulatingBoolean_ = EncapsulatingNodeReference.getCurrent();
                    Node prevBoolean_ = encapsulatingBoolean_.set(this);
                    try {
                        booleanInterop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                        // A boolean here switches to the uncached boolean case: exclude gets 8,
                        // the list is dropped, 0xffffffdf clears bit 5 and 64 is set.
                        if ((booleanInterop__.isBoolean(value))) {
                            boolean1_exception_ = BranchProfile.create();

                            this.exclude_ = exclude = exclude | 8 /* add-exclude boolean */;
                            boolean0_cache = null;
                            this.state_0_ = state = (state & 0xffffffdf /* remove-active boolean */) | 64 /* add-active uncached boolean */;

                            lock.unlock();
                            hasLock = false;
                            return doBoolean(type, value, booleanInterop__, boolean1_exception_);
                        }
                    } finally {
                        encapsulatingBoolean_.set(prevBoolean_);
                    }
                    // Nothing fits: 128 activates the fallback, and doFail runs after unlocking.
                    this.state_0_ = state = state | 128 /* add-active fallback */;
                    lock.unlock();
                    hasLock = false;
                    return doFail(type, value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * No bit in 254 gives UNINITIALIZED; a single bit with short lists gives MONOMORPHIC,
             * else POLYMORPHIC. For 4 | 32 = 36, 36 & 35 = 32, so two cases are active.
             */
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

            /**
             * Presets doPrimitive and the fallback for AOT, cases that need no library; a node
             * already marked is left alone.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state = state_0_;
                if ((state & 1) != 0 /* is-active AOT */) {
                    return;
                }
                // 131 = 128 | 2 | 1: fallback, doPrimitive and the AOT mark.
                this.state_0_ = state | 131;
            }

            /**
             * Under the lock, zeroes both masks if the node is marked for AOT.
             */
            private void resetAOT_() {
                int state = state_0_;
                if ((state & 1) == 0) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            /**
             * With state 128 alone, a boolean value makes it return false because bit 6 (64) is
             * clear, so execution respecializes rather than failing.
             */
            private static boolean fallbackGuard_(int state, NFIType type, Object value) {
                // a value that a not yet active uncached specialization would accept is no fallback case
                if ((state & 16) == 0) {
                    InteropLibrary numberInterop = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                    if (numberInterop.isNumber(value)) {
                        return false;
                    }
                }
                if ((state & 64) == 0) {
                    InteropLibrary booleanInterop = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                    if (booleanInterop.isBoolean(value)) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * One short entry: a library for one receiver kind and the link to the next.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            private static final class ShortData extends Node {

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

            /**
             * One cached number entry with its own profile.
             */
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

            /**
             * One cached boolean entry with its own profile.
             */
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

            /**
             * Shared form with no state: interop numbers go to doNumber, booleans to doBoolean,
             * everything else to doFail; it has no boxed-Short or short-fitting path.
             */
            @GeneratedBy(SimpleTypeCachedState.ToInt16.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToInt16 {

                @CompilerDirectives.TruffleBoundary
                @Override
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if ((SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(value).isNumber(value))) {
                        return doNumber(type, value, SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    } else if ((SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(value).isBoolean(value))) {
                        return doBoolean(type, value, SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached(value), BranchProfile.getUncached());
                    } else {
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

    /**
     * Factory for the conversion to an int, built like ToInt16Factory with an int-fitting case in
     * place of the short one.
     */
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

        /**
         * Only an empty argument array is accepted.
         */
        @Override
        public SimpleTypeCachedState.ToInt32 createNode(Object... arguments) {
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

        /**
         * Cached form with masks written in binary. state_0_ bits: 0 AOT, 1 doPrimitive for a
         * boxed Integer, 2 int entries, 3 cached number, 4 uncached number, 5 cached boolean, 6
         * uncached boolean, 7 doFail. exclude_ bits 0 to 3: doPrimitive, the int list, cached
         * number, cached boolean.
         */
        @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
        static final class ToInt32NodeGen extends SimpleTypeCachedState.ToInt32 implements GenerateAOT.Provider {
            private static final Uncached UNCACHED = new Uncached();
            /**
             * Lock-free reads in execute, writes under the node lock; compiled code folds the
             * value it reads.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the int entries, newest first, at most three.
             */
            @Node.Child private IntData int_cache;
            @Node.Child private Number0Data number0_cache;
            /**
             * Profile for the uncached number case, set when that case activates.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Node.Child private Boolean0Data boolean0_cache;
            /**
             * Profile for the uncached boolean case, set when that case activates.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt32NodeGen() {
            }

            /**
             * Fast path with the same order as executeAndSpecialize; the nested blocks only scope
             * locals. An unmatched value invalidates compiled code and is specialized.
             */
            @Override
            @ExplodeLoop
            Object execute(com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // While marked for AOT, interpreted calls reset the preset state through the slow
                // path.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active AOT */) {
                    return executeAndSpecialize(type, value);
                }
                // 0b11111110 covers bits 1 to 7, every case.
                if ((state_0 & 0b11111110) != 0 /* is-active any specialization */) {
                    // A boxed Integer is unboxed for doPrimitive.
                    if ((state_0 & 0b00000010) != 0 /* is-active doPrimitive */ && value instanceof Integer) {
                        int intValue = (int) value;
                        return doPrimitive(type, intValue);
                    }
                    // 0b11111100 covers every case after doPrimitive.
                    if ((state_0 & 0b11111100) != 0 /* is-active any specialization other than doPrimitive */) {
                        {
                            if ((state_0 & 0b00000100) != 0 /* is-active doInt */) {
                                for (IntData s1_ = this.int_cache; s1_ != null; s1_ = s1_.next_) {
                                    // An entry applies when its library accepts the value and says
                                    // it fits in an int.
                                    if (s1_.interop_.accepts(value) && s1_.interop_.fitsInInt(value)) {
                                        // If doInt throws UnsupportedMessageException, the int
                                        // case is disabled under the lock, 1 << 1 into exclude and
                                        // bit 2 out of state with 0xfffffffb, and the value is
                                        // specialized again.
                                        try {
                                            return doInt(type, value, s1_.interop_);
                                        } catch (UnsupportedMessageException ex) {
                                            CompilerDirectives.transferToInterpreterAndInvalidate();
                                            Lock lock = getLock();
                                            lock.lock();
                                            try {
                                                exclude_ |= (1 << 1); /* Activate exclude doInt */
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
                                // Cached number entries, each with its own profile.
                                if ((state_0 & 0b00001000) != 0 /* is-active cached doNumber */) {
                                    for (Number0Data s2_ = this.number0_cache; s2_ != null; s2_ = s2_.next_) {
                                        if (s2_.interop_.accepts(value) && s2_.interop_.isNumber(value)) {
                                            return doNumber(type, value, s2_.interop_, s2_.exception_);
                                        }
                                    }
                                }
                                {
                                    // Uncached number case, converting behind number1Boundary with
                                    // this node as encapsulating node.
                                    if ((state_0 & 0b00010000) != 0 /* is-active uncached doNumber */) {
                                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                        Node prev_ = encapsulating_.set(this);
                                        try {
                                            InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                            if (number1_interop__.isNumber(value)) {
                                                return number1Boundary(state_0, type, value);
                                            }
                                        } finally {
                                            encapsulating_.set(prev_);
                                        }
                                    }
                                    {
                                        // Cached boolean entries, each with its own profile.
                                        if ((state_0 & 0b00100000) != 0 /* is-active cached doBoolean */) {
                                            for (Boolean0Data s4_ = this.boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                                if (s4_.interop_.accepts(value) && s4_.interop_.isBoolean(value)) {
                                                    return doBoolean(type, value, s4_.interop_, s4_.exception_);
                                                }
                                            }
                                        }
                                        {
                                            // Uncached boolean case, converting behind
                                            // boolean1Boundary.
                                            if ((state_0 & 0b01000000) != 0 /* is-active uncached doBoolean */) {
                                                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                                Node prev_ = encapsulating_.set(this);
                                                try {
                                                    InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                                                    if (boolean1_interop__.isBoolean(value)) {
                                                        return boolean1Boundary(state_0, type, value);
                                                    }
                                                } finally {
                                                    encapsulating_.set(prev_);
                                                }
                                            }
                                            {
                                                // The fallback runs only if fallbackGuard_ confirms
                                                // no inactive case would take the value.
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
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Uses the uncached library and number1_exception_ outside compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(type, value, number1_interop__, number1_exception_);
            }

            /**
             * Uses the uncached library and boolean1_exception_ outside compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state_0, com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * Specializes under the lock: a boxed Integer is handled first, and every other value
             * walks the library cases in order. Each branch records its case, unlocks and then
             * converts.
             */
            private Object executeAndSpecialize(com.oracle.truffle.nfi.NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0 /* is-active AOT */) {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // A boxed Integer takes doPrimitive unless the int list has excluded it; a
                    // fresh node ends with state 0b10.
                    if ((exclude & 0b1) == 0 /* is-not-excluded doPrimitive */ && value instanceof Integer) {
                        int intValue = (int) value;
                        this.state_0_ = state_0 = state_0 | 0b00000010 /* add active doPrimitive */;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, intValue);
                    } else {
                        {
                            {
                                // The int list applies while exclude bit 1 is clear.
                                if ((exclude & 0b10) == 0 /* is-not-excluded doInt */) {
                                    int count1_ = 0;
                                    IntData s1_ = this.int_cache;
                                    if ((state_0 & 0b00000100) != 0 /* is-active doInt */) {
                                        // Walks entries until one accepts the value and says it
                                        // fits in an int, counting the entries passed in count1_.
                                        while (s1_ != null && (!s1_.interop_.accepts(value) || !s1_.interop_.fitsInInt(value))) {
                                            s1_ = s1_.next_;
                                            count1_++;
                                        }
                                    }
                                    if (s1_ == null) {
                                        // No entry matched, so a library is made for the value and
                                        // inserted as a child of the node.
                                        InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(value));
                                        // An int-fitting value gets a new entry while count1_ is
                                        // below 3; a fourth receiver kind adds none and moves on.
                                        if (interop__.fitsInInt(value)) {
                                            if (count1_ < (3)) {
                                                s1_ = super.insert(new IntData(this.int_cache));
                                                s1_.interop_ = s1_.insertAccessor(interop__);
                                                VarHandle.storeStoreFence();
                                                this.int_cache = s1_;
                                                // Boxed Integers now go through the list: exclude
                                                // bit 0 is set, 0xfffffffd clears bit 1 and bit 2 is
                                                // set, so 0b10 becomes 0b100.
                                                this.exclude_ = exclude |= (1 << 0) /* add exclude doPrimitive */;
                                                state_0 = state_0 & 0xfffffffd /* remove active doPrimitive */;
                                                this.state_0_ = state_0 = state_0 | 0b00000100 /* add active doInt */;
                                            }
                                        }
                                    }
                                    // A found or new entry runs doInt after unlocking; a failure
                                    // disables the case as in execute and respecializes.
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
                                            return executeAndSpecialize(type, value);

                                        }
                                    }
                                }

                            }
                            {
                                // Cached number entries apply while exclude bit 2 is clear.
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
                                        InteropLibrary interop__1 = super.insert(INTEROP_LIBRARY_.create(value));
                                        // A number gets a new entry while fewer than three exist.
                                        if (interop__1.isNumber(value)) {
                                            if (count2_ < (3)) {
                                                s2_ = super.insert(new Number0Data(this.number0_cache));
                                                s2_.interop_ = s2_.insertAccessor(interop__1);
                                                s2_.exception_ = BranchProfile.create();
                                                VarHandle.storeStoreFence();
                                                this.number0_cache = s2_;
                                                // The entry supersedes doPrimitive and the int list:
                                                // exclude gets 0b11, the int list is dropped and
                                                // 0xfffffff9 clears bits 1 and 2 before bit 3 is
                                                // set.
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
                                    // Reached when cached numbers are excluded, full, or did not
                                    // apply; the uncached library decides.
                                    InteropLibrary number1_interop__ = null;
                                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                                    Node prev_ = encapsulating_.set(this);
                                    try {
                                        number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                        // A number here moves to the uncached case: exclude gets
                                        // 0b111, both lists are dropped and 0xfffffff1 clears bits
                                        // 1 to 3 before bit 4 is set, so 0b1000 becomes 0b10000.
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
                                    // Cached boolean entries apply while exclude bit 3 is clear;
                                    // adding one leaves the other cases alone.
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
                                            InteropLibrary interop__2 = super.insert(INTEROP_LIBRARY_.create(value));
                                            // A boolean gets a new entry while fewer than three
                                            // exist.
                                            if (interop__2.isBoolean(value)) {
                                                if (count4_ < (3)) {
                                                    s4_ = super.insert(new Boolean0Data(this.boolean0_cache));
                                                    s4_.interop_ = s4_.insertAccessor(interop__2);
                                                    s4_.exception_ = BranchProfile.create();
                                                    VarHandle.storeStoreFence();
                                                    this.boolean0_cache = s4_;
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
                                        // Reached when cached booleans are excluded, full, or did
                                        // not apply.
                                        InteropLibrary boolean1_interop__ = null;
                                        EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                                        Node prev_1 = encapsulating_1.set(this);
                                        try {
                                            boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                                            // A boolean here switches to the uncached case:
                                            // exclude bit 3 is set, the list dropped, 0xffffffdf
                                            // clears bit 5 and bit 6 is set.
                                            if (boolean1_interop__.isBoolean(value)) {
                                                this.boolean1_exception_ = BranchProfile.create();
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
                                    // Nothing else fits, so bit 7 activates doFail, which runs
                                    // after unlocking.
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

            /**
             * UNINITIALIZED with no case bit, MONOMORPHIC with one bit and no list longer than one
             * entry, otherwise POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b11111110) == 0 /* no specialization active */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // x & (x - 1) is zero only with a single bit; with the uncached number and
                    // cached boolean cases, 0b110000 & 0b101111 = 0b100000, so the node is
                    // POLYMORPHIC.
                    if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0 /* single specialization active */) {
                        IntData s1_ = this.int_cache;
                        Number0Data s2_ = this.number0_cache;
                        Boolean0Data s4_ = this.boolean0_cache;
                        if ((s1_ == null || s1_.next_ == null) && (s2_ == null || s2_.next_ == null) && (s4_ == null || s4_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * Marks the node for AOT with doPrimitive and doFail preset; a node already marked is
             * unchanged.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) != 0) {
                    return;
                }
                // Compiled code built from 0b10000011 handles boxed Integers directly; other
                // numbers and booleans fail fallbackGuard_ and respecialize.
                this.state_0_ = state_0 | 0b10000011 /* active AOT, add active doPrimitive, doFail */;
            }

            /**
             * Zeroes both masks under the lock when the AOT bit is set.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) == 0) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            /**
             * False when an inactive uncached number or boolean case would accept the value, so it
             * respecializes rather than failing; with only bit 7 set, a boxed Double returns
             * false.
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
             * One int entry: a library for one receiver kind and the next link.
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
                    return super.insert(node);
                }

            }
            @GeneratedBy(SimpleTypeCachedState.ToInt32.class)
            private static final class Number0Data extends Node {

                @Node.Child Number0Data next_;
                @Node.Child InteropLibrary interop_;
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
             * Stateless shared form: numbers to doNumber, booleans to doBoolean, anything else to
             * doFail, all with uncached libraries and profiles.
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

    /**
     * Factory for the conversion to a long, built like the other integer factories; its singleton
     * field is declared after the methods.
     */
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

        /**
         * Only an empty argument array creates a node.
         */
        @Override
        public SimpleTypeCachedState.ToInt64 createNode(Object... arguments) {
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.ToInt64 getUncachedInstance() {
            return ToInt64NodeGen.UNCACHED;
        }

        /**
         * Set during class initialization, before getInstance can return it.
         */
        private static final ToInt64Factory TO_INT64_FACTORY_INSTANCE = new ToInt64Factory();

        /**
         * Cached form. state_0_ bits: 0 AOT, 1 doPrimitive for a boxed Long, 2 long entries, 3
         * cached number, 4 uncached number, 5 cached boolean, 6 uncached boolean, 7 doFail.
         * exclude_ bits 0 to 3: doPrimitive, the long list, cached number, cached boolean.
         */
        @GeneratedBy(SimpleTypeCachedState.ToInt64.class)
        static final class ToInt64NodeGen extends SimpleTypeCachedState.ToInt64 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            /**
             * Read once per execute call without the lock; changed only under the lock.
             */
            @CompilationFinal private volatile int state_0_;
            @CompilationFinal private volatile int exclude_;
            /**
             * Head of the long entries, newest first, at most three.
             */
            @Child private LongData long_cache;
            @Child private Number0Data number0_cache;
            /**
             * Profile for the uncached number case, created when it activates.
             */
            @CompilationFinal private BranchProfile number1_exception_;
            @Child private Boolean0Data boolean0_cache;
            /**
             * Profile for the uncached boolean case, created when it activates.
             */
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToInt64NodeGen() {
            }

            /**
             * Fast path in case order; an unmatched value invalidates compiled code and goes to
             * executeAndSpecialize.
             */
            @ExplodeLoop
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Interpreted calls on a node marked for AOT go to the slow path, which resets the
                // preset state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b00000001) != 0 /* prepared for AOT */) {
                    return executeAndSpecialize(type, value);
                }
                if ((state_0 & 0b11111110) != 0 /* is-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                    // A boxed Long is unboxed for doPrimitive while bit 1 is set.
                    if ((state_0 & 0b00000010) != 0 /* is-active types(Long) */ && value instanceof Long) {
                        long longValue = (long) value;
                        return doPrimitive(type, longValue);
                    } else if ((state_0 & 0b11111100) != 0 /* is-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                        if ((state_0 & 0b00000100) != 0 /* is-active types(Long) */) {
                            for (LongData s1_ = long_cache; s1_ != null; s1_ = s1_.next_) {
                                // An entry applies when its library accepts the value and says it
                                // fits in a long.
                                if ((s1_.interop_.accepts(value)) && (s1_.interop_.fitsInLong(value))) {
                                    // A failing doLong disables the long list under the lock, bit
                                    // 1 into exclude and bit 2 out of state, then respecializes.
                                    try {
                                        return doLong(type, value, s1_.interop_);
                                    } catch (UnsupportedMessageException ex) {
                                        CompilerDirectives.transferToInterpreterAndInvalidate();
                                        Lock lock = getLock();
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
                        }

                        // Cached number entries, state bit 3.
                        if ((state_0 & 0b00001000) != 0 /* is-active types(Number) */) {
                            for (Number0Data s2_ = number0_cache; s2_ != null; s2_ = s2_.next_) {
                                if ((s2_.interop_.accepts(value)) && s2_.interop_.isNumber(value)) {
                                    return doNumber(type, value, s2_.interop_, s2_.exception_);
                                }
                            }
                        }

                        // Uncached number case, state bit 4, converting behind number1Boundary.
                        if ((state_0 & 0b00010000) != 0 /* is-active types(Number) */) {
                            // Checkstyle: stop
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            // Checkstyle: resume
                            try {
                                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if (number1_interop__.isNumber(value)) {
                                    return number1Boundary(state_0, type, value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }

                        // Cached boolean entries, state bit 5.
                        if ((state_0 & 0b00100000) != 0 /* is-active types(Boolean) */) {
                            for (Boolean0Data s4_ = boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                if ((s4_.interop_.accepts(value)) && s4_.interop_.isBoolean(value)) {
                                    return doBoolean(type, value, s4_.interop_, s4_.exception_);
                                }
                            }
                        }

                        // Uncached boolean case, state bit 6, converting behind boolean1Boundary.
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

                        // doFail, state bit 7, only when fallbackGuard_ allows it.
                        if ((state_0 & 0b10000000) != 0 /* is-active fallback */ && fallbackGuard_(state_0, type, value)) {
                            return doFail(type, value);
                        }

                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Uncached number conversion outside compiled code, with number1_exception_.
             */
            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(type, value, number1_interop__, number1_exception_);
            }

            /**
             * Uncached boolean conversion outside compiled code, with boolean1_exception_.
             */
            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(type, value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * Specializes under the lock: a boxed Long first, then the library cases in order;
             * each branch records its case, unlocks and converts.
             */
            private Object executeAndSpecialize(NFIType type, Object value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b00000001) != 0 /* prepared for AOT */) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // A boxed Long takes doPrimitive unless exclude bit 0 is set; a fresh node
                    // ends with state 0b10.
                    if ((exclude & 0b1) == 0 /* is-not-exclude types(Long) */ && value instanceof Long) {
                        long longValue = (long) value;
                        state_0 = state_0 | 0b00000010 /* add-active types(Long) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(type, longValue);
                    } else {
                        // The long list applies while exclude bit 1 is clear.
                        if ((exclude & 0b10) == 0 /* is-not-exclude types(Long) */) {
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
                            // interop__ is assigned only when no entry matched.
                            InteropLibrary interop__ = null;
                            if (s1_ == null) {
                                interop__ = super.insert((INTEROP_LIBRARY_.create(value)));
                                // A long-fitting value gets a new entry while count1_ is below 3.
                                if (interop__.fitsInLong(value)) {
                                    if (count1_ < (3)) {
                                        s1_ = super.insert(new LongData(long_cache));
                                        s1_.interop_ = s1_.insertAccessor(interop__);
                                        VarHandle.storeStoreFence();
                                        long_cache = s1_;
                                        // Boxed Longs now use the list: exclude bit 0 is set,
                                        // state bit 1 cleared and bit 2 set, so 0b10 becomes
                                        // 0b100.
                                        exclude = exclude | (0b1 << 0) /* add-exclude-long types(Long) */;
                                        exclude_ = exclude;
                                        state_0 = state_0 & ~(0b1 << 1) /* remove-active types(Long) */;
                                        state_0 = state_0 | 0b00000100 /* add-active-long types(Long) */;
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            // A found or new entry runs doLong after unlocking;
                            // UnsupportedMessageException disables the long list and
                            // respecializes.
                            if (s1_ != null) {
                                try {
                                    lock.unlock();
                                    hasLock = false;
                                    return doLong(type, value, s1_.interop_);
                                } catch (UnsupportedMessageException ex) {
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
                        // Cached number entries apply while exclude bit 2 is clear.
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
                                // A number gets a new entry while fewer than three exist.
                                if (interop__.isNumber(value)) {
                                    if (count2_ < (3)) {
                                        s2_ = super.insert(new Number0Data(number0_cache));
                                        s2_.interop_ = s2_.insertAccessor(interop__);
                                        s2_.exception_ = BranchProfile.create();
                                        VarHandle.storeStoreFence();
                                        number0_cache = s2_;
                                        // The entry supersedes the primitive and long cases:
                                        // exclude bits 0 and 1 are set, the long list dropped,
                                        // state bits 1 and 2 cleared and bit 3 set, so 0b100
                                        // becomes 0b1000.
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
                        // Reached when cached numbers are excluded, full, or did not apply.
                        InteropLibrary number1_interop__ = null;
                        // Checkstyle: stop
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        // Checkstyle: resume
                        try {
                            number1_interop__ = INTEROP_LIBRARY_.getUncached();
                            // A number here moves to the uncached case: exclude bits 0 to 2 are
                            // set, both lists dropped, state bits 1 to 3 cleared and bit 4 set, so
                            // 0b1000 becomes 0b10000.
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
                        // Cached boolean entries apply while exclude bit 3 is clear; adding one
                        // excludes nothing.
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
                                // A boolean gets a new entry while fewer than three exist, setting
                                // state bit 5.
                                if (interop__.isBoolean(value)) {
                                    if (count4_ < (3)) {
                                        s4_ = super.insert(new Boolean0Data(boolean0_cache));
                                        s4_.interop_ = s4_.insertAccessor(interop__);
                                        s4_.exception_ = BranchProfile.create();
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
                        // Reached when cached booleans are excluded, full, or did not apply.
                        InteropLibrary boolean1_interop__ = null;
                        // Checkstyle: stop
                        EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                        Node prev_1 = encapsulating_1.set(this);
                        // Checkstyle: resume
                        try {
                            boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                            // A boolean here switches to the uncached case: exclude bit 3 set,
                            // list dropped, state bit 5 cleared and bit 6 set.
                            if (boolean1_interop__.isBoolean(value)) {
                                boolean1_exception_ = BranchProfile.create();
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
                        // Nothing fits, so bit 7 activates doFail, run after unlocking.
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

            /**
             * Cost from the case bits and list lengths: no bit UNINITIALIZED, one bit with no list
             * longer than one entry MONOMORPHIC, otherwise POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b11111110) == 0 /* is-not-active types(Long) && !types(Number) && !types(Boolean) && !fallback */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0 /* is-single-active types(Long) || types(Number) || types(Boolean) || fallback */) {
                        LongData s1_ = long_cache;
                        Number0Data s2_ = number0_cache;
                        Boolean0Data s4_ = boolean0_cache;
                        if ((s1_ == null || s1_.next_ == null) && (s2_ == null || s2_.next_ == null) && (s4_ == null || s4_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * Presets doPrimitive and doFail for AOT; a node already marked returns at once.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) != 0 /* already prepared for AOT */) {
                    return;
                }
                // The three ORs build 0b10000011.
                state_0 = state_0 | 0b00000001 /* mark prepared for AOT */;
                state_0 = state_0 | 0b00000010 /* add-active types(Long) */;
                state_0 = state_0 | 0b10000000 /* add-active fallback */;
                state_0_ = state_0;
            }

            /**
             * Under the lock, zeroes both masks if the AOT bit is set.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b00000001) == 0 /* not prepared for AOT */) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            /**
             * False when an inactive uncached number or boolean case would take the value, so it
             * respecializes; with only bit 7 set, a boxed Integer returns false.
             */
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
             * One long entry: a library for one receiver kind and the next link.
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

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

            }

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

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

            }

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

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }

            }

            /**
             * Stateless shared form: numbers, then booleans, else doFail, with uncached libraries
             * and profiles.
             */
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

        /**
         * New node per call, for the caller to adopt.
         */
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

    /**
     * Factory for the conversion to float: boxed floats and doubles, float-fitting interop values,
     * numbers and booleans, with doFail for the rest.
     */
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

        /**
         * Only an empty argument array is accepted.
         */
        @Override
        public SimpleTypeCachedState.ToFloat createNode(Object... arguments) {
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

        /**
         * Sole instance, set during class initialization.
         */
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

        /**
         * Cached form. state_0_ bits: 0 AOT, 1 boxed Float, 2 boxed Double, 3 float entries, 4
         * cached number, 5 uncached number, 6 cached boolean, 7 uncached boolean, 8 doFail.
         * exclude_ bits: 0 Float primitive, 1 Double primitive, 2 float list, 3 cached number, 4
         * cached boolean.
         */
        @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
        static final class ToFloatNodeGen extends SimpleTypeCachedState.ToFloat implements GenerateAOT.Provider {

            private static final ToFloatNodeGen.Uncached UNCACHED = new ToFloatNodeGen.Uncached();

            /**
             * Read once per execute call without the lock; written only under it.
             */
            @CompilationFinal private volatile int state_0_;
            @CompilationFinal private volatile int exclude_;
            /**
             * Head of the float entries, newest first, at most three.
             */
            @Child private ToFloatNodeGen.FloatData float_cache;
            @Child private ToFloatNodeGen.Number0Data number0_cache;
            @Child private ToFloatNodeGen.Boolean0Data boolean0_cache;
            /**
             * Profile for the uncached number case.
             */
            @CompilationFinal private BranchProfile number1_exception_;
            /**
             * Profile for the uncached boolean case.
             */
            @CompilationFinal private BranchProfile boolean1_exception_;

            private ToFloatNodeGen() {
            }

            /**
             * Fast path: boxed Float, boxed Double, float entries, cached and uncached number,
             * cached and uncached boolean, then the guarded fallback. Anything else invalidates
             * compiled code and is specialized.
             */
            @Override
            @ExplodeLoop
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Bit 0 is the AOT mark cleared by resetAOT_; interpreted calls with it set take
                // the slow path.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                // 0b111111110 covers bits 1 to 8, every case.
                if ((state_0 & 0b111111110) != 0 /* is-active doPrimitive(NFIType, float), doPrimitive(NFIType, double), doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile), doBoolean(NFIType, Object, InteropLibrary, BranchProfile), fallback(NFIType, Object) */) {
                    // A boxed Float goes to the float overload of doPrimitive.
                    if ((state_0 & 0b10) != 0 /* is-active doPrimitive(NFIType, float) */ && arg1Value instanceof Float) {
                        float arg1Value_ = (float) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // A boxed Double goes to the double overload of doPrimitive.
                    if ((state_0 & 0b100) != 0 /* is-active doPrimitive(NFIType, double) */ && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // 0b111111000 covers bits 3 to 8, the library and fallback cases.
                    if ((state_0 & 0b111111000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary), doNumber(NFIType, Object, InteropLibrary, BranchProfile), doBoolean(NFIType, Object, InteropLibrary, BranchProfile), fallback(NFIType, Object) */) {
                        if ((state_0 & 0b1000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary) */) {
                            for (ToFloatNodeGen.FloatData s2_ = this.float_cache; s2_ != null; s2_ = s2_.next_) {
                                // An entry applies when its library accepts the value and says it
                                // fits in a float.
                                if ((s2_.interop_.accepts(arg1Value)) && (s2_.interop_.fitsInFloat(arg1Value))) {
                                    // A failing doFloat disables the float list under the lock,
                                    // 0b100 into exclude and bit 3 out of state, then
                                    // respecializes.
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
                        // Cached number entries, state bit 4.
                        if ((state_0 & 0b10000) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            for (ToFloatNodeGen.Number0Data s3_ = this.number0_cache; s3_ != null; s3_ = s3_.next_) {
                                if ((s3_.interop_.accepts(arg1Value)) && (s3_.interop_.isNumber(arg1Value))) {
                                    return doNumber(arg0Value, arg1Value, s3_.interop_, s3_.exception_);
                                }
                            }
                        }
                        // Uncached number case, state bit 5, converting behind number1Boundary.
                        if ((state_0 & 0b100000) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */) {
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
                        // Cached boolean entries, state bit 6.
                        if ((state_0 & 0b1000000) != 0 /* is-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */) {
                            for (ToFloatNodeGen.Boolean0Data s5_ = this.boolean0_cache; s5_ != null; s5_ = s5_.next_) {
                                if ((s5_.interop_.accepts(arg1Value)) && (s5_.interop_.isBoolean(arg1Value))) {
                                    return doBoolean(arg0Value, arg1Value, s5_.interop_, s5_.exception_);
                                }
                            }
                        }
                        // Uncached boolean case, state bit 7, converting behind boolean1Boundary.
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
                        // doFail, state bit 8, only when fallbackGuard_ allows it.
                        if ((state_0 & 0b100000000) != 0 /* is-active fallback(NFIType, Object) */ && fallbackGuard_(state_0, arg0Value, arg1Value)) {
                            return doFail(arg0Value, arg1Value);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            /**
             * Uncached number conversion outside compiled code with number1_exception_.
             */
            @TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__, number1_exception_);
            }

            /**
             * Uncached boolean conversion outside compiled code with boolean1_exception_.
             */
            @TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(arg0Value, arg1Value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * Specializes under the lock in the order of execute; each branch records its case,
             * unlocks and converts.
             */
            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // A boxed Float takes doPrimitive unless exclude bit 0 is set; a fresh node
                    // ends with state 0b10.
                    if ((exclude & 0b1) == 0 /* is-not-exclude doPrimitive(NFIType, float) */ && arg1Value instanceof Float) {
                        float arg1Value_ = (float) arg1Value;
                        state_0 = state_0 | 0b10 /* add-special-state-bit doPrimitive(NFIType, float) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // A boxed Double takes the double doPrimitive unless exclude bit 1 is set;
                    // after a Float and a Double the state is 0b110.
                    if ((exclude & 0b10) == 0 /* is-not-exclude doPrimitive(NFIType, double) */ && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        state_0 = state_0 | 0b100 /* add-special-state-bit doPrimitive(NFIType, double) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // The float list applies while exclude bit 2 is clear.
                    if ((exclude & 0b100) == 0 /* is-not-exclude doFloat(NFIType, Object, InteropLibrary) */) {
                        int count2_ = 0;
                        ToFloatNodeGen.FloatData s2_ = this.float_cache;
                        if ((state_0 & 0b1000) != 0 /* is-active doFloat(NFIType, Object, InteropLibrary) */) {
                            // Walks entries until one accepts the value and says it fits in a
                            // float, counting the others in count2_.
                            while (s2_ != null && (!s2_.interop_.accepts(arg1Value) || !s2_.interop_.fitsInFloat(arg1Value))) {
                                s2_ = s2_.next_;
                                count2_++;
                            }
                        }
                        if (s2_ == null) {
                            {
                                InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(arg1Value));
                                // A float-fitting value gets a new entry while count2_ is below 3.
                                if (interop__.fitsInFloat(arg1Value) && count2_ < (3)) {
                                    s2_ = super.insert(new ToFloatNodeGen.FloatData(float_cache));
                                    s2_.interop_ = s2_.insertAccessor(interop__);
                                    VarHandle.storeStoreFence();
                                    float_cache = s2_;
                                    // Boxed Floats and Doubles now both go through the float list:
                                    // exclude gets 0b11 and 0xfffffff9 clears bits 1 and 2 before
                                    // bit 3 is set, so 0b110 becomes 0b1000.
                                    exclude_ = exclude = exclude | 0b11 /* add-exclude doPrimitive(NFIType, float), doPrimitive(NFIType, double) */;
                                    state_0 = state_0 & 0xfffffff9 /* remove-state-bits doPrimitive(NFIType, float), doPrimitive(NFIType, double) */;
                                    state_0 = state_0 | 0b1000 /* add-state-bits doFloat(NFIType, Object, InteropLibrary) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        // A found or new entry runs doFloat after unlocking;
                        // UnsupportedMessageException disables the float list and respecializes.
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
                                return executeAndSpecialize(arg0Value, arg1Value);
                            }
                        }
                    }
                    // Cached number entries apply while exclude bit 3 is clear.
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
                                // A number gets a new entry while fewer than three exist.
                                if (interop__1.isNumber(arg1Value) && count3_ < (3)) {
                                    s3_ = super.insert(new ToFloatNodeGen.Number0Data(number0_cache));
                                    s3_.interop_ = s3_.insertAccessor(interop__1);
                                    s3_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    number0_cache = s3_;
                                    // The entry supersedes both primitives and the float list:
                                    // exclude gets 0b111, the float list is dropped, and
                                    // 0xfffffff1 clears bits 1 to 3 before bit 4 is set.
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
                    // Reached when cached numbers are excluded, full, or did not apply.
                    InteropLibrary number1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            number1_interop__ = INTEROP_LIBRARY_.getUncached();
                            // A number here moves to the uncached case: exclude gets 0b1111, both
                            // lists are dropped, 0xffffffe1 clears bits 1 to 4 and bit 5 is set,
                            // so 0b10000 becomes 0b100000.
                            if ((number1_interop__.isNumber(arg1Value))) {
                                number1_exception_ = BranchProfile.create();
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
                    // Cached boolean entries apply while exclude bit 4 is clear; adding one
                    // excludes nothing else.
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
                                // A boolean gets a new entry while fewer than three exist, setting
                                // bit 6.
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
                    // Reached when cached booleans are excluded, full, or did not apply.
                    InteropLibrary boolean1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                            // A boolean here switches to the uncached case: exclude bit 4 set,
                            // list dropped, 0xffffffbf clears bit 6 and bit 7 is set.
                            if ((boolean1_interop__.isBoolean(arg1Value))) {
                                boolean1_exception_ = BranchProfile.create();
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
                    // Nothing fits: bit 8 activates doFail, which runs after unlocking.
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

            /**
             * UNINITIALIZED with no case bit, MONOMORPHIC with one bit and no list longer than one
             * entry, otherwise POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b111111110) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if ((state_0 & 0b111111110 & ((state_0 & 0b111111110) - 1)) == 0 /* is-single-active  */) {
                    ToFloatNodeGen.FloatData s2_ = float_cache;
                    ToFloatNodeGen.Number0Data s3_ = number0_cache;
                    ToFloatNodeGen.Boolean0Data s5_ = boolean0_cache;
                    if ((s2_ == null || s2_.next_ == null) && (s3_ == null || s3_.next_ == null) && (s5_ == null || s5_.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Presets both primitive cases and doFail for AOT; a node already marked is left
             * alone.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b1) != 0 /* is-active execute(NFIType, Object) */) {
                    return;
                }
                // 0b100000111 sets bits 0, 1, 2 and 8.
                state_0_ = state_0 = state_0 | 0b100000111 /* merge-state-bits execute(NFIType, Object), doPrimitive(NFIType, float), doPrimitive(NFIType, double), fallback(NFIType, Object) */;
            }

            /**
             * Under the lock, zeroes both masks if the AOT bit is set.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0 /* is-not-active execute(NFIType, Object) */) {
                    return;
                }
                state_0_ = 0;
                exclude_ = 0;
            }

            /**
             * False when an inactive uncached number or boolean case would take the value, sending
             * it to respecialization; with state 0b100000000 a boxed Integer returns false.
             */
            private static boolean fallbackGuard_(int state_0, NFIType arg0Value, Object arg1Value) {
                if (((state_0 & 0b100000) == 0 /* is-not-active doNumber(NFIType, Object, InteropLibrary, BranchProfile) */ && (INTEROP_LIBRARY_.getUncached().isNumber(arg1Value)))) {
                    return false;
                }
                if (((state_0 & 0b10000000) == 0 /* is-not-active doBoolean(NFIType, Object, InteropLibrary, BranchProfile) */ && (INTEROP_LIBRARY_.getUncached().isBoolean(arg1Value)))) {
                    return false;
                }
                return true;
            }

            /**
             * One float entry: a library for one receiver kind and the next link.
             */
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
             * Stateless shared form: numbers, then booleans, else doFail; boxed Float and Double
             * are interop numbers and take doNumber here.
             */
            @GeneratedBy(SimpleTypeCachedState.ToFloat.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToFloat {

                @TruffleBoundary
                @Override
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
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

    /**
     * Factory for the conversion to double: boxed doubles, double-fitting interop values, numbers
     * and booleans, with doFail for the rest.
     */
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
            return Arrays.asList(Arrays.asList());
        }

        /**
         * Only an empty argument array creates a node.
         */
        @Override
        public SimpleTypeCachedState.ToDouble createNode(Object... arguments) {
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
         * Sole instance, declared after getInstance and set during class initialization.
         */
        private static final ToDoubleFactory TO_DOUBLE_FACTORY_INSTANCE = new ToDoubleFactory();

        public static SimpleTypeCachedState.ToDouble create() {
            return new ToDoubleNodeGen();
        }

        public static SimpleTypeCachedState.ToDouble getUncached() {
            return ToDoubleNodeGen.UNCACHED;
        }

        /**
         * Cached form: state_0_ bit 1 boxed Double, 2 double entries, 3 cached number, 4 uncached
         * number, 5 cached boolean, 6 uncached boolean, 7 doFail; exclude_ bits 0 to 3 cover
         * doPrimitive, the double list, cached number and cached boolean.
         */
        @GeneratedBy(SimpleTypeCachedState.ToDouble.class) static final class ToDoubleNodeGen extends SimpleTypeCachedState.ToDouble implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();
            // bit 0 marks the node as prepared for AOT, bits 1 to 7 the active specializations
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            // specializations that may no longer be activated
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the double entries, newest first, at most three.
             */
            @Child private DoubleData double_cache;
            @Child private Number0Data number0_cache;
            /**
             * Profile for the uncached number case.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile number1_exception_;
            @Child private Boolean0Data boolean0_cache;
            /**
             * Profile for the uncached boolean case.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile boolean1_exception_;

            private ToDoubleNodeGen() {
            }

            /**
             * Fast path in case order; an unmatched value invalidates compiled code and is
             * specialized.
             */
            @ExplodeLoop
            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Interpreted calls on a node marked for AOT take the slow path, which resets the
                // preset state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                // 0b11111110 covers every case bit.
                if ((state_0 & 0b11111110) != 0) {
                    // A boxed Double is unboxed for doPrimitive.
                    if ((state_0 & 0b00000010) != 0 && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // 0b11111100 covers the cases after doPrimitive.
                    if ((state_0 & 0b11111100) != 0) {
                        if ((state_0 & 0b00000100) != 0) {
                            for (DoubleData s1_ = this.double_cache; s1_ != null; s1_ = s1_.next_) {
                                // An entry applies when its library accepts the value and says it
                                // fits in a double.
                                if (s1_.interop_.accepts(arg1Value) && (s1_.interop_.fitsInDouble(arg1Value))) {
                                    // A failing doDouble disables the double list under the lock,
                                    // 0b10 into exclude and bit 2 out of state with 0xfffffffb,
                                    // then respecializes.
                                    try {
                                        return doDouble(arg0Value, arg1Value, s1_.interop_);
                                    } catch (UnsupportedMessageException ex) {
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
                        // Cached number entries, state bit 3.
                        if ((state_0 & 0b00001000) != 0) {
                            for (Number0Data s2_ = this.number0_cache; s2_ != null; s2_ = s2_.next_) {
                                if (s2_.interop_.accepts(arg1Value) && (s2_.interop_.isNumber(arg1Value))) {
                                    return doNumber(arg0Value, arg1Value, s2_.interop_, s2_.exception_);
                                }
                            }
                        }
                        // Uncached number case, state bit 4.
                        if ((state_0 & 0b00010000) != 0) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if (number1_interop__.isNumber(arg1Value)) {
                                    return number1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // Cached boolean entries, state bit 5.
                        if ((state_0 & 0b00100000) != 0) {
                            for (Boolean0Data s4_ = this.boolean0_cache; s4_ != null; s4_ = s4_.next_) {
                                if (s4_.interop_.accepts(arg1Value) && (s4_.interop_.isBoolean(arg1Value))) {
                                    return doBoolean(arg0Value, arg1Value, s4_.interop_, s4_.exception_);
                                }
                            }
                        }
                        // Uncached boolean case, state bit 6.
                        if ((state_0 & 0b01000000) != 0) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                                if (boolean1_interop__.isBoolean(arg1Value)) {
                                    return boolean1Boundary(state_0, arg0Value, arg1Value);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                        // doFail, state bit 7, only when fallbackGuard_ allows it.
                        if ((state_0 & 0b10000000) != 0 && fallbackGuard_(state_0, arg0Value, arg1Value)) {
                            return doFail(arg0Value, arg1Value);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            /**
             * Uncached number conversion behind a boundary, with number1_exception_.
             */
            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__, number1_exception_);
            }

            /**
             * Uncached boolean conversion behind a boundary, with boolean1_exception_.
             */
            @CompilerDirectives.TruffleBoundary
            private Object boolean1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                return doBoolean(arg0Value, arg1Value, boolean1_interop__, boolean1_exception_);
            }

            /**
             * Specializes under the lock in the order of execute; each branch writes field and
             * local mask in one assignment, unlocks, then converts.
             */
            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0) {
                        // drop the state prepared for AOT
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // A boxed Double takes doPrimitive unless exclude bit 0 is set; a fresh node
                    // ends with state 0b10.
                    if ((exclude & 0b00000001) == 0 && arg1Value instanceof Double) {
                        double arg1Value_ = (double) arg1Value;
                        state_0 = this.state_0_ = state_0 | 0b00000010;
                        lock.unlock();
                        hasLock = false;
                        return doPrimitive(arg0Value, arg1Value_);
                    }
                    // The double list applies while exclude bit 1 is clear.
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
                                // A double-fitting value gets a new entry while count1_ is below
                                // 3.
                                if (((interop__.fitsInDouble(arg1Value))) && count1_ < (3)) {
                                    s1_ = super.insert(new DoubleData(double_cache));
                                    s1_.interop_ = s1_.insertAccessor(interop__);
                                    VarHandle.storeStoreFence();
                                    this.double_cache = s1_;
                                    // Boxed Doubles now use the list: exclude bit 0 is set and
                                    // (state & 0xfffffffd) | 0b100 turns 0b10 into 0b100.
                                    this.exclude_ = exclude = exclude | 0b00000001;
                                    this.state_0_ = state_0 = (state_0 & 0xfffffffd) | 0b00000100;
                                }
                            }
                        }
                        // A found or new entry runs doDouble after unlocking;
                        // UnsupportedMessageException disables the list and respecializes.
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
                                return executeAndSpecialize(arg0Value, arg1Value);
                            }
                        }
                    }
                    // Cached number entries apply while exclude bit 2 is clear.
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
                                // A number gets a new entry while fewer than three exist.
                                if (((interop__1.isNumber(arg1Value))) && count2_ < (3)) {
                                    s2_ = super.insert(new Number0Data(number0_cache));
                                    s2_.interop_ = s2_.insertAccessor(interop__1);
                                    s2_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    this.number0_cache = s2_;
                                    // The entry supersedes doPrimitive and the double list:
                                    // exclude gets 0b11, the double list is dropped and the mask
                                    // 0b11111001 clears bits 1 and 2 before bit 3 is set.
                                    this.exclude_ = exclude = exclude | 0b00000011;
                                    this.double_cache = null;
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
                    // Reached when cached numbers are excluded, full, or did not apply.
                    InteropLibrary number1_interop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        number1_interop__ = INTEROP_LIBRARY_.getUncached();
                        // A number here moves to the uncached case: exclude gets 0b111, both lists
                        // are dropped, 0b11110001 clears bits 1 to 3 and bit 4 is set.
                        if (number1_interop__.isNumber(arg1Value)) {
                            this.number1_exception_ = BranchProfile.create();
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
                    // Cached boolean entries apply while exclude bit 3 is clear; adding one
                    // excludes nothing.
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
                                // A boolean gets a new entry while fewer than three exist, setting
                                // bit 5.
                                if (((interop__2.isBoolean(arg1Value))) && count4_ < (3)) {
                                    s4_ = super.insert(new Boolean0Data(boolean0_cache));
                                    s4_.interop_ = s4_.insertAccessor(interop__2);
                                    s4_.exception_ = BranchProfile.create();
                                    VarHandle.storeStoreFence();
                                    this.boolean0_cache = s4_;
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
                    // Reached when cached booleans are excluded, full, or did not apply.
                    InteropLibrary boolean1_interop__ = null;
                    EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                    Node prev_1 = encapsulating_1.set(this);
                    try {
                        boolean1_interop__ = INTEROP_LIBRARY_.getUncached();
                        // A boolean here switches to the uncached case: exclude bit 3 set, list
                        // dropped, 0b10011111 clears bits 5 and 6 before bit 6 is set.
                        if (boolean1_interop__.isBoolean(arg1Value)) {
                            this.boolean1_exception_ = BranchProfile.create();
                            this.exclude_ = exclude = exclude | 0b00001000;
                            this.boolean0_cache = null;
                            this.state_0_ = state_0 = (state_0 & 0b10011111) | 0b01000000;
                            lock.unlock();
                            hasLock = false;
                            return doBoolean(arg0Value, arg1Value, boolean1_interop__, this.boolean1_exception_);
                        }
                    } finally {
                        encapsulating_1.set(prev_1);
                    }
                    // Nothing fits, so bit 7 activates doFail, run after unlocking.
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

            /**
             * UNINITIALIZED with no case bit; one bit with no list longer than one entry gives
             * MONOMORPHIC; else POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b11111110) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state_0 & 0b11111110) & ((state_0 & 0b11111110) - 1)) == 0) {
                    DoubleData s1_ = this.double_cache;
                    Number0Data s2_ = this.number0_cache;
                    Boolean0Data s4_ = this.boolean0_cache;
                    // A single active case whose list has two or three entries still counts as
                    // POLYMORPHIC.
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

            /**
             * Presets doPrimitive and doFail with the AOT mark, 0b10000011; a node already marked
             * is unchanged.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = this.state_0_;
                if ((state_0 & 0b1) != 0) {
                    return;
                }
                this.state_0_ = state_0 = state_0 | 0b10000011;
            }

            /**
             * Under the lock, zeroes both masks if the AOT bit is set.
             */
            private void resetAOT_() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b1) == 0) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            /**
             * False when an inactive uncached number or boolean case would take the value, so it
             * respecializes; with only bit 7 set, a boolean returns false.
             */
            private static boolean fallbackGuard_(int state_0, NFIType arg0Value, Object arg1Value) {
                if ((state_0 & 0b00010000) == 0 && INTEROP_LIBRARY_.getUncached().isNumber(arg1Value)) {
                    return false;
                }
                if ((state_0 & 0b01000000) == 0 && INTEROP_LIBRARY_.getUncached().isBoolean(arg1Value)) {
                    return false;
                }
                return true;
            }

            /**
             * One double entry: a library for one receiver kind and the next link.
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

            /**
             * Stateless shared form: numbers, then booleans, else doFail, with uncached libraries
             * and profiles.
             */
            @GeneratedBy(SimpleTypeCachedState.ToDouble.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToDouble {

                @CompilerDirectives.TruffleBoundary
                @Override
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    if (INTEROP_LIBRARY_.getUncached(arg1Value).isNumber(arg1Value)) {
                        return doNumber(arg0Value, arg1Value, (INTEROP_LIBRARY_.getUncached(arg1Value)), BranchProfile.getUncached());
                    }
                    if (INTEROP_LIBRARY_.getUncached(arg1Value).isBoolean(arg1Value)) {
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
                    return false;
                }
            }
        }
    }

    /**
     * Factory for ToFP80 nodes, with cases for interop numbers, serializable values and a failing
     * fallback.
     */
    @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
    static final class ToFP80Factory implements NodeFactory<SimpleTypeCachedState.ToFP80> {

        /**
         * Sole instance.
         */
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

        /**
         * Only an empty argument array is accepted.
         */
        @Override
        public SimpleTypeCachedState.ToFP80 createNode(Object... arguments) {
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

        /**
         * Cached form. state_0_ bits: 0 AOT, 1 cached number, 2 uncached number, 3 cached
         * serializable, 4 uncached serializable, 5 doFail. exclude_ bit 0 retires the cached
         * number list and bit 1 the cached serializable list. Unlike the integer kinds, activating
         * a later case never excludes an earlier one.
         */
        @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
        static final class ToFP80NodeGen extends SimpleTypeCachedState.ToFP80 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            /**
             * Read once per execute call without the lock; written under it.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the cached number entries, newest first, at most three; entries carry no
             * profile.
             */
            @Node.Child private Number0Data number0_cache;
            /**
             * Head of the cached serializable entries, each holding a serializable library.
             */
            @Node.Child private Serializable0Data serializable0_cache;

            private ToFP80NodeGen() {
            }

            /**
             * Fast path: cached and uncached number, cached and uncached serializable, then the
             * guarded fallback. Anything else invalidates compiled code and is specialized.
             */
            @Override
            @ExplodeLoop
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Interpreted calls on a node marked for AOT take the slow path.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0 /* is-active aot */) {
                    return executeAndSpecialize(arg0Value, arg1Value);
                }
                // 0b111110 covers bits 1 to 5.
                if ((state_0 & 0b111110) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                    if ((state_0 & 0b10) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) */) {
                        for (Number0Data s0_ = this.number0_cache; s0_ != null; s0_ = s0_.next_) {
                            // An entry applies when its library accepts the value and reports a
                            // number.
                            if ((s0_.interop_.accepts(arg1Value)) && (s0_.interop_.isNumber(arg1Value))) {
                                return doNumber(arg0Value, arg1Value, s0_.interop_);
                            }
                        }
                    }
                    // Uncached number case, converting behind number1Boundary.
                    if ((state_0 & 0b100) != 0 /* is-active doNumber(NFIType, Object, InteropLibrary) */) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary number1_interop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                            if (number1_interop__.isNumber(arg1Value)) {
                                return number1Boundary(state_0, arg0Value, arg1Value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    if ((state_0 & 0b1000) != 0 /* is-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                        for (Serializable0Data s2_ = this.serializable0_cache; s2_ != null; s2_ = s2_.next_) {
                            // An entry applies when its serializable library accepts the value and
                            // reports it serializable.
                            if ((s2_.serialize_.accepts(arg1Value)) && (s2_.serialize_.isSerializable(arg1Value))) {
                                return doSerializable(arg0Value, arg1Value, s2_.serialize_);
                            }
                        }
                    }
                    // Uncached serializable case, converting behind serializable1Boundary with
                    // this node as encapsulating node.
                    if ((state_0 & 0b10000) != 0 /* is-active doSerializable(NFIType, Object, SerializableLibrary) */) {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            SerializableLibrary serializable1_serialize__ = SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                            if (serializable1_serialize__.isSerializable(arg1Value)) {
                                return serializable1Boundary(state_0, arg0Value, arg1Value);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // doFail only when fallbackGuard_ allows it.
                    if ((state_0 & 0b100000) != 0 /* is-active doFail(NFIType, Object) */ && (fallbackGuard_(state_0, arg0Value, arg1Value))) {
                        return doFail(arg0Value, arg1Value);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(arg0Value, arg1Value);
            }

            /**
             * Uncached number conversion behind a boundary; doNumber here takes no profile.
             */
            @CompilerDirectives.TruffleBoundary
            private Object number1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                InteropLibrary number1_interop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                return doNumber(arg0Value, arg1Value, number1_interop__);
            }

            /**
             * Uncached serializable conversion behind a boundary.
             */
            @CompilerDirectives.TruffleBoundary
            private Object serializable1Boundary(int state_0, NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                SerializableLibrary serializable1_serialize__ = SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                return doSerializable(arg0Value, arg1Value, serializable1_serialize__);
            }

            /**
             * Specializes under the lock in the order of execute; each branch records its case,
             * unlocks, then converts.
             */
            private Object executeAndSpecialize(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0) /* is-active aot */ {
                        this.resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = this.exclude_;
                    // Cached number entries apply while exclude bit 0 is clear.
                    if ((exclude & 0b1) == 0 /* is-not-excluded doNumber(NFIType, Object, InteropLibrary) */) {
                        {
                            int count0_ = 0;
                            Number0Data s0_ = this.number0_cache;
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
                                InteropLibrary interop__ = super.insert(SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.create(arg1Value));
                                // A number gets a new entry while count0_ is below 3; bit 1 is set
                                // and nothing is excluded.
                                if (interop__.isNumber(arg1Value)) {
                                    if (count0_ < (3)) {
                                        s0_ = super.insert(new Number0Data(this.number0_cache));
                                        s0_.interop_ = s0_.insertAccessor(interop__);
                                        // The fence publishes the entry's library before the head
                                        // that execute reads without the lock.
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
                    // Reached when cached numbers are excluded, full, or did not apply.
                    InteropLibrary number1_interop__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            number1_interop__ = SimpleTypeCachedStateFactory.INTEROP_LIBRARY_.getUncached();
                            // A number here switches to the uncached case: exclude bit 0 set, list
                            // dropped, 0xfffffffd clears bit 1 and bit 2 is set, so 0b10 becomes
                            // 0b100.
                            if (number1_interop__.isNumber(arg1Value)) {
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
                    // Cached serializable entries apply while exclude bit 1 is clear.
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
                                SerializableLibrary serialize__ = super.insert(SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.create(arg1Value));
                                // A serializable value gets a new entry while count2_ is below 3,
                                // setting bit 3.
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
                    // Reached when cached serializable entries are excluded, full, or did not
                    // apply.
                    SerializableLibrary serializable1_serialize__ = null;
                    {
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            serializable1_serialize__ = SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.getUncached();
                            // A serializable value here switches to the uncached case: exclude bit
                            // 1 set, list dropped, 0xfffffff7 clears bit 3 and bit 4 is set.
                            if (serializable1_serialize__.isSerializable(arg1Value)) {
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
                    // Nothing fits: bit 5 activates doFail, run after unlocking.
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

            /**
             * UNINITIALIZED with no case bit; one bit with both lists at most one entry long gives
             * MONOMORPHIC; otherwise POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = this.state_0_;
                if ((state_0 & 0b111110) == 0 /* is-not-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    if ((state_0 & 0b111110 & ((state_0 & 0b111110) - 1)) == 0 /* is-single-active doNumber(NFIType, Object, InteropLibrary) || doNumber(NFIType, Object, InteropLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doSerializable(NFIType, Object, SerializableLibrary) || doFail(NFIType, Object) */) {
                        Number0Data s0_ = this.number0_cache;
                        Serializable0Data s2_ = this.serializable0_cache;
                        if ((s0_ == null || s0_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * Prepares for AOT by adding one serializable entry whose library is dispatched rather
             * than made for one value, letting that library prepare itself, and presetting the
             * serializable and fallback cases. A node already marked returns at once.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = this.state_0_;
                if ((state_0 & 0b1) != 0) /* is-active aot */ {
                    return;
                }
                {
                    Serializable0Data s2_ = super.insert(new Serializable0Data(this.serializable0_cache));
                    // createDispatched(2) gives a library that dispatches over up to two receiver
                    // kinds itself.
                    s2_.serialize_ = s2_.insertAccessor(SimpleTypeCachedStateFactory.SERIALIZABLE_LIBRARY_.createDispatched(2));
                    VarHandle.storeStoreFence();
                    this.serializable0_cache = s2_;
                    // Only a library implementing GenerateAOT.Provider is asked to prepare.
                    if (s2_.serialize_ instanceof GenerateAOT.Provider) {
                        assert NodeUtil.assertRecursion(s2_.serialize_, 1);
                        ((GenerateAOT.Provider) s2_.serialize_).prepareForAOT(language, root);
                    }
                }
                // 0b101001 sets bits 0, 3 and 5; numbers are not preset, so a number the preset
                // entry does not take fails fallbackGuard_ and respecializes.
                state_0 = state_0 | 0b101001 /* add-active aot doSerializable(NFIType, Object, SerializableLibrary) doFail(NFIType, Object) */;
                this.state_0_ = state_0;
            }

            /**
             * Under the lock, zeroes both masks and drops the serializable list when the AOT bit
             * is set, removing the dispatched entry that prepareForAOT added.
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
             * False when an inactive uncached number or serializable case would take the value, so
             * it respecializes; with state 0b100000 a number returns false.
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

            /**
             * One cached number entry: a library for one receiver kind and the next link; no
             * profile.
             */
            @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
            private static final class Number0Data extends Node {

                @Node.Child Number0Data next_;
                @Node.Child InteropLibrary interop_;

                Number0Data(Number0Data next_) {
                    this.next_ = next_;
                }

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                <T extends Node> T insertAccessor(T node) {
                    return super.insert(node);
                }
            }

            /**
             * One cached serializable entry holding a serializable library and the next link.
             */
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

            /**
             * Stateless shared form: numbers first, then serializable values, else doFail.
             */
            @GeneratedBy(SimpleTypeCachedState.ToFP80.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.ToFP80 {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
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
                    return false;
                }
            }

        }

        /**
         * New node per call, for the caller to adopt.
         */
        public static SimpleTypeCachedState.ToFP80 create() {
            return new ToFP80NodeGen();
        }

        public static SimpleTypeCachedState.ToFP80 getUncached() {
            return ToFP80NodeGen.UNCACHED;
        }

    }

    /**
     * Factory for FromFP80 nodes, which send non-number values with buffer elements to doBuffer
     * and everything else to doOther.
     */
    @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
    static final class FromFP80Factory implements NodeFactory<SimpleTypeCachedState.FromFP80> {

        /**
         * Sole instance.
         */
        private static final FromFP80Factory FROM_F_P80_FACTORY_INSTANCE = new FromFP80Factory();

        private FromFP80Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.FromFP80> getNodeClass() {
            return SimpleTypeCachedState.FromFP80.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        /**
         * Only an empty argument array is accepted.
         */
        @Override
        public SimpleTypeCachedState.FromFP80 createNode(Object... arguments) {
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.FromFP80 getUncachedInstance() {
            return FromFP80NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.FromFP80> getInstance() {
            return FROM_F_P80_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.FromFP80 create() {
            return new FromFP80NodeGen();
        }

        public static SimpleTypeCachedState.FromFP80 getUncached() {
            return FromFP80NodeGen.UNCACHED;
        }

        /**
         * Cached form holding at most one cached library instead of a list; a second buffer
         * receiver kind switches the buffer case to the uncached library.
         */
        @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
        static final class FromFP80NodeGen extends SimpleTypeCachedState.FromFP80 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            // bit 0: prepared for AOT; bit 1: cached doBuffer; bit 2: uncached doBuffer; bit 3: doOther
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            // bit 0: cached doBuffer is replaced by the uncached one
            @CompilerDirectives.CompilationFinal private volatile int exclude_;

            /**
             * The single cached buffer library, set when bit 1 activates.
             */
            @Node.Child private InteropLibrary buffer0_interop_;

            private FromFP80NodeGen() {
            }

            /**
             * Fast path: the cached buffer library, then the uncached buffer case, then doOther
             * behind fallbackGuard_. A value none of them takes invalidates compiled code and is
             * specialized; no list is walked, so there is no loop to unroll.
             */
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // Interpreted calls on a node marked for AOT take the slow path, which resets the
                // preset state.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                    return executeAndSpecialize(type, value);
                }
                // 0b1110 covers bits 1 to 3, the three cases.
                if ((state_0 & 0b1110) != 0) {
                    // The cached library is asked only after it accepts the value, and the value
                    // must have buffer elements and not be a number; a number with buffer elements
                    // is not taken here.
                    if ((state_0 & 0b10) != 0 && buffer0_interop_.accepts(value)
                            && buffer0_interop_.hasBufferElements(value) && !buffer0_interop_.isNumber(value)) {
                        return doBuffer(type, value, buffer0_interop_);
                    }
                    // Uncached buffer case, converting behind buffer1Boundary with this node as
                    // encapsulating node.
                    if ((state_0 & 0b100) != 0) {
                        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
                        Node prev = encapsulating.set(this);
                        try {
                            InteropLibrary buffer__uncached = INTEROP_LIBRARY_.getUncached();
                            if (buffer__uncached.hasBufferElements(value) && !buffer__uncached.isNumber(value)) {
                                return buffer1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating.set(prev);
                        }
                    }
                    // doOther only when fallbackGuard_ allows it.
                    if ((state_0 & 0b1000) != 0 && fallbackGuard_(state_0, type, value)) {
                        return doOther(type, value);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            /**
             * Runs doBuffer with the uncached library outside compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            private Object buffer1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary buffer = INTEROP_LIBRARY_.getUncached();
                return doBuffer(type, value, buffer);
            }

            /**
             * Specializes under the lock: reuse or set the one cached library, else switch to the
             * uncached buffer case, else activate doOther; each branch unlocks before converting.
             */
            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // exclude is either 0 or 1, since only bit 0 is ever set; 0 means the cached
                    // library may still be used or set.
                    if (exclude == 0) {
                        boolean duplicateFound0 = false;
                        // The cached library is reused when bit 1 is active and it takes the value
                        // as a non-number buffer.
                        if ((state_0 & 0b10) != 0 && buffer0_interop_.accepts(value)
                                && buffer0_interop_.hasBufferElements(value)
                                && !buffer0_interop_.isNumber(value)) {
                            duplicateFound0 = true;
                        }
                        if (!duplicateFound0) {
                            // Otherwise a library is made for the value, but it is kept only when
                            // the value is a non-number buffer and no library is cached yet.
                            InteropLibrary buffer__cache0 = super.insert(INTEROP_LIBRARY_.create(value));
                            if (buffer__cache0.hasBufferElements(value) && !buffer__cache0.isNumber(value)
                                    && (state_0 & 0b10) == 0) {
                                // Stores the library and sets bit 1; from a fresh node the state
                                // becomes 0b10.
                                this.buffer0_interop_ = super.insert(buffer__cache0);
                                this.state_0_ = state_0 = state_0 | 0b10;
                                duplicateFound0 = true;
                            }
                        }
                        // A reused or new cached library runs doBuffer after unlocking.
                        if (duplicateFound0) {
                            lock.unlock();
                            hasLock = false;
                            return doBuffer(type, value, buffer0_interop_);
                        }
                    }
                    // Reached when the cached case is excluded or cannot take the value. For
                    // example, a buffer of kind A is cached; a buffer of kind B fails the accepts
                    // test, is not cached because bit 1 is set, and arrives here.
                    InteropLibrary buffer__uncached = null;
                    EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
                    Node prev = encapsulating.set(this);
                    try {
                        buffer__uncached = INTEROP_LIBRARY_.getUncached();
                        // A non-number buffer switches to the uncached case: exclude bit 0 is set,
                        // bit 1 cleared and bit 2 set, so 0b10 becomes 0b100.
                        if (buffer__uncached.hasBufferElements(value) && !buffer__uncached.isNumber(value)) {
                            this.exclude_ = exclude = exclude | 0b1;
                            state_0 = state_0 & ~0b10;
                            this.state_0_ = state_0 = state_0 | 0b100;
                            lock.unlock();
                            hasLock = false;
                            return doBuffer(type, value, buffer__uncached);
                        }
                    } finally {
                        encapsulating.set(prev);
                    }
                    // Anything that is a number or has no buffer elements activates doOther with
                    // bit 3.
                    this.state_0_ = state_0 = state_0 | 0b1000;
                    lock.unlock();
                    hasLock = false;
                    return doOther(type, value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Without lists, cost depends only on how many of bits 1 to 3 are set: none
             * UNINITIALIZED, one MONOMORPHIC, more POLYMORPHIC.
             */
            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b1110) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                if ((state_0 & 0b1110 & ((state_0 & 0b1110) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Marks the node for AOT with only doOther preset; a node already marked is unchanged.
             */
            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b1) != 0) {
                    return;
                }
                // 0b1001 sets bits 0 and 3; compiled code from it sends non-number buffers back
                // through fallbackGuard_ to respecialize.
                this.state_0_ = state_0 = state_0 | 0b1001;
            }

            /**
             * Resets all specializations of a node prepared for AOT. May only be invoked with the
             * node lock held.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0) {
                    return;
                }
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            /**
             * False for a non-number buffer while the uncached buffer case is inactive, so such
             * values respecialize rather than reach doOther; with state 0b1000, a buffer value
             * gives false.
             */
            private static boolean fallbackGuard_(int state_0, NFIType type, Object value) {
                if ((state_0 & 0b100) == 0 && INTEROP_LIBRARY_.getUncached().hasBufferElements(value)
                        && !INTEROP_LIBRARY_.getUncached().isNumber(value)) {
                    return false;
                }
                return true;
            }

            /**
             * Stateless shared form: a non-number buffer goes to doBuffer with the uncached
             * library, anything else to doOther.
             */
            @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.FromFP80 {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    if (INTEROP_LIBRARY_.getUncached(value).hasBufferElements(value) && !INTEROP_LIBRARY_.getUncached(value).isNumber(value)) {
                        return doBuffer(type, value, INTEROP_LIBRARY_.getUncached(value));
                    }
                    return doOther(type, value);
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
