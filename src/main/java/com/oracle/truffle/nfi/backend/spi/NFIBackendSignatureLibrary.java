package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Native calls and closures through a backend signature. The receiver is the signature.
 */
@GenerateLibrary
public abstract class NFIBackendSignatureLibrary extends Library {

    protected NFIBackendSignatureLibrary() {
    }

    /**
     * Calls the native function with one already converted value per native argument; an env slot
     * holds null and the backend puts its env there.
     */
    public Object call(Object signature, Object functionPointer, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // Unlike the other defaults, this throws the interop UnsupportedMessageException, which
        // call already declares, so callers handle it as a refused interop message.
        throw UnsupportedMessageException.create();
    }

    /**
     * A native function pointer whose calls execute the executable with the native arguments and
     * convert its result back.
     */
    public Object createClosure(Object signature, Object executable) {
        // createClosure declares no checked exception, so its default throws the unchecked
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("createClosure is not supported by " + signature);
    }
}
