// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.exception;

import com.oracle.truffle.api.nodes.Node;

public abstract class AbstractTruffleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected AbstractTruffleException(String message, Node location) {
        // Truffle keeps location for getLocation; this stub drops it.
        super(message);
    }
}
