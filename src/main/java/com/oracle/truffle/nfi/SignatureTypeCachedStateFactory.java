/*
 * Converts values across the native boundary in two directions, each through a self-specializing
 * node: ClosureToNative turns an executable value into a native closure, and FunctionPtrFromNative
 * sends zero, null or interop-null values to doNull and everything else to doBind. Each node keeps
 * a volatile bit set of active cases and an exclude set. execute tests those bits without locking;
 * on a miss it drops to the interpreter and calls executeAndSpecialize, which takes the node lock,
 * picks the first case whose guard holds, records it and then runs it. Cached library nodes sit in
 * linked chains of at most three entries; overflow switches that case to uncached libraries and
 * clears the chain. prepareForAOT presets bits, and the first interpreted call afterwards resets
 * them.
 */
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
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.api.SignatureLibrary;

import java.lang.invoke.VarHandle;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the two node factories and the library factories that both node kinds share.
 */
@GeneratedBy(SignatureTypeCachedState.class)
final class SignatureTypeCachedStateFactory {

    /**
     * Returns both factory singletons, closure conversion first, as a new fixed-size list on each
     * call.
     */
    public static List<NodeFactory<? extends ConvertTypeNode>> getFactories() {
        return Arrays.asList(SignatureTypeCachedStateFactory.ClosureToNativeFactory.getInstance(), SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.getInstance());
    }

    /**
     * Resolved once when the class loads; create(...) gives cached library nodes for one receiver,
     * and getUncached gives shared instances that dispatch on each call.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<SignatureLibrary> SIGNATURE_LIBRARY_ = LibraryFactory.resolve(SignatureLibrary.class);

    /**
     * Singleton factory for closure conversion nodes; the node takes no constructor arguments.
     */
    @GeneratedBy(SignatureTypeCachedState.ClosureToNative.class)
    static final class ClosureToNativeFactory implements NodeFactory<SignatureTypeCachedState.ClosureToNative> {

        private static final SignatureTypeCachedStateFactory.ClosureToNativeFactory CLOSURE_TO_NATIVE_FACTORY_INSTANCE = new SignatureTypeCachedStateFactory.ClosureToNativeFactory();

        private ClosureToNativeFactory() {
        }

        public Class<SignatureTypeCachedState.ClosureToNative> getNodeClass() {
            return SignatureTypeCachedState.ClosureToNative.class;
        }

        /**
         * One Node.class entry per value that execute receives: type, then arg.
         */
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        /**
         * A single, empty constructor signature, matching create().
         */
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        @Override
        public SignatureTypeCachedState.ClosureToNative createNode(Object... arguments) {
            // Any argument makes the call fail. For example, createNode() returns a fresh node and
            // createNode(x) throws IllegalArgumentException.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SignatureTypeCachedState.ClosureToNative getUncachedInstance() {
            return ClosureToNativeNodeGen.UNCACHED;
        }

        static NodeFactory<SignatureTypeCachedState.ClosureToNative> getInstance() {
            return CLOSURE_TO_NATIVE_FACTORY_INSTANCE;
        }

        /**
         * Each call yields a new node with all state and exclude bits at zero, so its first
         * execute always specializes.
         */
        public static SignatureTypeCachedState.ClosureToNative create() {
            return new ClosureToNativeNodeGen();
        }

        public static SignatureTypeCachedState.ClosureToNative getUncached() {
            return ClosureToNativeNodeGen.UNCACHED;
        }

        /**
         * Specializing node. Bit 0 of state_0_ marks AOT preparation, bit 1 the cached-library
         * case, bit 2 the uncached-library case and bit 3 the fallback. Bit 0 of exclude_ bars the
         * cached case permanently once it has overflowed.
         */
        @GeneratedBy(SignatureTypeCachedState.ClosureToNative.class)
        static final class ClosureToNativeNodeGen extends SignatureTypeCachedState.ClosureToNative implements GenerateAOT.Provider {

            private static final SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.Uncached UNCACHED = new SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.Uncached();

            private ClosureToNativeNodeGen() {
            }

            /**
             * Read once per call into a local, so every check in one execute sees the same
             * snapshot. It is volatile so writes made under the lock reach lock-free readers, and
             * compiled code folds it as a constant, which is why each miss goes through
             * transferToInterpreterAndInvalidate before the bits change.
             */
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            /**
             * Written only under the lock in executeAndSpecialize and cleared by resetAOT_;
             * execute never reads it.
             */
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Head of the cached-library chain. New entries are pushed at the head, so the newest
             * is tried first; set to null when the cached case is excluded.
             */
            @Node.Child private SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data convertToNative0_cache;

