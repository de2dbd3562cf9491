// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

import com.oracle.truffle.api.CallTarget;

public final class DirectCallNode extends Node {

    private final CallTarget target;

    private DirectCallNode(CallTarget target) {
        this.target = target;
    }

    public static DirectCallNode create(CallTarget target) {
        return new DirectCallNode(target);
    }

    public Object call(Object... arguments) {
        return target.call(arguments);
    }
}
