// Stand-in for the native backend (not the real one): hands every native operation on to JNA.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.nfi.backend.spi.NFIBackend;
import com.oracle.truffle.nfi.backend.spi.NFIBackendFactory;

/**
 * Creates the backend with id "native", found through ServiceLoader.
 */
public final class JNABackendFactory implements NFIBackendFactory {

    @Override
    public String getBackendId() {
        return "native";
    }

    @Override
    public NFIBackend createBackend() {
        return new JNABackend();
    }
}
