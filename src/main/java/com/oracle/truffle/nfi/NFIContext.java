/*
 * Keeps one API per backend id for each context of the nfi language. getAPI answers the stored API
 * or, on the first request for an id, scans the NFIBackendFactory services visible to this class's
 * loader and wraps the first factory whose id matches.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.TruffleLanguage.ContextReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.nfi.backend.spi.NFIBackendFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The context of the nfi language. Backends are found by id among the NFIBackendFactory services
 * and created on first use, once each.
 */
final class NFIContext {

    private static final ContextReference<NFIContext> REFERENCE = ContextReference.create(NFILanguage.class);

    private final Map<String, API> apis = new HashMap<>();

    static NFIContext get(Node node) {
        return REFERENCE.get(node);
    }

    /**
     * Synchronized so that concurrent first requests for one id create only one backend.
     */
    synchronized API getAPI(String backendId) {
        return apis.computeIfAbsent(backendId, NFIContext::createAPI);
    }

    private static API createAPI(String backendId) {
        for (NFIBackendFactory factory : ServiceLoader.load(NFIBackendFactory.class, NFIContext.class.getClassLoader())) {
            if (factory.getBackendId().equals(backendId)) {
                return new API(factory.createBackend());
            }
        }
        // No entry is stored when this throws, so a later request for the same id scans the
        // services again.
        throw new IllegalArgumentException("unknown NFI backend: " + backendId);
    }
}
