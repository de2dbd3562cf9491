/*
 * Specializing nodes for SignatureRootNode that obtain backend library instances and send each
 * call through either a cached library child or an uncached library lookup. Seven of the classes
 * keep one cached library. The four type-lookup nodes key it on the API argument's backend, and
 * the varargs, argument and return-type nodes key it on the receiver of the signature builder
 * library. Each node starts uninitialized and caches a library for the first receiver it sees.
 * When the cached library rejects a receiver, the node switches for good to an uncached path
 * behind a Truffle boundary. The signature-building node keeps a linked list of up to three cache
 * entries before it makes the same switch, and in every class state changes happen under the node
 * lock while the fast path reads volatile state without locking.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.nfi.SignatureRootNode.ArgumentBuilderNode;
import com.oracle.truffle.nfi.SignatureRootNode.BuildSignatureNode;
import com.oracle.truffle.nfi.backend.spi.NFIBackendLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;
import com.oracle.truffle.nfi.backend.spi.util.ProfiledArrayBuilder.ArrayBuilderFactory;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.Lock;

@GeneratedBy(SignatureRootNode.class)
final class SignatureRootNodeFactory {

    /**
     * Specializes the simple-type lookup on the backend of the API argument. It moves from
     * uninitialized, to one cached library, to the uncached path, and never goes back.
     */
    @GeneratedBy(SignatureRootNode.GetSimpleTypeNode.class)
    static final class GetSimpleTypeNodeGen extends SignatureRootNode.GetSimpleTypeNode {

        // bit 0: cached backend library active, bit 1: uncached fallback active
        @CompilationFinal private volatile int stateBits;
        /**
         * Becomes 1 once the cached specialization has been given up. While it is non-zero,
         * executeAndSpecialize skips the cached branch entirely, so the node can never return to
         * the cached state.
         */
        @CompilationFinal private volatile int exclude;

        /**
         * Library node created for the backend seen on the first specializing call and adopted
         * with insert. The fast path reads it only while bit 0 of stateBits is set.
         */
        @Child private NFIBackendLibrary cachedBackendLibrary;

        /**
         * Private; SignatureRootNode obtains instances through create, and the type is handed to
         * the superclass.
         */
        private GetSimpleTypeNodeGen(NativeSimpleType type) {
            super(type);
        }

        /**
         * Lock-free fast path. It uses the cached library if that library accepts this backend, or
         * the uncached path if that path is already enabled. Every other case leaves compiled code
         * and specializes, including the very first call when stateBits is 0, and a call with a
         * new backend while only bit 0 is set.
         */
        @Override
        Object execute(API arg0Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // The accepts check is required because the cached library is bound to the backend
                // it was created for, and a different backend must not reach getType through it.
                if ((state_0_ & 0b1) != 0 && this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                    return getType(arg0Value, this.cachedBackendLibrary);
                }
                if ((state_0_ & 0b10) != 0) {
                    return getTypeBoundary(state_0_, arg0Value);
                }
            }
            // Specializing rewrites @CompilationFinal fields, so compiled code that folded them as
            // constants is invalidated before the change happens.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        /**
         * Placed behind a Truffle boundary because the uncached library is fetched on every call,
         * and that lookup should not be inlined into compiled code.
         */
        @TruffleBoundary
        private Object getTypeBoundary(int state_0, API arg0Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // Registers this node as the current encapsulating node so the uncached library call
            // is attributed to this node, and keeps the previous node so it can be restored.
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendLibrary uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                return getType(arg0Value, uncachedBackendLibrary);
            } finally {
                // Restoring in finally keeps the outer encapsulating node correct even when
                // getType throws.
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Runs under the node lock so concurrent specializations see one consistent state.
         * Example: a first call with backend A leaves stateBits 0b1. A later call with backend B,
         * which the cached library rejects, falls to the uncached branch and leaves stateBits 0b10
         * and exclude 0b1. From then on every call goes through getTypeBoundary.
         */
        private Object executeAndSpecialize(API arg0Value) {
            Lock lock = getLock();
            // Tracks whether this method still owns the lock, so the outer finally unlocks only if
            // no early return has already done so.
            boolean hasLock = true;
            lock.lock();
            try {
                // State is read again under the lock because another thread may have specialized
                // between the fast-path read and acquiring the lock.
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        // Another thread may already have cached a library that accepts this
                        // backend; if so it is reused instead of inserting a second one.
                        if ((state_0_ & 0b1) != 0) {
                            if (this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            // Only one cached library is ever kept. If bit 0 is set and the
                            // library rejected this backend, no new child is made, and control
                            // falls through to the uncached branch.
                            if ((state_0_ & 0b1) == 0) {
                                // insert adopts the new library as a child of this node before the
                                // state write below publishes it to the fast path.
                                this.cachedBackendLibrary = super.insert(BACKEND_LIBRARY_FACTORY.create(arg0Value.backend));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            // The lock is released before getType, so the operation itself runs
                            // without holding it. Clearing hasLock first stops the outer finally
                            // from unlocking a second time.
                            hasLock = false;
                            lock.unlock();
                            return getType(arg0Value, this.cachedBackendLibrary);
                        }
                    }
                }
                NFIBackendLibrary uncachedBackendLibrary = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                    // Setting the exclude bit is what stops any later call from re-entering the
                    // cached branch.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // The mask 0xfffffffe clears bit 0 and then bit 1 is set, so 0b01 becomes 0b10
                    // and the fast path stops consulting cachedBackendLibrary.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    return getType(arg0Value, uncachedBackendLibrary);
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // hasLock is still true here only if something threw before one of the explicit
                // unlocks.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        /**
         * state & (state - 1) is zero exactly when one bit is set; for example 0b10 & 0b01 = 0.
         * Because the specializing path clears bit 0 whenever it sets bit 1, only 0, 0b1 and 0b10
         * arise, so an initialized node reports MONOMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Public entry point used instead of the private constructor.
         */
        public static SignatureRootNode.GetSimpleTypeNode create(NativeSimpleType type) {
            return new GetSimpleTypeNodeGen(type);
        }
    }

    /**
     * Array-type lookup with the same scheme as the simple-type node. It keeps one cached library
     * keyed on the API argument's backend, then makes a one-way switch to the uncached path.
     */
    @GeneratedBy(SignatureRootNode.GetArrayTypeNode.class)
    static final class GetArrayTypeNodeGen extends SignatureRootNode.GetArrayTypeNode {

        /**
         * Bit 0 selects the cached library and bit 1 the uncached path. After specialization
         * exactly one of them is set.
         */
        @CompilationFinal private volatile int stateBits;
        /**
         * Non-zero after the switch to the uncached path, which prevents re-caching.
         */
        @CompilationFinal private volatile int exclude;

        /**
         * Cached library for the first backend seen, adopted as a child of this node.
         */
        @Child private NFIBackendLibrary cachedBackendLibrary;

        private GetArrayTypeNodeGen(NativeSimpleType type) {
            super(type);
        }

        @Override
        Object execute(API arg0Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // The cached library serves only the backend it accepts, so a different backend
                // skips to the next check.
                if ((state_0_ & 0b1) != 0 && this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                    return getType(arg0Value, this.cachedBackendLibrary);
                }
                if ((state_0_ & 0b10) != 0) {
                    return getTypeBoundary(state_0_, arg0Value);
                }
            }
            // Invalidate compiled code before the @CompilationFinal state is rewritten.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        /**
         * The per-call uncached lookup is kept out of compiled code by the boundary.
         */
        @TruffleBoundary
        private Object getTypeBoundary(int state_0, API arg0Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // Makes this node the encapsulating node while the uncached library runs.
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendLibrary uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                return getType(arg0Value, uncachedBackendLibrary);
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Same transitions as in the simple-type node: 0 to 0b1 on the first backend, then 0b1 to
         * 0b10 with exclude set when a rejected backend arrives.
         */
        private Object executeAndSpecialize(API arg0Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                // Re-read under the lock, since another thread may have changed the state in the
                // meantime.
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            if (this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            // A second backend never gets its own cached child; once bit 0 is set,
                            // a mismatch leads to the uncached branch.
                            if ((state_0_ & 0b1) == 0) {
                                this.cachedBackendLibrary = super.insert(BACKEND_LIBRARY_FACTORY.create(arg0Value.backend));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            // Unlock before running getType, and clear hasLock so the finally does
                            // not unlock again.
                            hasLock = false;
                            lock.unlock();
                            return getType(arg0Value, this.cachedBackendLibrary);
                        }
                    }
                }
                NFIBackendLibrary uncachedBackendLibrary = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                    // Blocks any return to the cached branch.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Clears bit 0 and sets bit 1 in one write to the volatile field.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    return getType(arg0Value, uncachedBackendLibrary);
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // A single set bit, which is the only non-zero case these transitions produce,
                // reports MONOMORPHIC.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node with the given type.
         */
        public static SignatureRootNode.GetArrayTypeNode create(NativeSimpleType type) {
            return new GetArrayTypeNodeGen(type);
        }
    }

    /**
     * Environment-type lookup with the same one-entry cache keyed on the API argument's backend.
     * Its constructor takes no type.
     */
    @GeneratedBy(SignatureRootNode.GetEnvTypeNode.class)
    static final class GetEnvTypeNodeGen extends SignatureRootNode.GetEnvTypeNode {

        /**
         * Bit 0 selects the cached library and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        @CompilationFinal private volatile int exclude;

        /**
         * Library cached for the first backend that reaches executeAndSpecialize.
         */
        @Child private NFIBackendLibrary cachedBackendLibrary;

        private GetEnvTypeNodeGen() {
            super();
        }

        @Override
        Object execute(API arg0Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // Reuses the cached library only for a backend it accepts.
                if ((state_0_ & 0b1) != 0 && this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                    return getType(arg0Value, this.cachedBackendLibrary);
                }
                if ((state_0_ & 0b10) != 0) {
                    return getTypeBoundary(state_0_, arg0Value);
                }
            }
            // Deoptimize first, because the fields read above are treated as constants by compiled
            // code.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        /**
         * Fetches an uncached library on each call, outside compiled code.
         */
        @TruffleBoundary
        private Object getTypeBoundary(int state_0, API arg0Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendLibrary uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                return getType(arg0Value, uncachedBackendLibrary);
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Under the lock, the first backend is cached. Any later backend the cache rejects
         * switches the node to the uncached path permanently.
         */
        private Object executeAndSpecialize(API arg0Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            // Covers a race in which another thread cached a library for this
                            // backend before the lock was taken.
                            if (this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            if ((state_0_ & 0b1) == 0) {
                                // Only reached when no library is cached yet, so at most one child
                                // is ever inserted.
                                this.cachedBackendLibrary = super.insert(BACKEND_LIBRARY_FACTORY.create(arg0Value.backend));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            hasLock = false;
                            // getType runs after the lock is released, and hasLock is cleared so
                            // the finally does not release it again.
                            lock.unlock();
                            return getType(arg0Value, this.cachedBackendLibrary);
                        }
                    }
                }
                NFIBackendLibrary uncachedBackendLibrary = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                    // After this, exclude_ is non-zero and the cached branch above is skipped on
                    // every later specialization.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Example: 0b01 & 0xfffffffe is 0, then | 0b10 gives 0b10.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    return getType(arg0Value, uncachedBackendLibrary);
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Only releases the lock if an exception left it held.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Exactly one bit set means one active specialization.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node; no arguments are needed.
         */
        public static SignatureRootNode.GetEnvTypeNode create() {
            return new GetEnvTypeNodeGen();
        }
    }

    /**
     * Signature-type lookup with the same single-cache scheme. The BuildSignatureNode given to
     * create is passed on to the superclass.
     */
    @GeneratedBy(SignatureRootNode.GetSignatureTypeNode.class)
    static final class GetSignatureTypeNodeGen extends SignatureRootNode.GetSignatureTypeNode {

        /**
         * Bit 0 selects the cached library and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        @CompilationFinal private volatile int exclude;

        /**
         * Cached library for the first backend seen.
         */
        @Child private NFIBackendLibrary cachedBackendLibrary;

        private GetSignatureTypeNodeGen(BuildSignatureNode buildSignature) {
            super(buildSignature);
        }

        @Override
        Object execute(API arg0Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // A cached library that rejects this backend falls through to the uncached check.
                if ((state_0_ & 0b1) != 0 && this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                    return getType(arg0Value, this.cachedBackendLibrary);
                }
                if ((state_0_ & 0b10) != 0) {
                    return getTypeBoundary(state_0_, arg0Value);
                }
            }
            // Leaves compiled code before any state change.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        /**
         * Uncached lookup per call, kept behind the boundary.
         */
        @TruffleBoundary
        private Object getTypeBoundary(int state_0, API arg0Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendLibrary uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                return getType(arg0Value, uncachedBackendLibrary);
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Same one-way progression as the other type nodes, performed while holding the node lock.
         */
        private Object executeAndSpecialize(API arg0Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            // An accepting cached library found under the lock is reused.
                            if (this.cachedBackendLibrary.accepts(arg0Value.backend)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            if ((state_0_ & 0b1) == 0) {
                                // The library is created for this backend and adopted before bit 0
                                // is published.
                                this.cachedBackendLibrary = super.insert(BACKEND_LIBRARY_FACTORY.create(arg0Value.backend));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            hasLock = false;
                            // Lock released before the operation; the hasLock flag keeps the
                            // finally from unlocking twice.
                            lock.unlock();
                            return getType(arg0Value, this.cachedBackendLibrary);
                        }
                    }
                }
                NFIBackendLibrary uncachedBackendLibrary = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedBackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                    // Marks the cached specialization as excluded.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Switches the state from the cached library to the uncached path.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    return getType(arg0Value, uncachedBackendLibrary);
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Safety unlock for exceptions thrown while the lock is held.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Single-bit states report MONOMORPHIC.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node around the given BuildSignatureNode.
         */
        public static SignatureRootNode.GetSignatureTypeNode create(BuildSignatureNode buildSignature) {
            return new GetSignatureTypeNodeGen(buildSignature);
        }
    }

    /**
     * Varargs step of signature building. It caches on the second argument, the receiver of the
     * signature builder library, rather than on the backend; otherwise it keeps the same one-entry
     * cache and makes the same switch to the uncached path.
     */
    @GeneratedBy(SignatureRootNode.MakeVarargsNode.class)
    static final class MakeVarargsNodeGen extends SignatureRootNode.MakeVarargsNode {

        /**
         * Bit 0 selects the cached builder library and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        @CompilationFinal private volatile int exclude;

        /**
         * Builder library created for the first receiver seen on the second argument.
         */
        @Child private NFIBackendSignatureBuilderLibrary cachedSigBuilderLib;

        private MakeVarargsNodeGen() {
            super();
        }

        /**
         * Returns nothing; the work is the makeVarargs call on whichever library path applies.
         */
        @Override
        void execute(API arg0Value, Object arg1Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // accepts is checked against the second argument, since that is the receiver the
                // cached library was created for.
                if ((state_0_ & 0b1) != 0 && this.cachedSigBuilderLib.accepts(arg1Value)) {
                    makeVarargs(arg0Value, arg1Value, this.cachedSigBuilderLib);
                    return;
                }
                if ((state_0_ & 0b10) != 0) {
                    makeVarargsBoundary(state_0_, arg0Value, arg1Value);
                    return;
                }
            }
            // Any unhandled receiver, or the first call, goes to the interpreter to specialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(arg0Value, arg1Value);
            return;
        }

        /**
         * Each call fetches an uncached library for the receiver, outside compiled code.
         */
        @TruffleBoundary
        private void makeVarargsBoundary(int state_0, API arg0Value, Object arg1Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // This node becomes the encapsulating node for the uncached call, and the previous one
            // is restored in the finally.
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                makeVarargs(arg0Value, arg1Value, uncachedSigBuilderLib);
                return;
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Under the lock, the first receiver gets a cached library. A later receiver that it
         * rejects moves the node to the uncached path for good.
         */
        private void executeAndSpecialize(API arg0Value, Object arg1Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            // Reuses a library another thread may have cached for an accepted
                            // receiver.
                            if (this.cachedSigBuilderLib.accepts(arg1Value)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            if ((state_0_ & 0b1) == 0) {
                                // Created for the receiver, not for the API backend, and adopted
                                // as a child.
                                this.cachedSigBuilderLib = super.insert(BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.create(arg1Value));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            hasLock = false;
                            // The lock is dropped before makeVarargs runs.
                            lock.unlock();
                            makeVarargs(arg0Value, arg1Value, this.cachedSigBuilderLib);
                            return;
                        }
                    }
                }
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                    // Excluding the cached branch makes the switch permanent.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Example: 0b1 becomes 0b10.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    makeVarargs(arg0Value, arg1Value, uncachedSigBuilderLib);
                    return;
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Unlocks only when an exception skipped the explicit unlock.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Single-bit states report MONOMORPHIC.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node; no arguments are needed.
         */
        public static SignatureRootNode.MakeVarargsNode create() {
            return new MakeVarargsNodeGen();
        }
    }

    /**
     * Argument step of signature building. It caches the signature builder library for the second
     * argument's receiver and passes the argType node to the superclass.
     */
    @GeneratedBy(SignatureRootNode.AddArgumentNode.class)
    static final class AddArgumentNodeGen extends SignatureRootNode.AddArgumentNode {

        /**
         * Bit 0 selects the cached builder library and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        @CompilationFinal private volatile int exclude;

        /**
         * Builder library bound to the first receiver seen.
         */
        @Child private NFIBackendSignatureBuilderLibrary cachedSigBuilderLib;

        /**
         * argType is stored by the superclass.
         */
        private AddArgumentNodeGen(SignatureRootNode.GetTypeNode argType) {
            super(argType);
        }

        @Override
        void execute(API arg0Value, Object arg1Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // The cached library is used only for a receiver it accepts.
                if ((state_0_ & 0b1) != 0 && this.cachedSigBuilderLib.accepts(arg1Value)) {
                    addArgument(arg0Value, arg1Value, this.cachedSigBuilderLib);
                    return;
                }
                if ((state_0_ & 0b10) != 0) {
                    // The uncached path handles every receiver once it is enabled.
                    addArgumentBoundary(state_0_, arg0Value, arg1Value);
                    return;
                }
            }
            // Invalidate before specializing, because the state fields are @CompilationFinal.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(arg0Value, arg1Value);
            return;
        }

        /**
         * Each call fetches an uncached library behind the boundary.
         */
        @TruffleBoundary
        private void addArgumentBoundary(int state_0, API arg0Value, Object arg1Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                addArgument(arg0Value, arg1Value, uncachedSigBuilderLib);
                return;
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Same one-entry cache and one-way switch as the varargs node.
         */
        private void executeAndSpecialize(API arg0Value, Object arg1Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            // A receiver already covered by the cached library needs no new child.
                            if (this.cachedSigBuilderLib.accepts(arg1Value)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            if ((state_0_ & 0b1) == 0) {
                                // Inserted only while no library is cached.
                                this.cachedSigBuilderLib = super.insert(BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.create(arg1Value));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            hasLock = false;
                            // addArgument runs after the lock has been released.
                            lock.unlock();
                            addArgument(arg0Value, arg1Value, this.cachedSigBuilderLib);
                            return;
                        }
                    }
                }
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                    // From here on the cached branch is skipped.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Clears bit 0 and sets bit 1.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    addArgument(arg0Value, arg1Value, uncachedSigBuilderLib);
                    return;
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Releases the lock if an exception was thrown while it was held.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // One set bit means MONOMORPHIC.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node for the given argument type node.
         */
        public static SignatureRootNode.AddArgumentNode create(SignatureRootNode.GetTypeNode argType) {
            return new AddArgumentNodeGen(argType);
        }
    }

    /**
     * Return-type step of signature building. It uses the same single-cache scheme on the second
     * argument's receiver, and the retType node goes to the superclass.
     */
    @GeneratedBy(SignatureRootNode.SetRetTypeNode.class)
    static final class SetRetTypeNodeGen extends SignatureRootNode.SetRetTypeNode {

        /**
         * Bit 0 selects the cached builder library and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        @CompilationFinal private volatile int exclude;

        /**
         * Builder library for the first receiver seen.
         */
        @Child private NFIBackendSignatureBuilderLibrary cachedSigBuilderLib;

        private SetRetTypeNodeGen(SignatureRootNode.GetTypeNode retType) {
            super(retType);
        }

        @Override
        void execute(API arg0Value, Object arg1Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                // Rejected receivers fall through to the uncached check or to specialization.
                if ((state_0_ & 0b1) != 0 && this.cachedSigBuilderLib.accepts(arg1Value)) {
                    setRetType(arg0Value, arg1Value, this.cachedSigBuilderLib);
                    return;
                }
                if ((state_0_ & 0b10) != 0) {
                    setRetTypeBoundary(state_0_, arg0Value, arg1Value);
                    return;
                }
            }
            // Deoptimize before rewriting the state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(arg0Value, arg1Value);
            return;
        }

        /**
         * Uncached library per call, kept outside compiled code.
         */
        @TruffleBoundary
        private void setRetTypeBoundary(int state_0, API arg0Value, Object arg1Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                setRetType(arg0Value, arg1Value, uncachedSigBuilderLib);
                return;
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * First receiver: cache. A rejected receiver: permanent uncached path, with exclude set.
         */
        private void executeAndSpecialize(API arg0Value, Object arg1Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        boolean duplicateFound_ = false;
                        if ((state_0_ & 0b1) != 0) {
                            // Handles a receiver cached by a concurrent specialization.
                            if (this.cachedSigBuilderLib.accepts(arg1Value)) {
                                duplicateFound_ = true;
                            }
                        }
                        if (!duplicateFound_) {
                            if ((state_0_ & 0b1) == 0) {
                                // The one and only cached library is created here.
                                this.cachedSigBuilderLib = super.insert(BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.create(arg1Value));
                                state_0_ = state_0_ | 0b1;
                                this.stateBits = state_0_;
                                duplicateFound_ = true;
                            }
                        }
                        if (duplicateFound_) {
                            hasLock = false;
                            // setRetType runs without the lock.
                            lock.unlock();
                            setRetType(arg0Value, arg1Value, this.cachedSigBuilderLib);
                            return;
                        }
                    }
                }
                NFIBackendSignatureBuilderLibrary uncachedSigBuilderLib = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    uncachedSigBuilderLib = BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(arg1Value);
                    // Prevents any return to caching.
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Clears bit 0 and sets bit 1.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    setRetType(arg0Value, arg1Value, uncachedSigBuilderLib);
                    return;
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Unlock used only on the exception path.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Single-bit states report MONOMORPHIC.
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node for the given return type node.
         */
        public static SignatureRootNode.SetRetTypeNode create(SignatureRootNode.GetTypeNode retType) {
            return new SetRetTypeNodeGen(retType);
        }
    }

    /**
     * Builds a signature for the API argument's backend. Unlike the single-cache nodes, it keeps
     * up to three cache entries, and each entry holds its own backend library, signature builder
     * library and array builder factory.
     */
    @GeneratedBy(BuildSignatureNode.class)
    static final class BuildSignatureNodeGen extends BuildSignatureNode {

        /**
         * Bit 0 means the cache list is in use and bit 1 the uncached path.
         */
        @CompilationFinal private volatile int stateBits;
        /**
         * Non-zero after the list has been dropped, which prevents new entries.
         */
        @CompilationFinal private volatile int exclude;

        /**
         * Head of the cache list. New entries are prepended, so the most recently added backend is
         * tried first. It is set to null on the switch to the uncached path.
         */
        @Child private BuildCache buildCache;
        /**
         * Signature builder library used only on the uncached path. It is assigned before bit 1 is
         * published.
         */
        @Child private NFIBackendSignatureBuilderLibrary build1SigBuilderLibrary;
        /**
         * Array builder factory for the uncached path, created together with
         * build1SigBuilderLibrary.
         */
        @CompilationFinal private ArrayBuilderFactory build1Factory;

        /**
         * argBuilders is handed to the superclass.
         */
        private BuildSignatureNodeGen(ArgumentBuilderNode[] argBuilders) {
            super(argBuilders);
        }

        @ExplodeLoop
        @Override
        Object execute(API arg0Value) {
            int state_0_ = this.stateBits;
            if (state_0_ != 0) {
                if ((state_0_ & 0b1) != 0) {
                    {
                        BuildCache s0_ = this.buildCache;
                        // Walks the entries until one whose backend library accepts this backend.
                        // If none matches, control continues to the uncached check or to
                        // specialization.
                        if (s0_ != null) {
                            do {
                                if (s0_.backendLibrary.accepts(arg0Value.backend)) {
                                    return doBuild(arg0Value, s0_.backendLibrary, s0_.sigBuilderLibrary, s0_.factory);
                                }
                                s0_ = s0_.next;
                            } while (s0_ != null);
                        }
                    }
                }
                // Used once the list has been dropped in favour of the uncached path.
                if ((state_0_ & 0b10) != 0) {
                    return buildBoundary(state_0_, arg0Value);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arg0Value);
        }

        /**
         * Only the backend library is looked up uncached per call. The signature builder library
         * and factory come from fields set when the uncached path was enabled, so this relies on
         * that having happened first.
         */
        @TruffleBoundary
        private Object buildBoundary(int state_0, API arg0Value) {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node $encapsulatingNode = encapsulating_.set(this);
            try {
                NFIBackendLibrary build1BackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                return doBuild(arg0Value, build1BackendLibrary, build1SigBuilderLibrary, build1Factory);
            } finally {
                encapsulating_.set($encapsulatingNode);
            }
        }

        /**
         * Example: backends A, B and C arrive in turn and each adds an entry, giving the list C,
         * B, A with stateBits 0b1. A fourth backend D is rejected by all three, so count0_ reaches
         * 3 and no entry is added. The node then drops the list and moves to stateBits 0b10.
         */
        private Object executeAndSpecialize(API arg0Value) {
            Lock lock = getLock();
            boolean hasLock = true;
            lock.lock();
            try {
                int state_0_ = this.stateBits;
                int exclude_ = this.exclude;
                if (exclude_ == 0) {
                    {
                        // Counts the entries that rejected the backend during the walk below.
                        int count0_ = 0;
                        BuildCache s0_ = this.buildCache;
                        if ((state_0_ & 0b1) != 0) {
                            // Stops at the first accepting entry, which another thread may have
                            // added after the fast path ran.
                            while (s0_ != null && !s0_.backendLibrary.accepts(arg0Value.backend)) {
                                s0_ = s0_.next;
                                count0_++;
                            }
                        }
                        // at most three cached backends before falling back to the uncached path
                        if (s0_ == null && count0_ < 3) {
                            // The new entry links to the current head, so it is prepended; insert
                            // adopts it into this node's tree.
                            s0_ = super.insert(new BuildCache(buildCache));
                            // insertAccessor adopts each library as a child of the entry, not of
                            // this node.
                            s0_.backendLibrary = s0_.insertAccessor((BACKEND_LIBRARY_FACTORY.create(arg0Value.backend)));
                            // createDispatched(1) gives a library that dispatches on its receiver
                            // with a limit of one.
                            s0_.sigBuilderLibrary = s0_.insertAccessor((BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.createDispatched(1)));
                            s0_.factory = ArrayBuilderFactory.create();
                            // The fence makes the entry's fields visible before buildCache
                            // publishes it, because the fast path walks the list without the lock.
                            VarHandle.storeStoreFence();
                            this.buildCache = s0_;
                            state_0_ = state_0_ | 0b1;
                            this.stateBits = state_0_;
                        }
                        // s0_ is non-null here either for a matching existing entry or for the one
                        // just added.
                        if (s0_ != null) {
                            hasLock = false;
                            lock.unlock();
                            return doBuild(arg0Value, s0_.backendLibrary, s0_.sigBuilderLibrary, s0_.factory);
                        }
                    }
                }
                NFIBackendLibrary build1BackendLibrary = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node $encapsulatingNode = encapsulating_.set(this);
                try {
                    build1BackendLibrary = BACKEND_LIBRARY_FACTORY.getUncached(arg0Value.backend);
                    // These fields are assigned before stateBits is written, so a fast-path reader
                    // that sees bit 1 also finds them set.
                    build1SigBuilderLibrary = super.insert((BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.createDispatched(1)));
                    build1Factory = ArrayBuilderFactory.create();
                    this.exclude = exclude_ = exclude_ | 0b1;
                    // Dropping the list discards all cached entries. With exclude set, no new
                    // entry is made afterwards.
                    this.buildCache = null;
                    // Clears bit 0 and sets bit 1, so execute stops walking the list.
                    this.stateBits = state_0_ = (state_0_ & 0xfffffffe) | 0b10;
                    hasLock = false;
                    lock.unlock();
                    return doBuild(arg0Value, build1BackendLibrary, build1SigBuilderLibrary, build1Factory);
                } finally {
                    encapsulating_.set($encapsulatingNode);
                }
            } finally {
                // Releases the lock only if an exception left it held.
                if (hasLock) {
                    lock.unlock();
                }
            }
        }

        /**
         * One set bit is not enough here. A list with two or three entries also reports
         * POLYMORPHIC; for example, stateBits 0b1 with entries C and B.
         */
        @Override
        public NodeCost getCost() {
            int state_0_ = this.stateBits;
            if (state_0_ == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state_0_ & (state_0_ - 1)) == 0) {
                    if (this.buildCache == null || this.buildCache.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Creates the node for the given argument builders.
         */
        public static BuildSignatureNode create(ArgumentBuilderNode[] argBuilders) {
            return new BuildSignatureNodeGen(argBuilders);
        }

        /**
         * One entry of the cache list. Being a Node lets it own library children that are adopted
         * into the tree.
         */
        @GeneratedBy(BuildSignatureNode.class)
        private static final class BuildCache extends Node {

            /**
             * The older entry, or null at the tail.
             */
            @Child BuildCache next;
            /**
             * Backend library that decides, through accepts, whether this entry serves a backend.
             */
            @Child NFIBackendLibrary backendLibrary;
            @Child NFIBackendSignatureBuilderLibrary sigBuilderLibrary;
            /**
             * Array builder factory for this entry, fixed once the entry is published.
             */
            @CompilationFinal ArrayBuilderFactory factory;

            BuildCache(BuildCache next) {
                this.next = next;
            }

            /**
             * Reports NONE, so the entry adds no cost of its own in cost reporting.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

            <T extends Node> T insertAccessor(T accessor) {
                // Exposes the protected insert so the enclosing node can adopt libraries under
                // this entry.
                return super.insert(accessor);
            }

        }
    }

    /**
     * Resolved once and shared by every node above, for both cached and uncached backend
     * libraries.
     */
    private static final LibraryFactory<NFIBackendLibrary> BACKEND_LIBRARY_FACTORY = LibraryFactory.resolve(NFIBackendLibrary.class);

    /**
     * Shared factory for signature builder libraries, used for cached, uncached and dispatched
     * instances.
     */
    private static final LibraryFactory<NFIBackendSignatureBuilderLibrary> BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY = LibraryFactory.resolve(NFIBackendSignatureBuilderLibrary.class);
}
