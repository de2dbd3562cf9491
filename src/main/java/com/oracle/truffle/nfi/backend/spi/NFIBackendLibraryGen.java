/*
 * Builds the single NFIBackendLibrary factory and registers it when the class is initialized. The
 * factory hands out a dispatching library that serves any backend and a default library bound to
 * one receiver class. Every dispatching message resolves the target library from the backend with
 * one INSTANCE.dispatch call and forwards the NativeSimpleType or the backend alone unchanged. The
 * cached and uncached dispatching objects are the same class and differ only in the adoptable
 * flag.
 */
package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

/**
 * Library factory for NFIBackendLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(NFIBackendLibrary.class)
final class NFIBackendLibraryGen extends LibraryFactory<NFIBackendLibrary> {

    /**
     * This field is declared before the static block so that register receives a constructed
     * instance, since static initializers run in textual order.
     */
    private static final NFIBackendLibraryGen INSTANCE = new NFIBackendLibraryGen();

    static {
        LibraryFactory.register(NFIBackendLibrary.class, INSTANCE);
    }

    private NFIBackendLibraryGen() {
        super(NFIBackendLibrary.class);
    }

    @Override
    protected NFIBackendLibrary createDispatchImpl(int limit) {
        // The limit is ignored, because no receiver is cached here and every call resolves its
        // target again.
        return new Dispatch(true);
    }

    @Override
    protected NFIBackendLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected NFIBackendLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(NFIBackendLibrary.class)
    private static final class Dispatch extends NFIBackendLibrary {

        /**
         * False only for the uncached dispatch, which is then not adopted into a node tree.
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
        public Object getSimpleType(Object backend, NativeSimpleType type) {
            // The backend is both the dispatch receiver and the first argument passed on, and the
            // type goes through untouched.
            return INSTANCE.dispatch(this, backend).getSimpleType(backend, type);
        }

        @Override
        public Object getArrayType(Object backend, NativeSimpleType type) {
            return INSTANCE.dispatch(this, backend).getArrayType(backend, type);
        }

        @Override
        public Object getEnvType(Object backend) {
            return INSTANCE.dispatch(this, backend).getEnvType(backend);
        }

        @Override
        public Object createSignatureBuilder(Object backend) {
            return INSTANCE.dispatch(this, backend).createSignatureBuilder(backend);
        }
    }

    @GeneratedBy(NFIBackendLibrary.class)
    private static final class Default extends NFIBackendLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // The comparison is on the exact class, not on assignability. An accepted receiver
            // reaches the bodies inherited from NFIBackendLibrary, each of which throws
            // UnsupportedOperationException naming the backend.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
