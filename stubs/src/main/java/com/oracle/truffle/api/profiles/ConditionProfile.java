// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.profiles;

/**
 * Interpreter only: a profile records nothing.
 */
public final class ConditionProfile {

    private static final ConditionProfile UNCACHED = new ConditionProfile();

    private ConditionProfile() {
    }

    public static ConditionProfile createBinaryProfile() {
        return new ConditionProfile();
    }

    public static ConditionProfile getUncached() {
        return UNCACHED;
    }

    public boolean profile(boolean value) {
        return value;
    }

    public void disable() {
    }

    public void reset() {
    }
}
