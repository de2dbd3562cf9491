/*
 * Builds the single NFIBackendSignatureBuilderLibrary factory and registers it once at class
 * initialization. The factory provides a dispatching library for cached and uncached use and an
 * exact-class default per receiver class. The dispatching library treats the builder as the
 * receiver: each message dispatches on it once and forwards the type or the builder unchanged. The
 * messages that return nothing just complete after the forward.
 */
package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for NFIBackendSignatureBuilderLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(NFIBackendSignatureBuilderLibrary.class)
final class NFIBackendSignatureBuilderLibraryGen extends LibraryFactory<NFIBackendSignatureBuilderLibrary> {

    /**
     * This declaration must come before the static block, which reads it during class
     * initialization in textual order.
     */
    private static final NFIBackendSignatureBuilderLibraryGen INSTANCE = new NFIBackendSignatureBuilderLibraryGen();

    static {
        LibraryFactory.register(NFIBackendSignatureBuilderLibrary.class, INSTANCE);
    }

    private NFIBackendSignatureBuilderLibraryGen() {
        super(NFIBackendSignatureBuilderLibrary.class);
    }

    @Override
    protected NFIBackendSignatureBuilderLibrary createDispatchImpl(int limit) {
        // The limit argument plays no part, since the dispatch is repeated per message instead of
        // cached per builder.
        return new Dispatch(true);
    }

    @Override
    protected NFIBackendSignatureBuilderLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected NFIBackendSignatureBuilderLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(NFIBackendSignatureBuilderLibrary.class)
    private static final class Dispatch extends NFIBackendSignatureBuilderLibrary {

        /**
         * This flag separates the adoptable cached dispatch from the uncached one, which stays
         * unadopted.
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
        public void addArgument(Object builder, Object type) {
            // The target is chosen from the builder, so the calls made for one signature all reach
            // the library exported for that builder's class.
            INSTANCE.dispatch(this, builder).addArgument(builder, type);
        }

        @Override
        public void setReturnType(Object builder, Object type) {
            INSTANCE.dispatch(this, builder).setReturnType(builder, type);
        }

        @Override
        public void makeVarargs(Object builder) {
            INSTANCE.dispatch(this, builder).makeVarargs(builder);
        }

        @Override
        public Object build(Object builder) {
            return INSTANCE.dispatch(this, builder).build(builder);
        }
    }

    @GeneratedBy(NFIBackendSignatureBuilderLibrary.class)
    private static final class Default extends NFIBackendSignatureBuilderLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Only a receiver of exactly this class is accepted, and a null receiver is accepted
            // only when receiverClass is null. Such a receiver gets the
            // NFIBackendSignatureBuilderLibrary bodies, each of which throws
            // UnsupportedOperationException naming the builder.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
