// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public final class InvalidArrayIndexException extends InteropException {

    private static final long serialVersionUID = 1L;

    private InvalidArrayIndexException(String message) {
        super(message);
    }

    public static InvalidArrayIndexException create(long invalidIndex) {
        // The index lives only in the message here; Truffle also keeps it for getInvalidIndex.
        return new InvalidArrayIndexException("Invalid array index " + invalidIndex + ".");
    }
}
