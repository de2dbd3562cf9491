// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

public final class NodeUtil {

    private NodeUtil() {
    }

    public static boolean assertRecursion(Node node, int limit) {
        return true;
    }
}
