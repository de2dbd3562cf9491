// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.frame.VirtualFrame;

public abstract class RootNode extends Node {

    // Read by TruffleLanguage.ContextReference.
    private final TruffleLanguage<?> language;
    private CallTarget callTarget;

    protected RootNode(TruffleLanguage<?> language) {
        this.language = language;
    }

    public abstract Object execute(VirtualFrame frame);

    /**
     * Created once; creating it adopts the whole tree. A call runs execute with a frame holding
     * the arguments.
     */
    public final synchronized CallTarget getCallTarget() {
        if (callTarget == null) {
            adoptChildren();
            callTarget = arguments -> execute(() -> arguments);
        }
        return callTarget;
    }
}
