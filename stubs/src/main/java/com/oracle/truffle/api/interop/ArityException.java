// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public final class ArityException extends InteropException {

    private static final long serialVersionUID = 1L;

    private ArityException(String message) {
        super(message);
    }

    /**
     * A negative expectedMaxArity means any number from expectedMinArity on.
     */
    public static ArityException create(int expectedMinArity, int expectedMaxArity, int actualArity) {
        String expected = expectedMaxArity < 0 ? expectedMinArity + " or more" : expectedMinArity == expectedMaxArity ? String.valueOf(expectedMinArity) : expectedMinArity + " to " + expectedMaxArity;
        return new ArityException("Arity error: expected " + expected + " arguments, got " + actualArity + ".");
    }
}
