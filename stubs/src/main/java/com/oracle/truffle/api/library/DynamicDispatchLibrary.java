// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

/**
 * Nothing here dispatches dynamically: dispatch answers null for every receiver.
 */
public abstract class DynamicDispatchLibrary extends Library {

    protected DynamicDispatchLibrary() {
    }

    public Class<?> dispatch(Object receiver) {
        return null;
    }
}
