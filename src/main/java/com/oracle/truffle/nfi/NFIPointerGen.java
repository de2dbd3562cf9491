/*
 * Registers NFIPointer's exports of InteropLibrary and NativePointerLibrary with the Truffle
 * library system, and supplies library objects that forward each message to NFIPointer's own
 * methods. The static initializer performs the registration, and the eager provider calls init()
 * only to force that initializer to run. Each export hands out one shared instance for cached use
 * and one for uncached use; neither is adoptable, so a single object serves every call site. Each
 * message first asserts that the receiver is accepted, then casts it to NFIPointer and delegates.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.EagerExportProvider;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.nfi.api.NativePointerLibrary;

@GeneratedBy(NFIPointer.class)
public final class NFIPointerGen {

    /**
     * Used only inside assertions, to confirm that an NFIPointer receiver does not also declare a
     * dynamic dispatch target, which would make these static exports the wrong target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private NFIPointerGen() {
    }

    // Calling this forces class initialization, which runs the static registration below.
    private static void init() {
    }

    static {
        // Runs once, during class initialization, and binds both exports to NFIPointer.class so
        // library lookups for that receiver class resolve to the classes below.
        com.oracle.truffle.api.library.LibraryExport.register(NFIPointer.class, //
                        new InteropLibraryExports(), //
                        new NativePointerLibraryExports() //
        );
    }

    @GeneratedBy(NFIPointer.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFIPointer.class, false, false, 0);
        }

        @SuppressWarnings("unused")
        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFIPointer;
            // Returns the shared singleton; no per-receiver state is kept, so every NFIPointer
            // gets the same instance.
            return UNCACHED;
        }

        @SuppressWarnings({"unused"})
        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFIPointer;
            return CACHE;
        }

        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(NFIPointer.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @Override
            public boolean isAdoptable() {
                // The instance is shared by all receivers and call sites, so it must never be
                // adopted under one parent node.
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * Every uncached message sits behind a TruffleBoundary, so this path is never inlined
             * into compiled code.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // The returned value is only the type test, so any NFIPointer instance, including
                // subclasses, is accepted; the assertion additionally fails if such a receiver has
                // a dynamic dispatch target.
                assert !(receiver instanceof NFIPointer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof NFIPointer;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isNull(Object receiver) {
                // Misuse is caught only when assertions are enabled; without them, a foreign
                // receiver makes the cast below throw ClassCastException.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isNull();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isPointer();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Any UnsupportedMessageException thrown by NFIPointer.asPointer propagates to the
                // caller unchanged.
                return ((NFIPointer) receiver).asPointer();
            }

            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).toDisplayString(allowSideEffects);
            }
        }

        /**
         * Cached counterpart with the same delegation but no boundaries, so partial evaluation can
         * inline straight through to NFIPointer's methods.
         */
        @GeneratedBy(NFIPointer.class)
        private static final class Cached extends InteropLibrary {

            protected Cached() {
            }

            @Override
            public boolean isAdoptable() {
                // Shared like the uncached variant, so it is likewise not adoptable.
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof NFIPointer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof NFIPointer;
            }

            @Override
            public boolean isNull(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isNull();
            }

            @Override
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isPointer();
            }

            @Override
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).asPointer();
            }

            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).toDisplayString(allowSideEffects);
            }
        }
    }

    /**
     * Export of NativePointerLibrary covering only isPointer and asPointer; it passes true and 1
     * as its last constructor arguments where the interop export passes false and 0.
     */
    @GeneratedBy(NFIPointer.class)
    private static final class NativePointerLibraryExports extends LibraryExport<NativePointerLibrary> {

        private NativePointerLibraryExports() {
            super(NativePointerLibrary.class, NFIPointer.class, false, true, 1);
        }

        @Override()
        protected NativePointerLibrary createUncached(Object receiver) {
            assert receiver instanceof NFIPointer;
            return UNCACHED;
        }

        @Override()
        protected NativePointerLibrary createCached(Object receiver) {
            // Unlike the interop export, a LibraryExport receiver is accepted here in addition to
            // an NFIPointer.
            assert receiver instanceof NFIPointer || receiver instanceof LibraryExport;
            return CACHE;
        }

        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(NFIPointer.class)
        @DenyReplace
        private static final class Uncached extends NativePointerLibrary {

            protected Uncached() {
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof NFIPointer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof NFIPointer;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isPointer();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).asPointer();
            }
        }

        @GeneratedBy(NFIPointer.class)
        private static final class Cached extends NativePointerLibrary {

            protected Cached() {
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof NFIPointer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof NFIPointer;
            }

            @Override
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).isPointer();
            }

            @Override
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFIPointer) receiver).asPointer();
            }
        }
    }

    /**
     * Lets the library system register NFIPointer's NativePointerLibrary export eagerly, looked up
     * by library name, instead of waiting for NFIPointer's first use.
     */
    @GeneratedBy(NFIPointer.class)
    public static final class NativePointerLibraryEagerProvider implements EagerExportProvider {

        public void ensureRegistered() {
            // Forces NFIPointerGen's static initializer, which registers both exports.
            init();
        }

        public String getLibraryClassName() {
            // Names the library whose export ensureRegistered() makes available.
            return "com.oracle.truffle.nfi.api.NativePointerLibrary";
        }
    }
}
