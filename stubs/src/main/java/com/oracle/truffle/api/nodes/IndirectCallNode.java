// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

import com.oracle.truffle.api.CallTarget;

public final class IndirectCallNode extends Node {

    private static final IndirectCallNode UNCACHED = new IndirectCallNode(false);

    private final boolean adoptable;

    private IndirectCallNode(boolean adoptable) {
        this.adoptable = adoptable;
    }

    public static IndirectCallNode create() {
        return new IndirectCallNode(true);
    }

    public static IndirectCallNode getUncached() {
        return UNCACHED;
    }

    @Override
    public boolean isAdoptable() {
        return adoptable;
    }

    public Object call(CallTarget target, Object... arguments) {
        return target.call(arguments);
    }
}
