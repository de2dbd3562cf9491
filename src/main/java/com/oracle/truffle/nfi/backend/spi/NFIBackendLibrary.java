package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

/**
 * Type and signature factory of a backend. The receiver is the NFIBackend.
 */
@GenerateLibrary
public abstract class NFIBackendLibrary extends Library {

    protected NFIBackendLibrary() {
    }

    /**
     * The backend's type for a simple native type.
     */
    public Object getSimpleType(Object backend, NativeSimpleType type) {
        // Every default here throws the unchecked UnsupportedOperationException naming the
        // receiver, so a backend that lacks this export fails when the message is first sent.
        throw new UnsupportedOperationException("getSimpleType is not supported by " + backend);
    }

    /**
     * The backend's type for an array of a simple native type.
     */
    public Object getArrayType(Object backend, NativeSimpleType type) {
        throw new UnsupportedOperationException("getArrayType is not supported by " + backend);
    }

    /**
     * The backend's type for the injected env argument.
     */
    public Object getEnvType(Object backend) {
        // Same as the others: the default never returns null; it throws.
        throw new UnsupportedOperationException("getEnvType is not supported by " + backend);
    }

    /**
     * A new signature builder; it is driven through NFIBackendSignatureBuilderLibrary.
     */
    public Object createSignatureBuilder(Object backend) {
        throw new UnsupportedOperationException("createSignatureBuilder is not supported by " + backend);
    }
}