            @Override
            @ExplodeLoop
            Object execute(NFIType type, Object arg) throws UnsupportedTypeException {
                int state_0 = state_0_;

                // Only in the interpreter, an AOT-prepared node sends its call to
                // executeAndSpecialize, which discards the preset bits. Compiled code ignores the
                // marker and uses the preset cases.
                if (CompilerDirectives.inInterpreter()) {
                    if ((state_0 & 0b1) != 0 /* is-active prepareForAOT */) {
                        return executeAndSpecialize(type, arg);
                    }
                }

                // Mask 0b1110 covers the three execution cases. If none is active, the node has
                // not specialized yet and falls through to specialization.
                if ((state_0 & 0b1110) != 0 /* is-active convertToNative(InteropLibrary, SignatureLibrary), convertToNative(uncached libraries), fallback */) {
                    if ((state_0 & 0b10) != 0 /* is-active convertToNative(InteropLibrary, SignatureLibrary) */) {
                        SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data s0_ = convertToNative0_cache;
                        // Walks at most three entries, and ExplodeLoop unrolls the walk in
                        // compiled code. An entry matches only if both its libraries accept the
                        // current values and arg is executable.
                        while (s0_ != null) {
                            if (s0_.interop_.accepts(arg) && s0_.library_.accepts(type.runtimeData) && s0_.interop_.isExecutable(arg)) {
                                return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg, s0_.interop_, s0_.library_);
                            }
                            s0_ = s0_.next_;
                        }
                    }
                    if ((state_0 & 0b100) != 0 /* is-active convertToNative(uncached libraries) */) {
                        // Makes this node the encapsulating node while the uncached interop
                        // library is used. The finally block restores the previous one even if
                        // isExecutable throws.
                        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                        Node prev_ = encapsulating_.set(this);
                        try {
                            InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                            if (interop__.isExecutable(arg)) {
                                // The conversion runs behind a TruffleBoundary, which keeps the
                                // uncached library calls out of compiled code.
                                return convertToNative1Boundary(state_0, type, arg);
                            }
                        } finally {
                            encapsulating_.set(prev_);
                        }
                    }
                    // Fallback runs only for values that fallbackGuard_ lets through, that is,
                    // values not found executable.
                    if ((state_0 & 0b1000) != 0 /* is-active fallback */ && fallbackGuard_(state_0, type, arg)) {
                        return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg);
                    }
                }
                // No active case matched, so compiled code that assumed the current bits is
                // invalidated and the node respecializes in the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, arg);
            }

