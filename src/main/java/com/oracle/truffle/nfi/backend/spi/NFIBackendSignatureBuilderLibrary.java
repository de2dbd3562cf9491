package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Builds a signature from argument and return types. The receiver is a signature builder.
 */
@GenerateLibrary
public abstract class NFIBackendSignatureBuilderLibrary extends Library {

    protected NFIBackendSignatureBuilderLibrary() {
    }

    /**
     * Appends an argument of the given type.
     */
    public void addArgument(Object builder, Object type) {
        // The default throws the unchecked UnsupportedOperationException naming the builder.
        throw new UnsupportedOperationException("addArgument is not supported by " + builder);
    }

    /**
     * Sets the return type.
     */
    public void setReturnType(Object builder, Object type) {
        throw new UnsupportedOperationException("setReturnType is not supported by " + builder);
    }

    /**
     * Marks that the variadic arguments begin after the arguments added so far.
     */
    public void makeVarargs(Object builder) {
        // Order matters: only arguments added after this call are variadic, so call it between the
        // last fixed addArgument and the first variadic one.
        throw new UnsupportedOperationException("makeVarargs is not supported by " + builder);
    }

    /**
     * Answers the finished signature.
     */
    public Object build(Object builder) {
        // Call this last, after every addArgument, setReturnType and makeVarargs.
        throw new UnsupportedOperationException("build is not supported by " + builder);
    }
}
