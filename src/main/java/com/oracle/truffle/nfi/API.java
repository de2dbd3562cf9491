package com.oracle.truffle.nfi;

import com.oracle.truffle.nfi.backend.spi.NFIBackend;

/**
 * The language's handle on one backend. The context creates one per backend id.
 */
final class API {

    /**
     * Fixed at construction; every call through this handle uses it.
     */
    final NFIBackend backend;

    API(NFIBackend backend) {
        this.backend = backend;
    }
}
