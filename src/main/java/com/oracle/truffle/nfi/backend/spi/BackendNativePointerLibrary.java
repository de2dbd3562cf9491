package com.oracle.truffle.nfi.backend.spi;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Backend values that are native pointers, such as symbols and closures.
 */
@GenerateLibrary
public abstract class BackendNativePointerLibrary extends Library {

    protected BackendNativePointerLibrary() {
    }

    /**
     * Whether the receiver is a native pointer.
     */
    public boolean isPointer(Object receiver) {
        // Without an export this is false, and PointerFromNative then returns the value unchanged.
        return false;
    }

    /**
     * The address of the receiver. Throws unless isPointer is true.
     */
    public long asPointer(Object receiver) throws UnsupportedMessageException {
        // The default always throws, so only exporting backend types yield an address.
        throw UnsupportedMessageException.create();
    }
}
