package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Values that can be passed to native code as pointers. A boxed Long is a pointer through the
 * default export LongNativePointerLibrary.
 */
@GenerateLibrary
@GenerateLibrary.DefaultExport(NativePointerLibrary.LongNativePointerLibrary.class)
public abstract class NativePointerLibrary extends Library {

    /**
     * Instances come from the generated factory, not from callers.
     */
    protected NativePointerLibrary() {
    }

    /**
     * Whether the receiver is a native pointer.
     */
    public boolean isPointer(Object receiver) {
        // Receivers without an export are never pointers.
        return false;
    }

    /**
     * The address of the receiver. Throws unless isPointer is true.
     */
    public long asPointer(Object receiver) throws UnsupportedMessageException {
        // The default always throws, so only exporting types yield an address.
        throw UnsupportedMessageException.create();
    }

    /**
     * Every Long is a pointer whose address is its value.
     */
    @ExportLibrary(NativePointerLibrary.class)
    static final class LongNativePointerLibrary {

        @ExportMessage
        static boolean isPointer(Long receiver) {
            // Any Long counts, including 0 and negative values.
            return true;
        }

        @ExportMessage
        static long asPointer(Long receiver) {
            // The address is the Long's value, auto-unboxed.
            return receiver;
        }
    }
}
