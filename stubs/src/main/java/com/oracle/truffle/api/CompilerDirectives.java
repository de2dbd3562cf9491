// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api;

/**
 * Interpreter only: nothing is ever compiled, so the hints do nothing.
 */
public final class CompilerDirectives {

    private CompilerDirectives() {
    }

    public static void transferToInterpreterAndInvalidate() {
    }

    public static boolean inInterpreter() {
        // Always true in this stub; Truffle answers false in compiled code.
        return true;
    }

    public @interface TruffleBoundary {
    }

    public @interface CompilationFinal {
    }
}
