// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.Node;

public abstract class Library extends Node {

    // A dispatched library's limit (0: uncached) and the cached libraries it holds, one a receiver kind.
    int dispatchLimit;
    Library[] dispatchCache = new Library[0];

    protected Library() {
    }

    public abstract boolean accepts(Object receiver);

    final <T extends Library> T adopt(T library) {
        return insert(library);
    }

    /**
     * Always true, unlike Truffle's adoption check.
     */
    protected final boolean assertAdopted() {
        return true;
    }
}
