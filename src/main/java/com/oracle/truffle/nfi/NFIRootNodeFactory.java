/*
 * Holds the specializing implementations of NFIRootNode's LoadLibraryNode and LookupAndBindNode.
 * Each node keeps a state bitmask and an exclude bitmask. The fast execute path reads the state
 * and dispatches to an active specialization; any miss drops to the interpreter and calls
 * executeAndSpecialize, which, under the node lock, picks or installs a specialization and updates
 * the masks. LoadLibraryNode caches up to five backends by identity, each with its own direct call
 * to the parsed library, before switching permanently to an indirect call. LookupAndBindNode keeps
 * one cached interop library before falling back to uncached interop lookups.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.utilities.TruffleWeakReference;
import com.oracle.truffle.nfi.api.SignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackend;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.Lock;

@GeneratedBy(NFIRootNode.class)
final class NFIRootNodeFactory {

    /**
     * Resolved once and shared; LookupAndBindNodeGen uses it both to create its cached library and
     * for uncached lookups.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(NFIRootNode.LoadLibraryNode.class)
    static final class LoadLibraryNodeGen extends NFIRootNode.LoadLibraryNode {

        /**
         * Head of a linked list of per-backend cache entries; new entries are prepended.
         */
        @Child private CachedData cache;
        /**
         * Created only when the generic specialization is activated.
         */
        @Child private IndirectCallNode genericCallNode;

        /**
         * Bit 0 marks doCached active and bit 1 marks doGeneric active; zero means nothing is
         * specialized yet. The field is volatile so the unlocked fast path sees updates made under
         * the lock.
         */
        @CompilerDirectives.CompilationFinal private volatile int stateBits;
        /**
         * Bit 0 means doCached has been replaced by doGeneric and must not be specialized again.
         */
        @CompilerDirectives.CompilationFinal private volatile int excludeBits;

        private LoadLibraryNodeGen(NativeLibraryDescriptor descriptor) {
            super(descriptor);
        }

        @Override
        @ExplodeLoop
        protected Object execute(NFIBackend arg0Value) {
            int state_ = stateBits;
            if (state_ != 0 /* is-active */) {
                // Walks the cache list comparing backends by identity. Entries whose weak
                // reference has been cleared are skipped but not removed. ExplodeLoop unrolls this
                // walk, which stays bounded because the list never exceeds five entries.
                if ((state_ & 0b1) != 0 /* is-state_0 doCached(NFIBackend, NFIBackend, DirectCallNode) */) {
                    CachedData cachedData_ = this.cache;
                    while (cachedData_ != null) {
                        NFIBackend cachedBackend = cachedData_.weakCachedBackend.get();
                        if (cachedBackend != null) {
                            if ((arg0Value == cachedBackend)) {
                                return doCached(arg0Value, cachedBackend, cachedData_.callNode);
                            }
                        }
                        cachedData_ = cachedData_.next;
                    }
                }
                if ((state_ & 0b10) != 0 /* is-state_0 doGeneric(NFIBackend, IndirectCallNode) */) {
                    return doGeneric(arg0Value, this.genericCallNode);
                }
            }
            // No active specialization matched, so compiled code is invalidated before the node
            // rewrites itself.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        private Object executeAndSpecialize(NFIBackend arg0Value) {
            // The node lock serializes specialization. hasLock records whether the finally block
            // still has to release the lock, because each successful path unlocks before making
            // the actual call.
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_ = stateBits;
                int exclude_ = excludeBits;
                NFIBackend cachedBackend = null;
                // Once doCached has been excluded, the code skips straight to the generic setup
                // below.
                if (exclude_ == 0) {
                    int count0_ = 0;
                    CachedData cachedData_ = this.cache;
                    if ((state_ & 0b1) != 0 /* is-state_0 doCached(NFIBackend, NFIBackend, DirectCallNode) */) {
                        // On a miss, count0_ ends as the number of entries walked, including stale
                        // ones whose backend was collected, so stale entries still count toward
                        // the limit.
                        while (cachedData_ != null) {
                            cachedBackend = cachedData_.weakCachedBackend.get();
                            if (cachedBackend != null) {
                                if ((arg0Value == cachedBackend)) {
                                    break;
                                }
                            }
                            cachedData_ = cachedData_.next;
                            count0_++;
                        }
                    }
                    if (cachedData_ == null) {
                        // The new weak reference is read back at once to obtain a strongly held
                        // backend for the rest of this call; the null and identity checks test
                        // that read.
                        TruffleWeakReference<NFIBackend> weakCachedBackend = new TruffleWeakReference<>(arg0Value);
                        cachedBackend = weakCachedBackend.get();
                        if (cachedBackend != null) {
                            // With count0_ = 4, a fifth entry is still added; with count0_ = 5
                            // nothing is added, and the code falls through to the generic path.
                            if ((arg0Value == cachedBackend) && (count0_ < (5))) {
                                cachedData_ = super.insert(new CachedData(cache));
                                cachedData_.weakCachedBackend = weakCachedBackend;
                                // Parses the library against this backend once and binds a
                                // DirectCallNode to the result, which later hits for the same
                                // backend reuse.
                                cachedData_.callNode = cachedData_.insertAccessor(DirectCallNode.create(parseLibrary(cachedBackend)));
                                // Orders the writes to the new entry's fields before the store
                                // that publishes it, so a concurrent fast-path reader never sees a
                                // half-initialized entry.
                                VarHandle.storeStoreFence();
                                this.cache = cachedData_;
                                state_ = state_ | 0b1 /* add-state_0 doCached(NFIBackend, NFIBackend, DirectCallNode) */;
                                stateBits = state_;
                            }
                        }
                    }
                    if (cachedData_ != null) {
                        // Releases the lock before calling doCached so the library call does not
                        // run while the lock is held.
                        lock.unlock();
                        hasLock = false;
                        return doCached(arg0Value, cachedBackend, cachedData_.callNode);
                    }
                }
                // Reached when doCached is excluded or the cache is full. The cache list is
                // discarded, doCached is excluded and cleared from the state, and doGeneric
                // handles every backend from then on.
                this.genericCallNode = super.insert(IndirectCallNode.create());
                exclude_ = exclude_ | 0b1 /* add-exclude doCached(NFIBackend, NFIBackend, DirectCallNode) */;
                this.cache = null;
                state_ = state_ & 0xfffffffe /* remove-state_0 doCached(NFIBackend, NFIBackend, DirectCallNode) */;
                state_ = state_ | 0b10 /* add-state_0 doGeneric(NFIBackend, IndirectCallNode) */;
                excludeBits = exclude_;
                stateBits = state_;
                lock.unlock();
                hasLock = false;
                return doGeneric(arg0Value, this.genericCallNode);
            } finally {
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        public NodeCost getCost() {
            int state_ = stateBits;
            if (state_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // (state & (state - 1)) == 0 holds only when one bit is set: 0b01 & 0b00 = 0, but
                // 0b11 & 0b10 = 0b10. A lone doCached state with two or more entries still counts
                // as polymorphic.
                if ((state_ & (state_ - 1 /* decrement */)) == 0 /* is-single-state */) {
                    CachedData cachedData_ = this.cache;
                    if (cachedData_ == null || cachedData_.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        public static NFIRootNode.LoadLibraryNode create(NativeLibraryDescriptor descriptor) {
            return new LoadLibraryNodeGen(descriptor);
        }

        @GeneratedBy(NFIRootNode.LoadLibraryNode.class)
        private static final class CachedData extends Node {

            /**
             * The next older entry, since executeAndSpecialize builds the list by prepending.
             */
            @Child CachedData next;
            /**
             * Held weakly so that caching a backend does not keep it alive.
             */
            @CompilerDirectives.CompilationFinal TruffleWeakReference<NFIBackend> weakCachedBackend;
            @Child DirectCallNode callNode;

            CachedData(CachedData next) {
                this.next = next;
            }

            public NodeCost getCost() {
                return NodeCost.NONE;
            }

            <T extends Node> T insertAccessor(T node) {
                // Exposes the protected insert so the outer node can adopt the DirectCallNode as a
                // child of this entry.
                return insert(node);
            }
        }
    }

    @GeneratedBy(NFIRootNode.LookupAndBindNode.class)
    static final class LookupAndBindNodeGen extends NFIRootNode.LookupAndBindNode {

        /**
         * Created for the first receiver and reused for any later receiver it accepts.
         */
        @Child private InteropLibrary libInterop;
        /**
         * Dispatched signature library used together with libInterop on the cached path.
         */
        @Child private SignatureLibrary signatures0;
        /**
         * A separate dispatched signature library used by the uncached path.
         */
        @Child private SignatureLibrary signatures1;

        /**
         * Bit 0 marks the cached-library variant active and bit 1 the uncached-library variant.
         */
        @CompilerDirectives.CompilationFinal private volatile int stateBits;
        @CompilerDirectives.CompilationFinal private volatile int excludeBits;

        private LookupAndBindNodeGen(String name, SignatureRootNode.BuildSignatureNode signature) {
            super(name, signature);
        }

        @Override
        Object execute(API arg0Value, Object arg1Value) {
            int state_ = stateBits;
            if (state_ != 0 /* is-active */) {
                // The cached variant applies only while libInterop accepts this receiver;
                // otherwise the uncached variant is tried, and if neither is active the node
                // respecializes.
                if ((state_ & 0b1) != 0 /* is-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */ && this.libInterop.accepts(arg1Value)) {
                    return doLookupAndBind(arg0Value, arg1Value, this.libInterop, this.signatures0);
                } else {
                    if ((state_ & 0b10) != 0 /* is-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */) {
                        // Uncached library lookup runs behind a TruffleBoundary, outside compiled
                        // code.
                        return lookupAndBind1Boundary(state_, arg0Value, arg1Value);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value, arg1Value);
        }

        @CompilerDirectives.TruffleBoundary
        private Object lookupAndBind1Boundary(int state_, API arg0Value, Object arg1Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // Sets this node as the encapsulating node while the uncached library runs, so work
            // done there is attributed to it; the previous node is restored in finally.
            Node prev_ = encapsulating_.set(this);
            try {
                InteropLibrary libInterop1 = INTEROP_LIBRARY_.getUncached(arg1Value);
                return doLookupAndBind(arg0Value, arg1Value, libInterop1, this.signatures1);
            } finally {
                encapsulating_.set(prev_);
            }
        }

        private Object executeAndSpecialize(API arg0Value, Object arg1Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_ = stateBits;
                int exclude_ = excludeBits;
                {
                    if (exclude_ == 0) {
                        // duplicateFound_ becomes true when the existing cached library already
                        // accepts the receiver.
                        boolean duplicateFound_ = false;
                        if ((state_ & 0b1) != 0 /* is-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */) {
                            if (this.libInterop.accepts(arg1Value)) {
                                duplicateFound_ = true;
                            }
                        }
                        // Only one cached library is ever created; a later receiver that it
                        // rejects leads to the uncached path below.
                        if (!duplicateFound_ && (state_ & 0b1) == 0) {
                            libInterop = super.insert(INTEROP_LIBRARY_.create(arg1Value));
                            // createDispatched(1) yields a signature library whose dispatch cache
                            // holds one receiver type.
                            signatures0 = super.insert(SIGNATURE_LIBRARY.createDispatched(1));
                            state_ = state_ | 0b1 /* add-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */;
                            stateBits = state_;
                            duplicateFound_ = true;
                        }
                        if (duplicateFound_) {
                            lock.unlock();
                            hasLock = false;
                            return doLookupAndBind(arg0Value, arg1Value, this.libInterop, this.signatures0);
                        }
                    }
                }
                // Reached when the cached variant is excluded or a receiver appears that
                // libInterop rejects. The cached variant is then excluded and cleared from the
                // state, and every later call uses uncached lookups.
                InteropLibrary libInterop1 = null;
                {
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        libInterop1 = INTEROP_LIBRARY_.getUncached(arg1Value);
                        signatures1 = super.insert(SIGNATURE_LIBRARY.createDispatched(1));
                        exclude_ = exclude_ | 0b1 /* add-exclude doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */;
                        state_ = state_ & 0xfffffffe /* remove-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */;
                        state_ = state_ | 0b10 /* add-state_0 doLookupAndBind(API, Object, InteropLibrary, SignatureLibrary) */;
                        excludeBits = exclude_;
                        stateBits = state_;
                        // The lock is dropped before doLookupAndBind runs, while this node is
                        // still set as the encapsulating node.
                        lock.unlock();
                        hasLock = false;
                        return doLookupAndBind(arg0Value, arg1Value, libInterop1, this.signatures1);
                    } finally {
                        encapsulating_.set(prev_);
                    }
                }
            } finally {
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        public NodeCost getCost() {
            int state_ = stateBits;
            if (state_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Uses the same one-bit test as LoadLibraryNodeGen.getCost, without the cache-size
                // check.
                if ((state_ & (state_ - 1 /* decrement */)) == 0 /* is-single-state */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        public static NFIRootNode.LookupAndBindNode create(String name, SignatureRootNode.BuildSignatureNode signature) {
            return new LookupAndBindNodeGen(name, signature);
        }
    }

    /**
     * A static of the outer class, so first access from LookupAndBindNodeGen initializes it
     * regardless of where it appears in the file.
     */
    private static final LibraryFactory<SignatureLibrary> SIGNATURE_LIBRARY = LibraryFactory.resolve(SignatureLibrary.class);
}
