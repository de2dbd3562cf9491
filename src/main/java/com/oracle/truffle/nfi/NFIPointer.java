/*
 * Wraps a raw native address as an interop pointer and answers NativePointerLibrary with the same
 * value; the address is stored once and only read afterwards.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.nfi.api.NativePointerLibrary;

/**
 * A native pointer returned from native code. Its address is answered both through interop and
 * through NativePointerLibrary.
 */
@ExportLibrary(InteropLibrary.class)
@ExportLibrary(NativePointerLibrary.class)
final class NFIPointer implements TruffleObject {

    private final long address;

    NFIPointer(long address) {
        this.address = address;
    }

    @ExportMessage
    boolean isNull() {
        // Only address zero is reported as a null pointer.
        return address == 0;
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
        // Example: address 255 displays as NFIPointer(0xff); negative addresses print as unsigned
        // hex.
        return "NFIPointer(0x" + Long.toHexString(address) + ")";
    }
}
