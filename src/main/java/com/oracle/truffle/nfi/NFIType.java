package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.NodeFactory;

/**
 * One argument or return type of a signature: the backend's type plus the cached state that
 * selects its conversion nodes. runtimeData is the NFISignature of a function-pointer type, else
 * null.
 */
final class NFIType {

    /**
     * The same instance is shared by all types that convert alike, so nodes can compare it by
     * identity.
     */
    final TypeCachedState cachedState;
    final Object backendType;
    final Object runtimeData;

    NFIType(TypeCachedState cachedState, Object backendType, Object runtimeData) {
        this.cachedState = cachedState;
        this.backendType = backendType;
        this.runtimeData = runtimeData;
    }

    /**
     * Shared by all types that convert the same way; compared by identity. managedArgCount is the
     * number of caller arguments one native argument of this type takes (0 for env, which the
     * backend injects).
     */
    abstract static class TypeCachedState {

        /**
         * For example, a signature (env, sint32) takes one caller argument: 0 for env plus 1 for
         * sint32.
         */
        final int managedArgCount;
        private final NodeFactory<? extends ConvertTypeNode> toNative;
        private final NodeFactory<? extends ConvertTypeNode> fromNative;

        TypeCachedState(int managedArgCount, NodeFactory<? extends ConvertTypeNode> toNative, NodeFactory<? extends ConvertTypeNode> fromNative) {
            this.managedArgCount = managedArgCount;
            this.toNative = toNative;
            this.fromNative = fromNative;
        }

        /**
         * Returns a new node per call, meant to be inserted into a cached tree. The getUncached
         * variants return the factory's shared instance.
         */
        ConvertTypeNode createToNative() {
            return toNative.createNode();
        }

        ConvertTypeNode getUncachedToNative() {
            return toNative.getUncachedInstance();
        }

        ConvertTypeNode createFromNative() {
            return fromNative.createNode();
        }

        ConvertTypeNode getUncachedFromNative() {
            return fromNative.getUncachedInstance();
        }
    }
}
