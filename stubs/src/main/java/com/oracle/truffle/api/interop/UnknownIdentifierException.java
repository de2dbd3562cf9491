// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public final class UnknownIdentifierException extends InteropException {

    private static final long serialVersionUID = 1L;

    private UnknownIdentifierException(String message) {
        super(message);
    }

    public static UnknownIdentifierException create(String unknownIdentifier) {
        return new UnknownIdentifierException("Unknown identifier: " + unknownIdentifier);
    }
}
