// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

/**
 * Per thread: the node on whose behalf uncached code runs.
 */
public final class EncapsulatingNodeReference {

    private static final ThreadLocal<EncapsulatingNodeReference> CURRENT = ThreadLocal.withInitial(EncapsulatingNodeReference::new);

    private Node node;

    private EncapsulatingNodeReference() {
    }

    public static EncapsulatingNodeReference getCurrent() {
        return CURRENT.get();
    }

    public Node set(Node newNode) {
        Node previous = node;
        node = newNode;
        return previous;
    }
}
