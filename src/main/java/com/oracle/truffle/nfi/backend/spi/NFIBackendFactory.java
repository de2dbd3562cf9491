/*
 * Service interface that names a backend by an id string and creates backend instances.
 */
package com.oracle.truffle.nfi.backend.spi;

public interface NFIBackendFactory {

    String getBackendId();

    NFIBackend createBackend();
}
