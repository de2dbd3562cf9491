// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.profiles;

/**
 * Interpreter only: a profile records nothing.
 */
public final class BranchProfile {

    private static final BranchProfile UNCACHED = new BranchProfile();

    private BranchProfile() {
    }

    public static BranchProfile create() {
        return new BranchProfile();
    }

    public static BranchProfile getUncached() {
        return UNCACHED;
    }

    public void enter() {
    }

    public void disable() {
    }

    public void reset() {
    }
}
