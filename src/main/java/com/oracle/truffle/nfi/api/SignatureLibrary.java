package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Operations on NFI signatures: calling a native function, binding a symbol and making closures.
 */
@GenerateLibrary
public abstract class SignatureLibrary extends Library {

    protected SignatureLibrary() {
    }

    /**
     * Calls the native function with the arguments, converted as the signature says.
     */
    public Object call(Object signature, Object function, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // The default throws the checked interop exception. bind and createClosure throw an
        // unchecked exception instead.
        throw UnsupportedMessageException.create();
    }

    /**
     * Binds a native symbol to the signature. The result is an executable NFISymbol.
     */
    public Object bind(Object signature, Object symbol) {
        // The message includes the signature's toString.
        throw new UnsupportedOperationException("bind is not supported by " + signature);
    }

    /**
     * Wraps an executable as a native function pointer that native code can call with this
     * signature.
     */
    public Object createClosure(Object signature, Object executable) {
        // The message includes the signature's toString.
        throw new UnsupportedOperationException("createClosure is not supported by " + signature);
    }
}
