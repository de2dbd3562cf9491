// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public abstract class InteropException extends Exception {

    private static final long serialVersionUID = 1L;

    InteropException(String message) {
        super(message);
    }
}
