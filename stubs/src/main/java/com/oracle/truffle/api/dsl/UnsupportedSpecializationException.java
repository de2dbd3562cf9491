// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.dsl;

import com.oracle.truffle.api.nodes.Node;

import java.util.Arrays;

/**
 * No specialization of a node matches the given values.
 */
public final class UnsupportedSpecializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedSpecializationException(Node node, Node[] suppliedNodes, Object... suppliedValues) {
        // Unlike Truffle, which keeps node and values for getNode and getSuppliedValues, this stub
        // keeps only the message.
        super("Unexpected values provided for " + node + ": " + Arrays.toString(suppliedValues));
    }
}
