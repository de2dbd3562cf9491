/*
 * Builds the single BackendNativePointerLibrary factory and registers it when the class is
 * initialized. The factory hands out two kinds of library: a receiver-independent dispatching
 * library for both the cached and the uncached case, and one exact-class default per receiver
 * class. The dispatching library keeps no receiver state. Each of its messages makes one
 * INSTANCE.dispatch call and forwards the arguments unchanged, so the two dispatching variants
 * differ only in their adoptable flag.
 */
package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for BackendNativePointerLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(BackendNativePointerLibrary.class)
final class BackendNativePointerLibraryGen extends LibraryFactory<BackendNativePointerLibrary> {

    /**
     * This field must stay above the static block: static initializers run in textual order, so
     * the registration sees the instance already built.
     */
    private static final BackendNativePointerLibraryGen INSTANCE = new BackendNativePointerLibraryGen();

    static {
        LibraryFactory.register(BackendNativePointerLibrary.class, INSTANCE);
    }

    private BackendNativePointerLibraryGen() {
        super(BackendNativePointerLibrary.class);
    }

    @Override
    protected BackendNativePointerLibrary createDispatchImpl(int limit) {
        // The limit is not used, since the target is looked up anew in every message rather than
        // kept in a per-receiver cache.
        return new Dispatch(true);
    }

    @Override
    protected BackendNativePointerLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected BackendNativePointerLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(BackendNativePointerLibrary.class)
    private static final class Dispatch extends BackendNativePointerLibrary {

        /**
         * True for the instance from createDispatchImpl and false for the uncached one, which
         * therefore is not adopted as a child node.
         */
        private final boolean adoptable;

        Dispatch(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public boolean isPointer(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isPointer(receiver);
        }

        @Override
        public long asPointer(Object receiver) throws UnsupportedMessageException {
            // An UnsupportedMessageException from the chosen library passes through unchanged.
            return INSTANCE.dispatch(this, receiver).asPointer(receiver);
        }
    }

    @GeneratedBy(BackendNativePointerLibrary.class)
    private static final class Default extends BackendNativePointerLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // The match is on the exact class, so a subclass of receiverClass is rejected, and a
            // null receiver matches only when receiverClass is null.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