            /**
             * Uses the generic uncached libraries, not ones tied to arg, because this path serves
             * any receiver.
             */
            @CompilerDirectives.TruffleBoundary
            private Object convertToNative1Boundary(int state_0, NFIType type, Object arg) throws UnsupportedTypeException {
                InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                SignatureLibrary library__ = (SIGNATURE_LIBRARY_.getUncached());
                return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg, interop__, library__);
            }

            @SuppressWarnings("static-method")
            private Object executeAndSpecialize(NFIType type, Object arg) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // An AOT-prepared node starts over here: resetAOT_ zeroes state and exclude
                    // before they are read into locals.
                    if ((state_0_ & 0b1) != 0 /* is-active prepareForAOT */) {
                        resetAOT_();
                    }

                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // exclude is zero only while the cached case has not overflowed; once bit 0 is
                    // set, this whole block is skipped.
                    if (exclude == 0 /* is-not-exclude convertToNative(InteropLibrary, SignatureLibrary) */) {
                        // Counts the entries walked, capped at 3, to decide whether one more may
                        // be added. With two non-matching entries the walk ends at count0_ = 2, so
                        // a third entry is pushed; with three, it ends at 3 and nothing is added.
                        int count0_ = 0;
                        SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data s0_ = convertToNative0_cache;
                        if ((state_0 & 0b10) != 0 /* is-active convertToNative(InteropLibrary, SignatureLibrary) */) {
                            while (s0_ != null && !(s0_.interop_.accepts(arg) && s0_.library_.accepts(type.runtimeData) && s0_.interop_.isExecutable(arg))) {
                                s0_ = s0_.next_;
                                if (count0_ < (3)) {
                                    count0_++;
                                }
                            }
                        }
                        if (s0_ == null) {
                            // The interop library is created for arg and adopted by this node
                            // before the guard runs, so isExecutable is answered by a library
                            // specialized for arg.
                            InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(arg));
                            if (interop__.isExecutable(arg)){
                                if (count0_ < (3)) {
                                    // The new entry links to the old head, then adopts its two
                                    // libraries as its own children.
                                    s0_ = super.insert(new SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data(convertToNative0_cache));
                                    s0_.interop_ = s0_.insertAccessor((interop__));
                                    s0_.library_ = s0_.insertAccessor(SIGNATURE_LIBRARY_.create(type.runtimeData));
                                    // Orders the stores so that a lock-free reader in execute that
                                    // sees the new head also sees its interop_ and library_
                                    // already set.
                                    VarHandle.storeStoreFence();
                                    convertToNative0_cache = s0_;
                                    state_0 = state_0 | 0b10 /* add-active convertToNative(InteropLibrary, SignatureLibrary) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        // s0_ is non-null for an existing match or for the entry just added. If
                        // the limit was reached and nothing matched, it stays null and the
                        // uncached case is tried next.
                        if (s0_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg, s0_.interop_, s0_.library_);
                        }
                    }
                    SignatureLibrary library__ = null;
                    InteropLibrary interop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        interop__ = (INTEROP_LIBRARY_.getUncached());
                        // Reached when the cached case is excluded or full. An executable arg
                        // excludes the cached case from then on, drops its chain and activates the
                        // uncached case. For example, a value that none of three full entries
                        // accepts leaves the node with bit 2 set and bit 1 cleared.
                        if (interop__.isExecutable(arg)) {
                            library__ = (SIGNATURE_LIBRARY_.getUncached());
                            exclude_ = exclude | 0b1 /* add-exclude convertToNative(InteropLibrary, SignatureLibrary) */;
                            convertToNative0_cache = null;
                            // 0xfffffffd clears only bit 1, the cached case.
                            state_0 = state_0 & 0xfffffffd /* remove-active convertToNative(InteropLibrary, SignatureLibrary) */;
                            state_0 = state_0 | 0b100 /* add-active convertToNative(uncached libraries) */;
                            state_0_ = state_0;
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg, interop__, library__);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                    // Only values the uncached library finds not executable get here. The fallback
                    // bit stays set, so later such values are handled in execute without taking
                    // the lock.
                    state_0 = state_0 | 0b1000 /* add-active fallback */;
                    state_0_ = state_0;
                    lock.unlock();
                    hasLock = false;
                    return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Returns true when fallback may run. While the uncached case is inactive, it rejects
             * executable values, which must specialize instead. While that case is active, execute
             * has already tested isExecutable before reaching fallback, so no second test is made.
             */
            private static boolean fallbackGuard_(int state_0, NFIType type, Object arg) {
                if ((state_0 & 0b100) == 0 /* is-not-active convertToNative(uncached libraries) */ && (INTEROP_LIBRARY_.getUncached().isExecutable(arg))) {
                    return false;
                }
                return true;
            }

            /**
             * UNINITIALIZED when no execution case is active. x & (x - 1) is zero only when x has
             * a single bit set. For example, 0b0010 & 0b0001 = 0 is one case, MONOMORPHIC if the
             * chain has at most one entry, while 0b1010 leaves 0b1000, two cases, so POLYMORPHIC.
             * The AOT bit is masked out.
             */
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b1110) == 0b0 /* is-not-active convertToNative(InteropLibrary, SignatureLibrary), convertToNative(uncached libraries), fallback */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    if (((state_0 & 0b1110) & ((state_0 & 0b1110) - 1)) == 0 /* is-single-active convertToNative(InteropLibrary, SignatureLibrary), convertToNative(uncached libraries), fallback */) {
                        SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data s0_ = convertToNative0_cache;
                        if ((s0_ == null || s0_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            @SuppressWarnings("static-method")
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock)(getLock())).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b1) != 0 /* is-active prepareForAOT */) return;
                state_0 = state_0 | 0b1 /* add-active prepareForAOT */;
                state_0 = state_0 | 0b1000 /* add-active fallback */;
                state_0_ = state_0;
            }

            /**
             * Clears all bits and exclusions, but only while the AOT marker is set;
             * convertToNative0_cache is not touched.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0 /* is-not-active prepareForAOT */) return;
                state_0_ = 0;
                exclude_ = 0;
            }

            @SuppressWarnings("static-method")
            @GeneratedBy(SignatureTypeCachedState.ClosureToNative.class)
            private static final class ConvertToNative0Data extends Node {

                @Node.Child SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data next_;
                @Node.Child InteropLibrary interop_;
                @Node.Child SignatureLibrary library_;

                ConvertToNative0Data(SignatureTypeCachedStateFactory.ClosureToNativeFactory.ClosureToNativeNodeGen.ConvertToNative0Data next_) {
                    this.next_ = next_;
                }

                /**
                 * Reports NONE so the entry adds nothing to the tree's cost; the owning node
                 * reports for the chain.
                 */
                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                /**
                 * Gives the enclosing class access to insert, which Node keeps protected, so it
                 * can adopt libraries as this entry's children.
                 */
                protected <T extends Node> T insertAccessor(T node) {
                    return insert(node);
                }
            }

            @GeneratedBy(SignatureTypeCachedState.ClosureToNative.class)
            @DenyReplace
            private static final class Uncached extends SignatureTypeCachedState.ClosureToNative {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object arg) throws UnsupportedTypeException {
                    // Same order as the specializing node: executable values take the library path
                    // with uncached libraries resolved for arg and type.runtimeData, and
                    // everything else takes the fallback.
                    if (INTEROP_LIBRARY_.getUncached(arg).isExecutable(arg)) return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg, INTEROP_LIBRARY_.getUncached(arg), SIGNATURE_LIBRARY_.getUncached(type.runtimeData));
                    return SignatureTypeCachedState.ClosureToNative.convertToNative(type, arg);
                }

                @Override
                public NodeCost getCost() {
                    // Always MEGAMORPHIC, since every call dispatches afresh.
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
     * Singleton factory for function-pointer nodes; like the closure factory, it accepts only an
     * empty argument array.
     */
    @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
    static final class FunctionPtrFromNativeFactory implements NodeFactory<SignatureTypeCachedState.FunctionPtrFromNative> {

        private static final SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory FUNCTION_PTR_FROM_NATIVE_FACTORY_INSTANCE = new SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory();

        private FunctionPtrFromNativeFactory() {
        }

        public Class<SignatureTypeCachedState.FunctionPtrFromNative> getNodeClass() {
            return SignatureTypeCachedState.FunctionPtrFromNative.class;
        }

        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        @Override
        public SignatureTypeCachedState.FunctionPtrFromNative createNode(Object... arguments) {
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SignatureTypeCachedState.FunctionPtrFromNative getUncachedInstance() {
            return FunctionPtrFromNativeNodeGen.UNCACHED;
        }

        static NodeFactory<SignatureTypeCachedState.FunctionPtrFromNative> getInstance() {
            return FUNCTION_PTR_FROM_NATIVE_FACTORY_INSTANCE;
        }

        /**
         * Each call yields a fresh node with no case active.
         */
        public static SignatureTypeCachedState.FunctionPtrFromNative create() {
            return new FunctionPtrFromNativeNodeGen();
        }

        public static SignatureTypeCachedState.FunctionPtrFromNative getUncached() {
            return FunctionPtrFromNativeNodeGen.UNCACHED;
        }

        /**
         * Bit layout of state_0_: 0 is the AOT marker; 1 is a zero Long; 2 is Java null; 3 and 4
         * are interop null with cached or uncached library; 5 and 6 are a non-zero Long with
         * cached or uncached SignatureLibrary; 7 and 8 are a non-null object with cached or
         * uncached libraries. exclude_ bits 0, 1 and 2 bar the cached cases at bits 3, 5 and 7.
         */
        @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
        static final class FunctionPtrFromNativeNodeGen extends SignatureTypeCachedState.FunctionPtrFromNative implements GenerateAOT.Provider {

            private static final SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Uncached UNCACHED = new SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Uncached();

            private FunctionPtrFromNativeNodeGen() {
            }

            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            @CompilerDirectives.CompilationFinal private volatile int exclude_;
            /**
             * Three separate chains, for bits 3, 5 and 7. Each holds at most three entries and is
             * set to null when its case is excluded.
             */
            @Node.Child private SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data null2_cache;
            @Node.Child private SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data bind0_cache;
            @Node.Child private SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data bind2_cache;

            @Override
            @ExplodeLoop
            Object execute(NFIType type, Object arg) throws UnsupportedTypeException {
                int state_0 = state_0_;

                if (CompilerDirectives.inInterpreter()) {
                    if ((state_0 & 0b1) != 0 /* is-active prepareForAOT */) {
                        return executeAndSpecialize(type, arg);
                    }
                }

                // 0b111111110 covers bits 1 to 8, every case except the AOT marker.
                if ((state_0 & 0b111111110) != 0 /* is-active any doNull or doBind specialization */) {
                    // The zero-Long test comes before any null test. For example, arg = Long 0
                    // returns doNull(type, 0L) without consulting a library.
                    if ((state_0 & 0b10) != 0 /* is-active doNull(long) */ && arg instanceof Long) {
                        long lArg = (long) arg;
                        if (lArg == 0L) {
                            return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, lArg);
                        }
                    }
                    if ((state_0 & 0b11100) != 0 /* is-active doNull(null), doNull(Object, InteropLibrary), doNull(Object, uncached InteropLibrary) */) {
                        if ((state_0 & 0b100) != 0 /* is-active doNull(null) */) {
                            // Only a Java null matches here; an interop null object falls to the
                            // library checks below.
                            if (arg == null) {
                                return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg);
                            }
                        }
                        if ((state_0 & 0b1000) != 0 /* is-active doNull(Object, InteropLibrary) */) {
                            SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data s2_ = null2_cache;
                            while (s2_ != null) {
                                // An entry matches when its library accepts arg and reports it as
                                // null.
                                if (s2_.interop_.accepts(arg) && s2_.interop_.isNull(arg)) {
                                    return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg, s2_.interop_);
                                }
                                s2_ = s2_.next_;
                            }
                        }
                        if ((state_0 & 0b10000) != 0 /* is-active doNull(Object, uncached InteropLibrary) */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                                if (interop__.isNull(arg)) {
                                    return null3Boundary(state_0, type, arg);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                    }
                    // Both long-bind cases need a Long, so arg is unboxed once for both.
                    if ((state_0 & 0b1100000) != 0 /* is-active doBind(long, SignatureLibrary), doBind(long, uncached SignatureLibrary) */ && arg instanceof Long) {
                        long lArg1 = (long) arg;
                        if ((state_0 & 0b100000) != 0 /* is-active doBind(long, SignatureLibrary) */) {
                            SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data s4_ = bind0_cache;
                            while (s4_ != null) {
                                // Entries are keyed only on type.runtimeData; the pointer value
                                // just has to be non-zero.
                                if (s4_.library_.accepts(type.runtimeData) && lArg1 != 0L) {
                                    return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, lArg1, s4_.library_);
                                }
                                s4_ = s4_.next_;
                            }
                        }
                        if ((state_0 & 0b1000000) != 0 /* is-active doBind(long, uncached SignatureLibrary) */) {
                            if (lArg1 != 0L) {
                                return bind1Boundary(state_0, type, lArg1);
                            }
                        }
                    }
                    // Covers both object-bind cases, the last cases tried.
                    if ((state_0 & 0b110000000) != 0 /* is-active doBind(Object, InteropLibrary, SignatureLibrary), doBind(Object, uncached libraries) */) {
                        if ((state_0 & 0b10000000) != 0 /* is-active doBind(Object, InteropLibrary, SignatureLibrary) */) {
                            SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data s6_ = bind2_cache;
                            while (s6_ != null) {
                                if (s6_.interop_.accepts(arg) && s6_.library_.accepts(type.runtimeData) && !s6_.interop_.isNull(arg)) {
                                    return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, arg, s6_.interop_, s6_.library_);
                                }
                                s6_ = s6_.next_;
                            }
                        }
                        if ((state_0 & 0b100000000) != 0 /* is-active doBind(Object, uncached libraries) */) {
                            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                            Node prev_ = encapsulating_.set(this);
                            try {
                                InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                                // Uses the encapsulating-node set around it, then hands off to a
                                // boundary for the bind itself.
                                if (!interop__.isNull(arg)) {
                                    return bind3Boundary(state_0, type, arg);
                                }
                            } finally {
                                encapsulating_.set(prev_);
                            }
                        }
                    }
                }
                // No active case accepted the values, so compiled code is invalidated and the node
                // respecializes.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, arg);
            }

            /**
             * The generic uncached interop library is used behind a boundary, so the call is not
             * compiled in.
             */
            @CompilerDirectives.TruffleBoundary
            private Object null3Boundary(int state_0, NFIType type, Object arg) throws UnsupportedTypeException {
                InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg, interop__);
            }

            /**
             * Unlike the other boundaries, this one sets the encapsulating node itself, because
             * execute calls it without doing so. The SignatureLibrary is the uncached one for
             * type.runtimeData.
             */
            @CompilerDirectives.TruffleBoundary
            private Object bind1Boundary(int state_0, NFIType type, long lArg) throws UnsupportedTypeException {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    SignatureLibrary library__ = (SIGNATURE_LIBRARY_.getUncached(type.runtimeData));
                    return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, lArg, library__);
                } finally {
                    encapsulating_.set(prev_);
                }
            }

            /**
             * Uses generic uncached libraries, not ones resolved for arg or runtimeData.
             */
            @CompilerDirectives.TruffleBoundary
            private Object bind3Boundary(int state_0, NFIType type, Object arg) throws UnsupportedTypeException {
                InteropLibrary interop__ = (INTEROP_LIBRARY_.getUncached());
                SignatureLibrary library__ = (SIGNATURE_LIBRARY_.getUncached());
                return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, arg, interop__, library__);
            }

            @SuppressWarnings("static-method")
            private Object executeAndSpecialize(NFIType type, Object arg) throws UnsupportedTypeException {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    if ((state_0_ & 0b1) != 0 /* is-active prepareForAOT */) {
                        resetAOT_();
                    }

                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // The zero-Long and Java-null cases keep no cache and have no exclusion, so
                    // they only set their bit.
                    if (arg instanceof Long) {
                        long lArg = (long) arg;
                        if (lArg == 0L) {
                            state_0 = state_0 | 0b10 /* add-active doNull(long) */;
                            state_0_ = state_0;
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, lArg);
                        }
                    }
                    if (arg == null) {
                        state_0 = state_0 | 0b100 /* add-active doNull(null) */;
                        state_0_ = state_0;
                        lock.unlock();
                        hasLock = false;
                        return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg);
                    }
                    if ((exclude & 0b1) == 0 /* is-not-exclude doNull(Object, InteropLibrary) */) {
                        // Counts the entries walked, capped at 3. With three non-matching entries,
                        // count2_ ends at 3 and no fourth entry is added.
                        int count2_ = 0;
                        SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data s2_ = null2_cache;
                        if ((state_0 & 0b1000) != 0 /* is-active doNull(Object, InteropLibrary) */) {
                            while (s2_ != null && !(s2_.interop_.accepts(arg) && s2_.interop_.isNull(arg))) {
                                s2_ = s2_.next_;
                                if (count2_ < (3)) {
                                    count2_++;
                                }
                            }
                        }
                        if (s2_ == null) {
                            // Created for arg and adopted before the isNull guard is tested.
                            InteropLibrary interop__ = super.insert(INTEROP_LIBRARY_.create(arg));
                            if (interop__.isNull(arg)){
                                if (count2_ < (3)) {
                                    s2_ = super.insert(new SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data(null2_cache));
                                    s2_.interop_ = s2_.insertAccessor((interop__));
                                    // Makes the entry's interop_ visible before lock-free readers
                                    // can reach the entry through null2_cache.
                                    VarHandle.storeStoreFence();
                                    null2_cache = s2_;
                                    state_0 = state_0 | 0b1000 /* add-active doNull(Object, InteropLibrary) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        // Non-null for an existing match or a new entry; null when the chain is
                        // full or arg is not null, so the uncached test follows.
                        if (s2_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg, s2_.interop_);
                        }
                    }
                    InteropLibrary interop__ = null;
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        interop__ = (INTEROP_LIBRARY_.getUncached());
                        // When the uncached library reports null, the cached null case is excluded
                        // for good and its chain emptied. This also happens when the chain has
                        // merely filled up.
                        if (interop__.isNull(arg)) {
                            exclude_ = exclude | 0b1 /* add-exclude doNull(Object, InteropLibrary) */;
                            null2_cache = null;
                            // 0xfffffff7 clears bit 3, the cached interop-null case.
                            state_0 = state_0 & 0xfffffff7 /* remove-active doNull(Object, InteropLibrary) */;
                            state_0 = state_0 | 0b10000 /* add-active doNull(Object, uncached InteropLibrary) */;
                            state_0_ = state_0;
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg, interop__);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                    // A Long that gets here is non-zero, because a zero Long returned at the top;
                    // the guard below still tests it.
                    if (arg instanceof Long) {
                        long lArg1 = (long) arg;
                        if ((exclude & 0b10) == 0 /* is-not-exclude doBind(long, SignatureLibrary) */) {
                            int count4_ = 0;
                            SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data s4_ = bind0_cache;
                            if ((state_0 & 0b100000) != 0 /* is-active doBind(long, SignatureLibrary) */) {
                                // Skips entries whose library does not accept this runtimeData;
                                // the count caps the chain at three.
                                while (s4_ != null && !(s4_.library_.accepts(type.runtimeData) && lArg1 != 0L)) {
                                    s4_ = s4_.next_;
                                    if (count4_ < (3)) {
                                        count4_++;
                                    }
                                }
                            }
                            if (s4_ == null) {
                                if (lArg1 != 0L){
                                    if (count4_ < (3)) {
                                        // The entry holds only a SignatureLibrary created for
                                        // type.runtimeData; the long value is not part of the key.
                                        s4_ = super.insert(new SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data(bind0_cache));
                                        s4_.library_ = s4_.insertAccessor(SIGNATURE_LIBRARY_.create(type.runtimeData));
                                        // Publishes the entry's library_ before the entry becomes
                                        // reachable from bind0_cache.
                                        VarHandle.storeStoreFence();
                                        bind0_cache = s4_;
                                        state_0 = state_0 | 0b100000 /* add-active doBind(long, SignatureLibrary) */;
                                        state_0_ = state_0;
                                    }
                                }
                            }
                            if (s4_ != null) {
                                lock.unlock();
                                hasLock = false;
                                return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, lArg1, s4_.library_);
                            }
                        }
                        SignatureLibrary library__ = null;
                        EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                        Node prev_1 = encapsulating_1.set(this);
                        try {
                            // Reached when the cached long case is excluded or full. Taking the
                            // uncached library excludes the cached case from then on.
                            if (lArg1 != 0L) {
                                library__ = (SIGNATURE_LIBRARY_.getUncached(type.runtimeData));
                                exclude_ = exclude | 0b10 /* add-exclude doBind(long, SignatureLibrary) */;
                                bind0_cache = null;
                                // 0xffffffdf clears bit 5, the cached long-bind case.
                                state_0 = state_0 & 0xffffffdf /* remove-active doBind(long, SignatureLibrary) */;
                                state_0 = state_0 | 0b1000000 /* add-active doBind(long, uncached SignatureLibrary) */;
                                state_0_ = state_0;
                                lock.unlock();
                                hasLock = false;
                                return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, lArg1, library__);
                            }
                        } finally {
                            encapsulating_1.set(prev_1);
                        }
                    }
                    if ((exclude & 0b100) == 0 /* is-not-exclude doBind(Object, InteropLibrary, SignatureLibrary) */) {
                        int count6_ = 0;
                        SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data s6_ = bind2_cache;
                        if ((state_0 & 0b10000000) != 0 /* is-active doBind(Object, InteropLibrary, SignatureLibrary) */) {
                            // Matches when both libraries accept the current values and arg is not
                            // null by interop.
                            while (s6_ != null && !(s6_.interop_.accepts(arg) && s6_.library_.accepts(type.runtimeData) && !s6_.interop_.isNull(arg))) {
                                s6_ = s6_.next_;
                                if (count6_ < (3)) {
                                    count6_++;
                                }
                            }
                        }
                        if (s6_ == null) {
                            // Created for arg and adopted before the not-null guard runs, as in
                            // the other cached cases.
                            InteropLibrary interop__1 = super.insert(INTEROP_LIBRARY_.create(arg));
                            if (!interop__1.isNull(arg)){
                                if (count6_ < (3)) {
                                    s6_ = super.insert(new SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data(bind2_cache));
                                    s6_.interop_ = s6_.insertAccessor((interop__1));
                                    // The SignatureLibrary is created for type.runtimeData, so
                                    // each entry is tied to one receiver kind and one runtimeData.
                                    s6_.library_ = s6_.insertAccessor(SIGNATURE_LIBRARY_.create(type.runtimeData));
                                    VarHandle.storeStoreFence();
                                    bind2_cache = s6_;
                                    state_0 = state_0 | 0b10000000 /* add-active doBind(Object, InteropLibrary, SignatureLibrary) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                        if (s6_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, arg, s6_.interop_, s6_.library_);
                        }
                    }
                    SignatureLibrary library__1 = null;
                    InteropLibrary interop__2 = null;
                    EncapsulatingNodeReference encapsulating_1 = EncapsulatingNodeReference.getCurrent();
                    Node prev_1 = encapsulating_1.set(this);
                    try {
                        interop__2 = (INTEROP_LIBRARY_.getUncached());
                        // Last case: a value interop does not report as null. It excludes the
                        // cached object case and moves the node to bit 8.
                        if (!interop__2.isNull(arg)) {
                            library__1 = (SIGNATURE_LIBRARY_.getUncached());
                            exclude_ = exclude | 0b100 /* add-exclude doBind(Object, InteropLibrary, SignatureLibrary) */;
                            bind2_cache = null;
                            // 0xffffff7f clears bit 7, the cached object-bind case.
                            state_0 = state_0 & 0xffffff7f /* remove-active doBind(Object, InteropLibrary, SignatureLibrary) */;
                            state_0 = state_0 | 0b100000000 /* add-active doBind(Object, uncached libraries) */;
                            state_0_ = state_0;
                            lock.unlock();
                            hasLock = false;
                            return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, arg, interop__2, library__1);
                        }
                    } finally {
                        encapsulating_1.set(prev_1);
                    }
                    // Raised with type and arg when no case above returned.
                    throw new UnsupportedSpecializationException(this, new Node[] { null, null }, type, arg);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Same single-bit test as for closure conversion, over bits 1 to 8. MONOMORPHIC also
             * needs each of the three chains to hold at most one entry.
             */
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b111111110) == 0b0 /* is-not-active any doNull or doBind specialization */) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    if (((state_0 & 0b111111110) & ((state_0 & 0b111111110) - 1)) == 0 /* is-single-active doNull or doBind specialization */) {
                        SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data s2_ = null2_cache;
                        SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data s4_ = bind0_cache;
                        SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data s6_ = bind2_cache;
                        if ((s2_ == null || s2_.next_ == null) && (s4_ == null || s4_.next_ == null) && (s6_ == null || s6_.next_ == null)) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            @SuppressWarnings("static-method")
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                assert !isAdoptable() || ((ReentrantLock)(getLock())).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b1) != 0 /* is-active prepareForAOT */) return;
                state_0 = state_0 | 0b1 /* add-active prepareForAOT */;
                state_0 = state_0 | 0b10 /* add-active doNull(long) */;
                state_0 = state_0 | 0b100 /* add-active doNull(null) */;
                state_0_ = state_0;
            }

            /**
             * Clears all bits and exclusions only while the AOT marker is set; the three chains
             * are left as they are.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0 /* is-not-active prepareForAOT */) return;
                state_0_ = 0;
                exclude_ = 0;
            }

            @SuppressWarnings("static-method")
            @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
            private static final class Null2Data extends Node {

                @Node.Child SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data next_;
                @Node.Child InteropLibrary interop_;

                Null2Data(SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Null2Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                protected <T extends Node> T insertAccessor(T node) {
                    return insert(node);
                }
            }

            @SuppressWarnings("static-method")
            @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
            private static final class Bind0Data extends Node {

                @Node.Child SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data next_;
                @Node.Child SignatureLibrary library_;

                Bind0Data(SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind0Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                protected <T extends Node> T insertAccessor(T node) {
                    return insert(node);
                }
            }

            @SuppressWarnings("static-method")
            @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
            private static final class Bind2Data extends Node {

                @Node.Child SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data next_;
                @Node.Child InteropLibrary interop_;
                @Node.Child SignatureLibrary library_;

                Bind2Data(SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory.FunctionPtrFromNativeNodeGen.Bind2Data next_) {
                    this.next_ = next_;
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

                protected <T extends Node> T insertAccessor(T node) {
                    return insert(node);
                }
            }

            @GeneratedBy(SignatureTypeCachedState.FunctionPtrFromNative.class)
            @DenyReplace
            private static final class Uncached extends SignatureTypeCachedState.FunctionPtrFromNative {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object arg) throws UnsupportedTypeException {
                    if (arg instanceof Long) {
                        long lArg = (long) arg;
                        if (lArg == 0L) {
                            return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, lArg);
                        }
                    }
                    if (arg == null) {
                        return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg);
                    }
                    // A value that is not Java null but that interop reports as null goes to
                    // doNull with the uncached interop library for arg.
                    if (INTEROP_LIBRARY_.getUncached(arg).isNull(arg)) return SignatureTypeCachedState.FunctionPtrFromNative.doNull(type, arg, INTEROP_LIBRARY_.getUncached(arg));
                    if (arg instanceof Long) {
                        long lArg1 = (long) arg;
                        if (lArg1 != 0L) {
                            return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, lArg1, SIGNATURE_LIBRARY_.getUncached(type.runtimeData));
                        }
                    }
                    // Any remaining value interop does not call null is bound with libraries
                    // resolved for arg and type.runtimeData.
                    if (!INTEROP_LIBRARY_.getUncached(arg).isNull(arg)) return SignatureTypeCachedState.FunctionPtrFromNative.doBind(type, arg, INTEROP_LIBRARY_.getUncached(arg), SIGNATURE_LIBRARY_.getUncached(type.runtimeData));
                    throw new UnsupportedSpecializationException(this, new Node[] { null, null }, type, arg);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    // Never adopted, so the single instance can be shared by all callers.
                    return false;
                }

            }
        }
    }
}
