/*
 * Builds the single NFIBackendSignatureLibrary factory and registers it at class initialization.
 * It produces a stateless dispatching library, adoptable when cached and not adoptable when
 * uncached, plus a default bound to one exact receiver class. The dispatching messages resolve the
 * target library from the signature on each call. The function pointer, the argument array and any
 * ArityException, UnsupportedTypeException or UnsupportedMessageException pass through unchanged.
 */
package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for NFIBackendSignatureLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(NFIBackendSignatureLibrary.class)
final class NFIBackendSignatureLibraryGen extends LibraryFactory<NFIBackendSignatureLibrary> {

    /**
     * This field is created before the static block registers it, because static initializers
     * execute in textual order.
     */
    private static final NFIBackendSignatureLibraryGen INSTANCE = new NFIBackendSignatureLibraryGen();

    static {
        LibraryFactory.register(NFIBackendSignatureLibrary.class, INSTANCE);
    }

    private NFIBackendSignatureLibraryGen() {
        super(NFIBackendSignatureLibrary.class);
    }

    @Override
    protected NFIBackendSignatureLibrary createDispatchImpl(int limit) {
        // Nothing depends on limit here, since dispatch is redone on every message.
        return new Dispatch(true);
    }

    @Override
    protected NFIBackendSignatureLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected NFIBackendSignatureLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(NFIBackendSignatureLibrary.class)
    private static final class Dispatch extends NFIBackendSignatureLibrary {

        /**
         * Set to false for the uncached variant, so that variant is never adopted.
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
        public Object call(Object signature, Object functionPointer, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // The varargs array is passed on as the same array, not spread out again.
            return INSTANCE.dispatch(this, signature).call(signature, functionPointer, args);
        }

        @Override
        public Object createClosure(Object signature, Object executable) {
            return INSTANCE.dispatch(this, signature).createClosure(signature, executable);
        }
    }

    @GeneratedBy(NFIBackendSignatureLibrary.class)
    private static final class Default extends NFIBackendSignatureLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // The default accepts only exactly receiverClass. Through it, call fails with
            // UnsupportedMessageException and createClosure fails with
            // UnsupportedOperationException, as the inherited bodies do.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
