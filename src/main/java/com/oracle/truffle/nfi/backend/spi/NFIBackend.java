package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;

/**
 * A backend that loads native libraries. It is also the receiver of NFIBackendLibrary.
 */
public interface NFIBackend {

    /**
     * Answers a call target that loads the described library and returns the library object.
     */
    CallTarget parse(NativeLibraryDescriptor descriptor);
}
