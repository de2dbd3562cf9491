/*
 * Exposes NFISignature.SignatureMembers receivers to the interop protocol as a read-only array by
 * forwarding the four array messages to the receiver's own methods. The static initializer
 * registers InteropLibraryExports, which supplies a Cached library node for specialized call sites
 * and an Uncached variant for the generic path. Both variants accept only SignatureMembers, cast
 * the receiver, and delegate hasArrayElements, getArraySize, isArrayElementReadable and
 * readArrayElement. Only Cached keeps state: on its first readArrayElement it creates a
 * BranchProfile under the library lock, sets a state bit, and reuses that profile on every later
 * read; getCost also reads this bit.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.BranchProfile;

import java.util.concurrent.locks.Lock;

@GeneratedBy(NFISignature.SignatureMembers.class)
final class SignatureMembersGen {

    /**
     * Resolved once and used only by the assertions in accepts, which check that a
     * SignatureMembers receiver does not also use dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private SignatureMembersGen() {
    }

    static {
        // Runs at class initialization; until then, library lookups for SignatureMembers receivers
        // cannot find this export.
        LibraryExport.register(NFISignature.SignatureMembers.class, new InteropLibraryExports());
    }

    @GeneratedBy(NFISignature.SignatureMembers.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFISignature.SignatureMembers.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof NFISignature.SignatureMembers;
            // A new Uncached instance is returned on each call; it holds no fields, so any
            // instance behaves the same.
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof NFISignature.SignatureMembers;
            // Each cached call site gets its own Cached node, so the specialization state below is
            // kept per site.
            return new Cached();
        }

        @GeneratedBy(NFISignature.SignatureMembers.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Zero until readArrayElement has specialized, and bit 0 set means ioobProfile is
             * initialized. Compiled code treats it as a constant, so changing it requires
             * invalidation.
             */
            @CompilerDirectives.CompilationFinal private volatile int state;
            /**
             * Created once during specialization and passed to every later readArrayElement on
             * this node.
             */
            @CompilerDirectives.CompilationFinal private BranchProfile ioobProfile;

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiverValue_) {
                assert !(receiverValue_ instanceof NFISignature.SignatureMembers) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiverValue_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Only the exact receiver type is accepted; anything else returns false so a
                // different export is used.
                return receiverValue_ instanceof NFISignature.SignatureMembers;
            }

            @Override
            public boolean hasArrayElements(Object receiverValue_) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.hasArrayElements();
            }

            @Override
            public Object readArrayElement(Object receiverValue_, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                int state_ = this.state;
                // Fast path once state is nonzero: the profile already exists and is reused.
                if (state_ != 0) {
                    return receiver.readArrayElement(index, this.ioobProfile);
                } else {
                    // State and ioobProfile are compilation-final and are about to change, so
                    // compiled code that assumed the uninitialized state is discarded first.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return executeAndSpecialize(receiver, index);
                }
            }

            private Object executeAndSpecialize(NFISignature.SignatureMembers receiver, long index) throws InvalidArrayIndexException {
                // The lock keeps two threads that share this node from specializing it at the same
                // time.
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state_ = this.state;
                    // The profile is assigned before the volatile state write, so a thread that
                    // later sees a nonzero state on the fast path also sees a non-null profile.
                    this.ioobProfile = BranchProfile.create();
                    this.state = state_ = state_ | 0b1;
                    // The lock is released before calling the receiver so it is not held during
                    // the read; clearing hasLock stops the finally block from unlocking a second
                    // time.
                    lock.unlock();
                    hasLock = false;
                    return receiver.readArrayElement(index, this.ioobProfile);
                } finally {
                    // Reached with the lock still held only if something threw before the explicit
                    // unlock.
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_ = this.state;
                // Reports UNINITIALIZED before the first readArrayElement and MONOMORPHIC after
                // it.
                if (state_ == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public long getArraySize(Object receiverValue_) throws UnsupportedMessageException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.getArraySize();
            }

            @Override
            public boolean isArrayElementReadable(Object receiverValue_, long index) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.isArrayElementReadable(index);
            }
        }

        @GeneratedBy(NFISignature.SignatureMembers.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            /**
             * Each Uncached method is a TruffleBoundary, so compiled code calls it instead of
             * inlining it.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiverValue_) {
                assert !(receiverValue_ instanceof NFISignature.SignatureMembers) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiverValue_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiverValue_ instanceof NFISignature.SignatureMembers;
            }

            @Override
            public boolean isAdoptable() {
                // Uncached instances are never adopted into a node tree.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // MEGAMORPHIC marks this as the generic variant used when no cached node applies.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasArrayElements(Object receiverValue_) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.hasArrayElements();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object receiverValue_, long index) throws InvalidArrayIndexException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                // No node exists to hold profile state here, so the uncached BranchProfile is
                // passed instead.
                return receiver.readArrayElement(index, BranchProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object receiverValue_) throws UnsupportedMessageException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.getArraySize();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiverValue_, long index) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureMembers receiver = (NFISignature.SignatureMembers) receiverValue_;
                return receiver.isArrayElementReadable(index);
            }
        }
    }
}
