// Stand-in for the native backend (not the real one): hands every native operation on to JNA.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;

/**
 * A native address: a symbol found in a library, or a closure.
 */
@ExportLibrary(InteropLibrary.class)
@ExportLibrary(BackendNativePointerLibrary.class)
final class JNAPointer implements TruffleObject {

    private final long address;
    private final String name;
    // A closure's JNA callback, held here because JNA itself keeps callbacks only weakly.
    @SuppressWarnings("unused") private final Object callback;

    JNAPointer(long address, String name, Object callback) {
        this.address = address;
        this.name = name;
        this.callback = callback;
    }

    @ExportMessage
    @SuppressWarnings("static-method")
    boolean isPointer() {
        return true;
    }

    @ExportMessage
    long asPointer() {
        return address;
    }

    @ExportMessage
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        return "native " + name + "@0x" + Long.toHexString(address);
    }
}
