/*
 * Supplies the dispatching and default implementations of the native-pointer library and registers
 * itself as that library's factory when the class initializes. Cached and uncached dispatch use
 * the same forwarding class and differ only in whether the instance can be adopted into a node
 * tree. Default instances bind to one exact receiver class and inherit the library's own bodies:
 * for them isPointer is false and asPointer throws UnsupportedMessageException.
 */
package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for NativePointerLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(NativePointerLibrary.class)
final class NativePointerLibraryGen extends LibraryFactory<NativePointerLibrary> {

    private static final NativePointerLibraryGen INSTANCE = new NativePointerLibraryGen();

    static {
        // Runs right after INSTANCE is created, so INSTANCE is already set when the factory is
        // registered.
        LibraryFactory.register(NativePointerLibrary.class, INSTANCE);
    }

    private NativePointerLibraryGen() {
        super(NativePointerLibrary.class);
    }

    @Override
    protected NativePointerLibrary createDispatchImpl(int limit) {
        // The limit is unused; the library is chosen per call through INSTANCE.dispatch, not from
        // a cache held here.
        return new Dispatch(true);
    }

    @Override
    protected NativePointerLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected NativePointerLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(NativePointerLibrary.class)
    private static final class Dispatch extends NativePointerLibrary {

        private final boolean adoptable;

        Dispatch(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Accepts any receiver, because the concrete library is chosen on every call.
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
            return INSTANCE.dispatch(this, receiver).asPointer(receiver);
        }
    }

    @GeneratedBy(NativePointerLibrary.class)
    private static final class Default extends NativePointerLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Exact class match: a subclass instance is rejected, and a null receiver matches only
            // a null receiverClass.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
