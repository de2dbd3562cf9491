/*
 * Registers the InteropLibrary export for NFISymbol, so that interop messages on a symbol are cast
 * and forwarded to the NFISymbol methods. A cached request gets a fresh Lib that owns an inserted
 * call node, while uncached requests share one instance. execute runs through this call node. The
 * pointer and display messages instead look up uncached libraries for the native symbol on every
 * call, behind a TruffleBoundary.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.api.NativePointerLibrary;

/**
 * Written by hand in the shape of the generated exports: InteropLibrary for NFISymbol.
 */
@GeneratedBy(NFISymbol.class)
final class NFISymbolGen {

    /**
     * Used only to fetch uncached libraries for a symbol's nativeSymbol inside the boundary
     * methods below.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<NativePointerLibrary> NATIVE_POINTER_LIBRARY = LibraryFactory.resolve(NativePointerLibrary.class);

    static {
        // Constructing the export initializes its class, which in turn creates the shared UNCACHED
        // Lib.
        LibraryExport.register(NFISymbol.class, new InteropLibraryExports());
    }

    private NFISymbolGen() {
    }

    @GeneratedBy(NFISymbol.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Shared by every uncached request; the only node it holds is the uncached call node.
         */
        private static final Lib UNCACHED = new Lib(false);

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFISymbol.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFISymbol;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFISymbol;
            // A fresh Lib per cached request, so each call site specializes its own call node.
            return new Lib(true);
        }

        /**
         * Cached: owns its call node. Uncached: one shared instance. The pointer messages use the
         * uncached libraries of the native symbol in both.
         */
        @GeneratedBy(NFISymbol.class)
        private static final class Lib extends InteropLibrary {

            private final boolean cached;
            @Child private CallSignatureNode.CachedCallSignatureNode call;

            Lib(boolean cached) {
                this.cached = cached;
                // The cached variant adopts a new node through insert. The uncached variant reuses
                // the shared uncached node, which is never inserted.
                this.call = cached ? insert(CallSignatureNodeFactory.CachedCallSignatureNodeGen.create()) : CallSignatureNodeFactory.CachedCallSignatureNodeGen.getUncached();
            }

            @Override
            public boolean isAdoptable() {
                // Only cached instances, which own an inserted child, are adopted into a caller's
                // tree.
                return cached;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof NFISymbol;
            }

            @Override
            public boolean isExecutable(Object receiver) {
                // The answer is true for every NFISymbol.
                return ((NFISymbol) receiver).isExecutable();
            }

            @Override
            public Object execute(Object receiver, Object... args) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                // Hands this instance's call node to NFISymbol.execute, so a cached Lib keeps its
                // specializations for its own call site.
                return ((NFISymbol) receiver).execute(args, call);
            }

            @Override
            @TruffleBoundary
            public boolean isPointer(Object receiver) {
                // getUncached(s) picks the libraries by the concrete nativeSymbol at every call.
                // This dynamic lookup is why the method sits behind a TruffleBoundary.
                Object s = ((NFISymbol) receiver).nativeSymbol;
                // Both libraries are passed, because NFISymbol.isPointer asks interop first and
                // only then the native pointer library.
                return ((NFISymbol) receiver).isPointer(INTEROP_LIBRARY.getUncached(s), NATIVE_POINTER_LIBRARY.getUncached(s));
            }

            @Override
            @TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                Object s = ((NFISymbol) receiver).nativeSymbol;
                // Follows the same interop-first order, so the address comes from whichever
                // library reports a pointer.
                return ((NFISymbol) receiver).asPointer(INTEROP_LIBRARY.getUncached(s), NATIVE_POINTER_LIBRARY.getUncached(s));
            }

            @Override
            @TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                // Only the interop library is needed here; the native pointer library plays no
                // part in the display string.
                return ((NFISymbol) receiver).toDisplayString(allowSideEffects, INTEROP_LIBRARY.getUncached(((NFISymbol) receiver).nativeSymbol));
            }
        }
    }
}
