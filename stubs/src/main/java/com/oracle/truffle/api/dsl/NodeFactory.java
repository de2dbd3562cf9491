// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.dsl;

import com.oracle.truffle.api.nodes.Node;

import java.util.List;

public interface NodeFactory<T> {

    T createNode(Object... arguments);

    T getUncachedInstance();

    Class<T> getNodeClass();

    List<Class<? extends Node>> getExecutionSignature();

    List<List<Class<?>>> getNodeSignatures();
}
