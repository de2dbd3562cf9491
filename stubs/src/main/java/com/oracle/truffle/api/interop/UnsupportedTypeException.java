// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

import java.util.Arrays;

public final class UnsupportedTypeException extends InteropException {

    private static final long serialVersionUID = 1L;

    private UnsupportedTypeException(String message) {
        super(message);
    }

    public static UnsupportedTypeException create(Object[] suppliedValues) {
        return create(suppliedValues, null);
    }

    public static UnsupportedTypeException create(Object[] suppliedValues, String hint) {
        String values = "Unsupported argument types: " + Arrays.toString(suppliedValues);
        return new UnsupportedTypeException(hint == null ? values : hint);
    }
}
