/*
 * Registers the SignatureLibrary and InteropLibrary exports for NFISignature, so that library
 * lookups on an NFISignature receiver land on the adapters here. Each adapter casts the receiver
 * and forwards the message to the matching NFISignature method. It also hands along whatever that
 * method needs: a call-signature node for call, or a backend signature library for createClosure
 * and invokeMember. Registration runs once, in the static initializer, when the class is loaded.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.api.SignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;

/**
 * Written by hand in the shape of the generated exports: SignatureLibrary and InteropLibrary for
 * NFISignature.
 */
@GeneratedBy(NFISignature.class)
final class NFISignatureGen {

    /**
     * This must stay above the static block. Building SignatureLibraryExports there initializes
     * its UNCACHED Lib, whose constructor calls getUncached() on this factory; if the field were
     * still unassigned, that call would fail with a NullPointerException.
     */
    private static final LibraryFactory<NFIBackendSignatureLibrary> NFI_BACKEND_SIGNATURE_LIBRARY = LibraryFactory.resolve(NFIBackendSignatureLibrary.class);

    static {
        // Both exports are bound to the NFISignature class in a single call, each one answering
        // for its own library.
        LibraryExport.register(NFISignature.class, new SignatureLibraryExports(), new InteropLibraryExports());
    }

    /**
     * There are no instances; the class exists only for its static registration.
     */
    private NFISignatureGen() {
    }

    @GeneratedBy(NFISignature.class)
    private static final class SignatureLibraryExports extends LibraryExport<SignatureLibrary> {

        /**
         * Created when this export class initializes and returned for every uncached request. It
         * holds only uncached nodes, so it has no per-receiver state.
         */
        private static final Lib UNCACHED = new Lib(false);

        private SignatureLibraryExports() {
            super(SignatureLibrary.class, NFISignature.class, false, false, 0);
        }

        @Override
        protected SignatureLibrary createUncached(Object receiver) {
            assert receiver instanceof NFISignature;
            // The assertion checks the receiver type only; every NFISignature shares the same
            // uncached instance.
            return UNCACHED;
        }

        @Override
        protected SignatureLibrary createCached(Object receiver) {
            assert receiver instanceof NFISignature;
            // Each cached request gets a fresh Lib, so each call site owns its call node and
            // backend library and can specialize them separately.
            return new Lib(true);
        }

        /**
         * Cached: owns its call node and backend library. Uncached: one shared instance with the
         * uncached ones.
         */
        @GeneratedBy(NFISignature.class)
        private static final class Lib extends SignatureLibrary {

            private final boolean cached;
            @Child private CallSignatureNode.CachedCallSignatureNode call;
            @Child private NFIBackendSignatureLibrary backendLibrary;

            Lib(boolean cached) {
                this.cached = cached;
                // insert adopts the new call node under this library node. The uncached variant
                // takes the shared uncached node instead, which is never inserted into a tree.
                this.call = cached ? insert(CallSignatureNodeFactory.CachedCallSignatureNodeGen.create()) : CallSignatureNodeFactory.CachedCallSignatureNodeGen.getUncached();
                // createDispatched(1) yields a dispatching backend library with a limit of one. It
                // is adopted the same way as the call node above.
                this.backendLibrary = cached ? insert(NFI_BACKEND_SIGNATURE_LIBRARY.createDispatched(1)) : NFI_BACKEND_SIGNATURE_LIBRARY.getUncached();
            }

            @Override
            public boolean isAdoptable() {
                // Only cached instances may be adopted into a caller's tree; the shared uncached
                // instance has to stay parentless.
                return cached;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof NFISignature;
            }

            @Override
            public Object call(Object receiver, Object function, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
                // Passes this library's call node, so the signature call takes the cached or
                // uncached path that matches this instance.
                return ((NFISignature) receiver).call(function, args, call);
            }

            @Override
            public Object bind(Object receiver, Object symbol) {
                // bind needs no node or library from this instance.
                return ((NFISignature) receiver).bind(symbol);
            }

            @Override
            public Object createClosure(Object receiver, Object executable) {
                // createClosure receives this instance's backend library, cached or uncached, to
                // reach the backend.
                return ((NFISignature) receiver).createClosure(executable, backendLibrary);
            }
        }
    }

    @GeneratedBy(NFISignature.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Lib has no fields, so this one instance is enough for every receiver and every call
         * site.
         */
        private static final Lib SHARED = new Lib();

        private InteropLibraryExports() {
            // Registered for the NFISignature receiver class, like the signature export above.
            super(InteropLibrary.class, NFISignature.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFISignature;
            return SHARED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFISignature;
            return SHARED;
        }

        /**
         * No per-node state: one shared, non-adoptable instance serves cached and uncached use.
         */
        @GeneratedBy(NFISignature.class)
        private static final class Lib extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof NFISignature;
            }

            @Override
            public boolean hasMembers(Object receiver) {
                return ((NFISignature) receiver).hasMembers();
            }

            @Override
            public Object getMembers(Object receiver, boolean includeInternal) {
                return ((NFISignature) receiver).getMembers(includeInternal);
            }

            @Override
            public boolean isMemberInvocable(Object receiver, String member) {
                return ((NFISignature) receiver).isMemberInvocable(member);
            }

            @Override
            @TruffleBoundary
            public Object invokeMember(Object receiver, String member, Object... args) throws ArityException, UnknownIdentifierException {
                // This library is never adopted and owns no children, so it fetches the uncached
                // backend library here. The TruffleBoundary keeps this call out of compiled code.
                return ((NFISignature) receiver).invokeMember(member, args, NFI_BACKEND_SIGNATURE_LIBRARY.getUncached());
            }
        }
    }
}
