// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.dsl;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.nodes.RootNode;

public @interface GenerateAOT {

    interface Provider {

        void prepareForAOT(TruffleLanguage<?> language, RootNode root);
    }
}
