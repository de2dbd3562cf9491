/*
 * Exposes java.lang.Long values through NativePointerLibrary by forwarding isPointer and asPointer
 * to the static methods of NativePointerLibrary.LongNativePointerLibrary. Registration happens in
 * the static initializer. NativePointerLibraryEagerProvider lets the library framework force that
 * initialization through init() before Long receivers are looked up. Unlike an export with
 * per-site profiles, the Cached and Uncached variants here are stateless. Each factory method
 * returns one shared instance for every receiver, so neither variant is adoptable.
 */
package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.EagerExportProvider;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(NativePointerLibrary.LongNativePointerLibrary.class)
public final class LongNativePointerLibraryGen {

    /**
     * Used only by the assertions in accepts, which check that a Long receiver has no dynamic
     * dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private LongNativePointerLibraryGen() {
    }

    static {
        // Runs when the class is initialized, and init() below exists to trigger exactly this.
        LibraryExport.register(NativePointerLibrary.LongNativePointerLibrary.class, new NativePointerLibraryExports());
    }

    @GeneratedBy(NativePointerLibrary.LongNativePointerLibrary.class)
    private static final class NativePointerLibraryExports extends LibraryExport<NativePointerLibrary> {

        /**
         * Both variants hold no state, so one instance of each serves every receiver and every
         * call site.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        private NativePointerLibraryExports() {
            // Binds the export to NativePointerLibrary for the Long receiver class.
            super(NativePointerLibrary.class, Long.class, true, true, 1);
        }

        @Override
        protected NativePointerLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof Long;
            return UNCACHED;
        }

        @Override
        protected NativePointerLibrary createCached(Object receiverValue) {
            // Unlike createUncached, the cached factory also tolerates a LibraryExport as the
            // receiver value.
            assert receiverValue instanceof Long || receiverValue instanceof LibraryExport;
            return CACHE;
        }

        @GeneratedBy(NativePointerLibrary.LongNativePointerLibrary.class)
        private static final class Cached extends NativePointerLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiverValue_) {
                assert !(receiverValue_ instanceof Long) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiverValue_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Plain type test: any Long is accepted regardless of its value, and any other
                // object is rejected.
                return receiverValue_ instanceof Long;
            }

            @Override
            public boolean isAdoptable() {
                // The single CACHE instance is shared by all call sites, so it cannot be adopted
                // as a child of any one node.
                return false;
            }

            @Override
            public boolean isPointer(Object receiverValue_) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                Long receiver = (Long) receiverValue_;
                return NativePointerLibrary.LongNativePointerLibrary.isPointer(receiver);
            }

            @Override
            public long asPointer(Object receiverValue_) throws UnsupportedMessageException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                Long receiver = (Long) receiverValue_;
                // Any UnsupportedMessageException from the static method propagates unchanged to
                // the caller.
                return NativePointerLibrary.LongNativePointerLibrary.asPointer(receiver);
            }
        }

        @GeneratedBy(NativePointerLibrary.LongNativePointerLibrary.class)
        @DenyReplace
        private static final class Uncached extends NativePointerLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiverValue_) {
                // Same checks as Cached.accepts, kept behind a TruffleBoundary for the generic
                // path.
                assert !(receiverValue_ instanceof Long) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiverValue_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiverValue_ instanceof Long;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                // MEGAMORPHIC marks this as the generic variant.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isPointer(Object receiverValue_) {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                Long receiver = (Long) receiverValue_;
                return NativePointerLibrary.LongNativePointerLibrary.isPointer(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long asPointer(Object receiverValue_) throws UnsupportedMessageException {
                assert accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                Long receiver = (Long) receiverValue_;
                return NativePointerLibrary.LongNativePointerLibrary.asPointer(receiver);
            }
        }
    }

    @GeneratedBy(NativePointerLibrary.LongNativePointerLibrary.class)
    public static final class NativePointerLibraryEagerProvider implements EagerExportProvider {

        @Override
        public void ensureRegistered() {
            // Calling a static method of the outer class initializes it, which runs the static
            // block that registers the export.
            init();
        }

        @Override
        public String getLibraryClassName() {
            // Must match the fully qualified name of NativePointerLibrary so this provider is
            // associated with that library.
            return "com.oracle.truffle.nfi.api.NativePointerLibrary";
        }
    }

    /**
     * Empty; calling it is enough to trigger the static initializer above.
     */
    private static void init() {
    }
}
