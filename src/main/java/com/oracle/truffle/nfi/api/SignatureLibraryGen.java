/*
 * Supplies dispatching and default implementations of the signature library and registers itself
 * with LibraryFactory when the class initializes. Every message dispatches on the signature, its
 * first argument, never on the function, symbol or executable. The cached dispatch is adoptable
 * and the uncached one is not. A Default instance serves one exact receiver class with the base
 * bodies, so call throws UnsupportedMessageException, while bind and createClosure throw the
 * unchecked UnsupportedOperationException naming the signature.
 */
package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for SignatureLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(SignatureLibrary.class)
final class SignatureLibraryGen extends LibraryFactory<SignatureLibrary> {

    private static final SignatureLibraryGen INSTANCE = new SignatureLibraryGen();

    static {
        // Registration follows the INSTANCE assignment, so lookups through LibraryFactory find a
        // non-null factory.
        LibraryFactory.register(SignatureLibrary.class, INSTANCE);
    }

    private SignatureLibraryGen() {
        super(SignatureLibrary.class);
    }

    @Override
    protected SignatureLibrary createDispatchImpl(int limit) {
        // The limit is ignored; the library is chosen per call by INSTANCE.dispatch on the
        // signature.
        return new Dispatch(true);
    }

    @Override
    protected SignatureLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected SignatureLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(SignatureLibrary.class)
    private static final class Dispatch extends SignatureLibrary {

        private final boolean adoptable;

        Dispatch(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Accepts every receiver, because the target library is picked on each call.
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public Object call(Object signature, Object function, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // The varargs array is forwarded as one array, so the chosen library sees the same
            // argument count and order.
            return INSTANCE.dispatch(this, signature).call(signature, function, args);
        }

        @Override
        public Object bind(Object signature, Object symbol) {
            return INSTANCE.dispatch(this, signature).bind(signature, symbol);
        }

        @Override
        public Object createClosure(Object signature, Object executable) {
            return INSTANCE.dispatch(this, signature).createClosure(signature, executable);
        }
    }

    @GeneratedBy(SignatureLibrary.class)
    private static final class Default extends SignatureLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Exact class match: a subclass of receiverClass is refused, and a null signature
            // matches only a null receiverClass.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
