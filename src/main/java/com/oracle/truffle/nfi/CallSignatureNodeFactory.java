/*
 * Truffle nodes that dispatch NFI signature calls and pick their specialization on first use. Each
 * node keeps a stateBits word: bit 0 marks state built by prepareForAOT, and the higher bits mark
 * which specializations are active. Some nodes also keep an exclude word that blocks a
 * specialization once a more general one has replaced it. execute reads the bits and runs the
 * matching specialization. On a miss it falls into executeAndSpecialize, which takes the node
 * lock, undoes any AOT state, builds and publishes cached children, sets the bits, and releases
 * the lock before doing the call. The four nodes split the work: per-signature call dispatch, a
 * single backend call, a closure call through interop, and symbol unwrapping used by the others.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(CallSignatureNode.class)
final class CallSignatureNodeFactory {

    /**
     * Resolved once and shared by every node here. createDispatched(n) yields a library that
     * caches up to n receiver types before going generic, and getUncached yields the per-call
     * uncached variant.
     */
    private static final LibraryFactory<NFIBackendSignatureLibrary> NFI_BACKEND_SIGNATURE_LIBRARY = LibraryFactory.resolve(NFIBackendSignatureLibrary.class);
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * Dispatches a call by the signature's cachedState. It keeps up to three direct-call entries
     * keyed by cachedState identity, then switches to one IndirectCallNode for any non-null
     * cachedState. Signatures whose cachedState is null go through the slow path instead.
     */
    @GeneratedBy(CallSignatureNode.CachedCallSignatureNode.class)
    static final class CachedCallSignatureNodeGen extends CallSignatureNode.CachedCallSignatureNode implements GenerateAOT.Provider {

        /**
         * Shared instance handed out by getUncached; it is not adoptable, so it never becomes part
         * of a tree.
         */
        private static final CachedCallSignatureNodeGen.Uncached UNCACHED = new CachedCallSignatureNodeGen.Uncached();

        /**
         * Bit 0 marks the AOT-prepared state, bit 1 optimizedDirect, bit 2 optimizedIndirect and
         * bit 3 slowPath. The field is volatile for readers that do not hold the lock, and
         * compilation-final so compiled code folds the checks and is invalidated when the bits
         * change.
         */
        @CompilerDirectives.CompilationFinal private volatile int stateBits;
        /**
         * Bit 0 set means optimizedDirect was replaced by optimizedIndirect and must not be
         * rebuilt. Only resetAOT clears it.
         */
        @CompilerDirectives.CompilationFinal private volatile int exclude;

        /**
         * Head of the direct-entry list, newest first, holding at most three entries.
         */
        @Node.Child private OptimizedDirectData optimizedDirectCache;
        @Node.Child private IndirectCallNode optimizedIndirectCall;
        @Node.Child private SlowPathData slowPathCache;

        private CachedCallSignatureNodeGen() {
        }

        @Override
        @ExplodeLoop
        Object execute(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // The volatile field is read once, so every check below uses the same snapshot.
            int s = stateBits;
            // AOT-prepared state is used only by compiled code. The first interpreted call goes to
            // executeAndSpecialize, which clears that state and specializes on real values.
            if (CompilerDirectives.inInterpreter() && (s & 1) != 0) {
                return executeAndSpecialize(signature, receiver, args);
            }
            // Mask 0b1110 tests whether any of the three specializations is active.
            if ((s & 0b1110) != 0) /* is-active block(s: optimizedDirect, optimizedIndirect, slowPath) */ {
                if ((s & 0b10) != 0 /* is-active block(s: optimizedDirect) */) {
                    OptimizedDirectData cur = this.optimizedDirectCache;
                    if (cur != null) {
                        // Matches by reference identity of cachedState. The list holds at most
                        // three entries, so @ExplodeLoop can unroll the search in compiled code.
                        do {
                            assert cur.cachedState != null;
                            if (signature.cachedState == cur.cachedState) {
                                return doOptimizedDirect(signature, receiver, args, cur.cachedState, cur.call);
                            }
                            cur = cur.next;
                        } while (cur != null);
                    }
                }
                // Indirect accepts any non-null cachedState, so it also takes signatures that
                // missed the direct list.
                if ((s & 0b100) != 0 /* is-active block(s: optimizedIndirect) */ && signature.cachedState != null) {
                    return doOptimizedIndirect(signature, receiver, args, this.optimizedIndirectCall);
                }
                if ((s & 0b1000) != 0 /* is-active block(s: slowPath) */) {
                    SlowPathData s2 = this.slowPathCache;
                    // The slow path only applies when cachedState is null. A non-null state that
                    // reaches here falls through to respecialization.
                    if (s2 != null && signature.cachedState == null) {
                        return doSlowPath(signature, receiver, args, s2.exception, s2.convertArg, s2.convertRet, s2.nativeLibrary, s2.backendSymbolUnwrapNode);
                    }
                }
            }
            // Nothing matched, so compiled code is discarded before the state changes under the
            // lock.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(signature, receiver, args);
        }

        private Object executeAndSpecialize(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // The lock stops two threads from specializing at once. The state is re-read inside
            // it, because another thread may have changed it since execute read it.
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int s = stateBits;
                if ((s & 0b1) != 0 /* is-active block(s: uncached) */) {
                    // Drops the prepareForAOT state so the choice below is made from the actual
                    // arguments.
                    resetAOT();
                }
                s = stateBits;
                int e = exclude;
                {
                    // Direct caching is tried only while it has not been excluded by a switch to
                    // indirect.
                    if (e == 0) /* is-not-excluded block(s: optimizedDirect) */ {
                        int count0_ = 0;
                        OptimizedDirectData cur_ = this.optimizedDirectCache;
                        if ((s & 0b10) != 0 /* is-active block(s: optimizedDirect) */) {
                            // count0_ counts the entries passed. If nothing matches, it ends equal
                            // to the list length. For example, with three entries and a new
                            // cachedState, count0_ becomes 3, no entry is added, and control moves
                            // on to indirect.
                            while (cur_ != null) {
                                assert cur_.cachedState != null;
                                if (signature.cachedState == cur_.cachedState) {
                                    break;
                                }
                                cur_ = cur_.next;
                                count0_++;
                            }
                        }
                        if (cur_ == null) /* is-not-matched block(s: optimizedDirect) */ {
                            NFISignature.SignatureCachedState cachedState = signature.cachedState;
                            // A new entry needs a non-null cachedState and fewer than three
                            // existing entries.
                            if (cachedState != null && count0_ < (3)) {
                                // The new entry points at the old head, so it is prepended.
                                cur_ = super.insert(new OptimizedDirectData(this.optimizedDirectCache));
                                cur_.cachedState = cachedState;
                                cur_.call = cur_.insertAccessor(cachedState.createOptimizedSignatureCall());
                                // The fence makes the entry's fields visible before the head
                                // pointer, so an unlocked reader in execute never sees a
                                // half-built entry.
                                VarHandle.storeStoreFence();
                                this.optimizedDirectCache = cur_;
                                stateBits = s = s | 0b10 /* set-active block(s: optimizedDirect) */;
                            }
                        }
                        if (cur_ != null /* is-matched block(s: optimizedDirect) */) {
                            // The lock is released before the call so it is not held during the
                            // native call. Clearing hasLock keeps the finally block from unlocking
                            // a second time.
                            lock.unlock();
                            hasLock = false;
                            return doOptimizedDirect(signature, receiver, args, cur_.cachedState, cur_.call);
                        }
                    }
                }
                // Reached with a non-null cachedState when direct is excluded or full. The direct
                // list is dropped and excluded, and every such signature from then on goes through
                // one IndirectCallNode.
                if (signature.cachedState != null /* guard of block(s: optimizedIndirect) */) {
                    this.optimizedIndirectCall = super.insert(IndirectCallNode.create());
                    exclude = e = e | 0b1 /* set-excluded block(s: optimizedDirect) */;
                    this.optimizedDirectCache = null;
                    s = s & 0b1101 /* clear-active block(s: optimizedDirect) */;
                    stateBits = s = s | 0b100 /* set-active block(s: optimizedIndirect) */;
                    lock.unlock();
                    hasLock = false;
                    return doOptimizedIndirect(signature, receiver, args, this.optimizedIndirectCall);
                }
                if (signature.cachedState != null) {
                    throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, new Object[]{signature, receiver, args});
                }
                // Slow path for a null cachedState: it builds the conversion, unwrap and
                // backend-library children, with the library dispatched over up to three types.
                SlowPathData s2 = super.insert(new SlowPathData());
                s2.exception = BranchProfile.create();
                s2.convertArg = s2.insertAccessor(ConvertTypeNodeFactory.ConvertToNativeNodeGen.create());
                s2.convertRet = s2.insertAccessor(ConvertTypeNodeFactory.ConvertFromNativeNodeGen.create());
                s2.nativeLibrary = s2.insertAccessor(NFI_BACKEND_SIGNATURE_LIBRARY.createDispatched(3));
                s2.backendSymbolUnwrapNode = s2.insertAccessor(BackendSymbolUnwrapNodeGen.create());
                // Publishes the fully built children before the pointer and the state bit, as at
                // the direct entry above.
                VarHandle.storeStoreFence();
                this.slowPathCache = s2;
                stateBits = s = s | 0b1000 /* set-active block(s: slowPath) */;
                lock.unlock();
                hasLock = false;
                return doSlowPath(signature, receiver, args, s2.exception, s2.convertArg, s2.convertRet, s2.nativeLibrary, s2.backendSymbolUnwrapNode);
            } finally {
                // Unlocks here only when an exception left the lock held, for example while nodes
                // were being built.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int s = stateBits;
            if ((s & 0b1110) == 0) /* is-inactive block(s: optimizedDirect, optimizedIndirect, slowPath) */ {
                return NodeCost.UNINITIALIZED;
            } else if ((s & 0b1110 & (s & 0b1110) - 1) == 0) /* is-single-active block(s: optimizedDirect, optimizedIndirect, slowPath) */ {
                OptimizedDirectData cur = optimizedDirectCache;
                if (cur == null || cur.next == null) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int s = stateBits;
            if ((s & 1) != 0 /* is-active uncached(s: optimizedIndirect, slowPath) */) {
                return;
            }
            this.optimizedIndirectCall = super.insert(IndirectCallNode.create());
            exclude = exclude | 0b1 /* set-excluded optimizedDirect */;
            this.optimizedDirectCache = null;
            s = s & 0b1101 /* clear-active optimizedDirect */;
            SlowPathData s2 = super.insert(new SlowPathData());
            s2.exception = BranchProfile.create();
            s2.convertArg = s2.insertAccessor(ConvertTypeNodeFactory.ConvertToNativeNodeGen.create());
            s2.convertRet = s2.insertAccessor(ConvertTypeNodeFactory.ConvertFromNativeNodeGen.create());
            s2.nativeLibrary = s2.insertAccessor(NFI_BACKEND_SIGNATURE_LIBRARY.createDispatched(3));
            s2.backendSymbolUnwrapNode = s2.insertAccessor(BackendSymbolUnwrapNodeGen.create());
            // The profile is disabled so AOT code keeps the exception branch compiled in. resetAOT
            // resets it before normal use.
            s2.exception.disable();
            VarHandle.storeStoreFence();
            this.slowPathCache = s2;
            assert NodeUtil.assertRecursion(s2.convertArg, 1);
            ((GenerateAOT.Provider) s2.convertArg).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(s2.convertRet, 1);
            ((GenerateAOT.Provider) s2.convertRet).prepareForAOT(language, root);
            // The dispatched library is prepared only if it supports AOT preparation. The other
            // children are cast to it unconditionally.
            if (s2.nativeLibrary instanceof GenerateAOT.Provider) {
                assert NodeUtil.assertRecursion(s2.nativeLibrary, 1);
                ((GenerateAOT.Provider) s2.nativeLibrary).prepareForAOT(language, root);
            }
            assert NodeUtil.assertRecursion(s2.backendSymbolUnwrapNode, 1);
            ((GenerateAOT.Provider) s2.backendSymbolUnwrapNode).prepareForAOT(language, root);
            stateBits = s = s | 0b1101 /* set-active uncached(s: optimizedIndirect, slowPath) */;
        }

        /**
         * Undoes prepareForAOT: it resets the profile, then clears every state and exclude bit and
         * drops the slow-path children, so the next specialization starts from the initial state.
         * It does nothing unless the AOT marker is set.
         */
        private void resetAOT() {
            int s = stateBits;
            if ((s & 1) == 0 /* is-not-active uncached(s: optimizedIndirect, slowPath) */) {
                return;
            }
            if ((s & 0b1000) != 0 /* is-active slowPath */) {
                this.slowPathCache.exception.reset();
            }
            stateBits = s = s & 0b0;
            this.exclude = 0b0;
            this.slowPathCache = null;
        }

        public static CallSignatureNode.CachedCallSignatureNode create() {
            return new CachedCallSignatureNodeGen();
        }

        public static CallSignatureNode.CachedCallSignatureNode getUncached() {
            return CachedCallSignatureNodeGen.UNCACHED;
        }

        /**
         * One direct entry: a SignatureCachedState and the call node built from it. Being a Node,
         * it adopts its call and its next link into the tree.
         */
        @GeneratedBy(CallSignatureNode.CachedCallSignatureNode.class)
        private static final class OptimizedDirectData extends Node {

            @Node.Child OptimizedDirectData next;

            @CompilerDirectives.CompilationFinal NFISignature.SignatureCachedState cachedState;
            @Node.Child CallSignatureNode call;

            OptimizedDirectData(OptimizedDirectData next) {
                this.next = next;
            }

            /**
             * NONE, so an entry adds nothing to the cost of the owning node.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

            <T extends Node> T insertAccessor(T node) {
                return super.insert(node);
            }
        }

        /**
         * Holds the slow-path children built together under the lock. execute reads them only
         * after the pointer to this holder is published.
         */
        @GeneratedBy(CallSignatureNode.CachedCallSignatureNode.class)
        private static final class SlowPathData extends Node {

            @CompilerDirectives.CompilationFinal BranchProfile exception;
            @Node.Child ConvertTypeNode.ConvertToNativeNode convertArg;
            @Node.Child ConvertTypeNode.ConvertFromNativeNode convertRet;
            @Node.Child NFIBackendSignatureLibrary nativeLibrary;
            @Node.Child CallSignatureNode.BackendSymbolUnwrapNode backendSymbolUnwrapNode;

            SlowPathData() {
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
         * Stateless fallback used without a tree. It decides per call on the same cachedState
         * split and uses uncached helpers. TruffleBoundary keeps it out of compiled code, and
         * DenyReplace together with isAdoptable false keep it out of any tree.
         */
        @GeneratedBy(CallSignatureNode.CachedCallSignatureNode.class)
        @DenyReplace
        private static final class Uncached extends CallSignatureNode.CachedCallSignatureNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            Object execute(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
                if (signature.cachedState != null) {
                    return doOptimizedIndirect(signature, receiver, args, IndirectCallNode.getUncached());
                } else if (signature.cachedState == null) {
                    return doSlowPath(signature, receiver, args, BranchProfile.getUncached(), ConvertTypeNodeFactory.ConvertToNativeNodeGen.getUncached(), ConvertTypeNodeFactory.ConvertFromNativeNodeGen.getUncached(), NFI_BACKEND_SIGNATURE_LIBRARY.getUncached(), BackendSymbolUnwrapNodeGen.getUncached());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, new Object[]{signature, receiver, args});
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
     * Single specialization, call, with no guard: once its children are published, every execution
     * uses them. The return type and argument states come in through the constructor. Bit 0 marks
     * AOT state and bit 1 marks call.
     */
    @GeneratedBy(CallSignatureNode.OptimizedCallSignatureNode.class)
    static final class OptimizedCallSignatureNodeGen extends CallSignatureNode.OptimizedCallSignatureNode implements GenerateAOT.Provider {

        @CompilerDirectives.CompilationFinal private volatile int stateBits;

        @Node.Child private CallData callCache;

        private OptimizedCallSignatureNodeGen(NFIType.TypeCachedState retType, NFISignature.ArgsCachedState argsState) {
            super(retType, argsState);
        }

        @Override
        Object execute(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // Snapshot of the volatile state, as in the cached node.
            int s = stateBits;
            if (CompilerDirectives.inInterpreter() && (s & 1) != 0) {
                return executeAndSpecialize(signature, receiver, args);
            }
            if ((s & 0b10) != 0 /* is-active block(s: call) */) {
                CallData s0 = this.callCache;
                if (s0 != null) {
                    // The null check covers a reader that sees the bit before the pointer.
                    return doCall(signature, receiver, args, s0.exception, s0.backendLibrary, s0.backendSymbolUnwrapNode);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(signature, receiver, args);
        }

        private Object executeAndSpecialize(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int s = stateBits;
                if ((s & 0b1) != 0 /* is-active block(s: uncached) */) {
                    resetAOT();
                }
                s = stateBits;
                {
                    // Builds fresh call children, with the backend library dispatched over a
                    // single type.
                    CallData s0 = super.insert(new CallData());
                    s0.exception = BranchProfile.create();
                    s0.backendLibrary = s0.insertAccessor(NFI_BACKEND_SIGNATURE_LIBRARY.createDispatched(1));
                    s0.backendSymbolUnwrapNode = s0.insertAccessor(BackendSymbolUnwrapNodeGen.create());
                    // Publishes the children before the pointer and the state bit.
                    VarHandle.storeStoreFence();
                    this.callCache = s0;
                    stateBits = s = s | 0b10 /* set-active block(s: call) */;
                    // The lock is released before doCall. hasLock stops the finally block from
                    // unlocking twice.
                    lock.unlock();
                    hasLock = false;
                    return doCall(signature, receiver, args, s0.exception, s0.backendLibrary, s0.backendSymbolUnwrapNode);
                }
            } finally {
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int s = stateBits;
            if ((s & 0b10) == 0) /* is-inactive block(s: call) */ {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int s = stateBits;
            if ((s & 1) != 0 /* is-active uncached(s: call) */) {
                return;
            }
            CallData s0 = super.insert(new CallData());
            s0.exception = BranchProfile.create();
            s0.backendLibrary = s0.insertAccessor(NFI_BACKEND_SIGNATURE_LIBRARY.createDispatched(1));
            s0.backendSymbolUnwrapNode = s0.insertAccessor(BackendSymbolUnwrapNodeGen.create());
            s0.exception.disable();
            VarHandle.storeStoreFence();
            this.callCache = s0;
            if (s0.backendLibrary instanceof GenerateAOT.Provider) {
                assert NodeUtil.assertRecursion(s0.backendLibrary, 1);
                ((GenerateAOT.Provider) s0.backendLibrary).prepareForAOT(language, root);
            }
            assert NodeUtil.assertRecursion(s0.backendSymbolUnwrapNode, 1);
            ((GenerateAOT.Provider) s0.backendSymbolUnwrapNode).prepareForAOT(language, root);
            stateBits = s = s | 0b11 /* set-active uncached(s: call) */;
        }

        private void resetAOT() {
            // Resets the profile and drops the children so the next interpreted call rebuilds
            // them. It does nothing unless bit 0 is set.
            int s = stateBits;
            if ((s & 1) == 0 /* is-not-active uncached(s: call) */) {
                return;
            }
            if ((s & 0b10) != 0 /* is-active call */) {
                this.callCache.exception.reset();
            }
            stateBits = s = s & 0b0;
            this.callCache = null;
        }

        public static CallSignatureNode.OptimizedCallSignatureNode create(NFIType.TypeCachedState retType, NFISignature.ArgsCachedState argsState) {
            return new OptimizedCallSignatureNodeGen(retType, argsState);
        }

        @GeneratedBy(CallSignatureNode.OptimizedCallSignatureNode.class)
        private static final class CallData extends Node {

            @CompilerDirectives.CompilationFinal BranchProfile exception;
            @Node.Child NFIBackendSignatureLibrary backendLibrary;
            @Node.Child CallSignatureNode.BackendSymbolUnwrapNode backendSymbolUnwrapNode;

            CallData() {
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

            <T extends Node> T insertAccessor(T node) {
                return super.insert(node);
            }
        }
    }

    /**
     * Calls a closure through interop. call0 caches one InteropLibrary built for the first
     * receiver. Once a receiver arrives that it does not accept, call1 takes over with the
     * uncached library for all receivers. Bit 0 marks AOT, bit 1 call0 and bit 2 call1. exclude
     * bit 0 marks call0 as replaced.
     */
    @GeneratedBy(CallSignatureNode.OptimizedCallClosureNode.class)
    static final class OptimizedCallClosureNodeGen extends CallSignatureNode.OptimizedCallClosureNode implements GenerateAOT.Provider {

        @CompilerDirectives.CompilationFinal private volatile int stateBits;
        @CompilerDirectives.CompilationFinal private volatile int exclude;

        /**
         * The profiles and the cached library live directly on this node, not in a separate
         * holder.
         */
        @CompilerDirectives.CompilationFinal private BranchProfile call0Exception;
        @Node.Child private InteropLibrary call0Interop;
        @CompilerDirectives.CompilationFinal private BranchProfile call1Exception;

        private OptimizedCallClosureNodeGen(NFIType.TypeCachedState retType, NFISignature.ArgsCachedState argsState) {
            super(retType, argsState);
        }

        @Override
        Object execute(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            int s = stateBits;
            if (CompilerDirectives.inInterpreter() && (s & 1) != 0) {
                return executeAndSpecialize(signature, receiver, args);
            }
            if ((s & 0b110) != 0) /* is-active block(s: call0, call1) */ {
                // call0 is taken only for a receiver its cached library accepts. Otherwise, call1
                // handles the receiver if it is active.
                if ((s & 0b10) != 0 /* is-active block(s: call0) */ && this.call0Interop.accepts(receiver)) {
                    return doCall(signature, receiver, args, this.call0Exception, this.call0Interop);
                } else if ((s & 0b100) != 0 /* is-active block(s: call1) */) {
                    // The uncached library is called behind a boundary, so compiled code does not
                    // inline it.
                    return call1Boundary(s, signature, receiver, args);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(signature, receiver, args);
        }

        @CompilerDirectives.TruffleBoundary
        private Object call1Boundary(int s, NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // Makes this node the current encapsulating node while the uncached library runs, so
            // it has a location. The previous node is restored in finally, even when the call
            // throws.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                InteropLibrary call1Interop = INTEROP_LIBRARY.getUncached(receiver);
                return doCall(signature, receiver, args, this.call1Exception, call1Interop);
            } finally {
                encapsulating_.set(prev_);
            }
        }

        private Object executeAndSpecialize(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int s = stateBits;
                if ((s & 0b1) != 0 /* is-active block(s: uncached) */) {
                    resetAOT();
                }
                s = stateBits;
                int e = exclude;
                {
                    // call0 is tried only while it has not been excluded.
                    if (e == 0) /* is-not-excluded block(s: call0) */ {
                        boolean call0DuplicateFound_ = false;
                        if ((s & 0b10) != 0 /* is-active block(s: call0) */ && call0Interop.accepts(receiver)) {
                            call0DuplicateFound_ = true;
                        }
                        // There is one call0 slot. If call0 is already active but rejects this
                        // receiver, nothing is installed and control falls through to call1.
                        if (!call0DuplicateFound_ && (s & 0b10) == (0)) {
                            this.call0Exception = BranchProfile.create();
                            this.call0Interop = super.insert(INTEROP_LIBRARY.create(receiver));
                            stateBits = s = s | 0b10 /* set-active block(s: call0) */;
                            call0DuplicateFound_ = true;
                        }
                        if ((call0DuplicateFound_)) /* is-matched block(s: call0) */ {
                            lock.unlock();
                            hasLock = false;
                            return doCall(signature, receiver, args, this.call0Exception, this.call0Interop);
                        }
                    }
                }
                // Moving to call1 excludes call0 and clears its bit. For example, receiver A first
                // activates call0. Receiver B, not accepted, then activates call1, and after that
                // A also goes through the uncached library.
                InteropLibrary call1Interop = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    this.call1Exception = BranchProfile.create();
                    call1Interop = INTEROP_LIBRARY.getUncached(receiver);
                    exclude = e = e | 0b1 /* set-excluded block(s: call0) */;
                    s = s & 0b1101 /* clear-active block(s: call0) */;
                    stateBits = s = s | 0b100 /* set-active block(s: call1) */;
                    // The lock is released before the call. The encapsulating node is still
                    // restored by the inner finally.
                    lock.unlock();
                    hasLock = false;
                    return doCall(signature, receiver, args, this.call1Exception, call1Interop);
                } finally {
                    encapsulating_.set(prev_);
                }
            } finally {
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int s = stateBits;
            if ((s & 0b110) == 0) /* is-inactive block(s: call0, call1) */ {
                return NodeCost.UNINITIALIZED;
            } else if ((s & 0b110 & (s & 0b110) - 1) == 0) /* is-single-active block(s: call0, call1) */ {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int s = stateBits;
            if ((s & 1) != 0 /* is-active uncached */) {
                return;
            }
            stateBits = s = s | 0b1 /* set-active uncached */;
        }

        private void resetAOT() {
            // Clears the state and exclude bits so call0 can be chosen again. It does nothing
            // unless bit 0 is set.
            int s = stateBits;
            if ((s & 1) == 0 /* is-not-active uncached */) {
                return;
            }
            stateBits = s = s & 0b0;
            this.exclude = 0b0;
        }

        public static CallSignatureNode.OptimizedCallClosureNode create(NFIType.TypeCachedState retType, NFISignature.ArgsCachedState argsState) {
            return new OptimizedCallClosureNodeGen(retType, argsState);
        }
    }

    /**
     * Unwraps NFISymbol arguments through unwrap_NFISymbol and passes any other value to noUnwrap.
     * Bit 0 marks AOT, bit 1 unwrap and bit 2 no_unwrap. Specializing here takes no lock and only
     * sets bits.
     */
    @GeneratedBy(CallSignatureNode.BackendSymbolUnwrapNode.class)
    static final class BackendSymbolUnwrapNodeGen extends CallSignatureNode.BackendSymbolUnwrapNode implements GenerateAOT.Provider {

        private static final BackendSymbolUnwrapNodeGen.Uncached UNCACHED = new BackendSymbolUnwrapNodeGen.Uncached();

        @CompilerDirectives.CompilationFinal private int stateBits;

        private BackendSymbolUnwrapNodeGen() {
        }

        @Override
        Object execute(Object value) {
            int s = stateBits;
            if (CompilerDirectives.inInterpreter() && (s & 1) != 0) {
                return executeAndSpecialize(value);
            }
            if ((s & 0b10) != 0 /* is-active block(s: unwrap_NFISymbol) */ && value instanceof NFISymbol) {
                NFISymbol value_ = (NFISymbol) value;
                return unwrapNFISymbol(value_);
            }
            // fallbackGuard rejects an NFISymbol while unwrap is inactive, so that value
            // respecializes to unwrap instead of being passed through.
            if ((s & 0b100) != 0 /* is-active block(s: no_unwrap) */ && fallbackGuard(s, value)) {
                return noUnwrap(value);
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(value);
        }

        private Object executeAndSpecialize(Object value) {
            int s = stateBits;
            // AOT state is cleared first, so only the bits for values actually seen get set.
            if ((s & 0b1) != 0 /* is-active block(s: uncached) */) {
                resetAOT();
            }
            s = stateBits;
            if (value instanceof NFISymbol) {
                NFISymbol value_ = (NFISymbol) value;
                stateBits = s = s | 0b10 /* set-active block(s: unwrap_NFISymbol) */;
                return unwrapNFISymbol(value_);
            }
            stateBits = s = s | 0b100 /* set-active block(s: no_unwrap) */;
            return noUnwrap(value);
        }

        @Override
        public NodeCost getCost() {
            int s = stateBits;
            if ((s & 0b110) == 0) /* is-inactive block(s: unwrap_NFISymbol, no_unwrap) */ {
                return NodeCost.UNINITIALIZED;
            } else if ((s & 0b110 & (s & 0b110) - 1) == 0) /* is-single-active block(s: unwrap_NFISymbol, no_unwrap) */ {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int s = stateBits;
            if ((s & 1) != 0 /* is-active uncached */) {
                return;
            }
            // Activates both specializations together with the marker, so AOT code handles every
            // value without deoptimizing.
            stateBits = s = s | 0b1 /* set-active uncached */ | 0b10 /* set-active unwrap_NFISymbol */ | 0b100 /* set-active no_unwrap */;
        }

        private void resetAOT() {
            int s = stateBits;
            if ((s & 1) == 0 /* is-not-active uncached */) {
                return;
            }
            s = s & 0b0;
            stateBits = s;
        }

        /**
         * Returns true unless the value is an NFISymbol and unwrap is inactive. When unwrap is
         * active, execute has already sent every NFISymbol there before this guard runs.
         */
        private static boolean fallbackGuard(int s, Object value) {
            if ((s & 0b10) == (0) && (value instanceof NFISymbol)) {
                return false;
            }
            return true;
        }

        public static CallSignatureNode.BackendSymbolUnwrapNode create() {
            return new BackendSymbolUnwrapNodeGen();
        }

        public static CallSignatureNode.BackendSymbolUnwrapNode getUncached() {
            return BackendSymbolUnwrapNodeGen.UNCACHED;
        }

        @GeneratedBy(CallSignatureNode.BackendSymbolUnwrapNode.class)
        @DenyReplace
        private static final class Uncached extends CallSignatureNode.BackendSymbolUnwrapNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            Object execute(Object value) {
                if (value instanceof NFISymbol) {
                    NFISymbol value_ = (NFISymbol) value;
                    return unwrapNFISymbol(value_);
                }
                return noUnwrap(value);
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
