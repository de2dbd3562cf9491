// Stand-in for the native backend (not the real one): hands every native operation on to JNA.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

/**
 * A loaded library (or the process itself); its members are the symbols JNA finds in it.
 */
@ExportLibrary(InteropLibrary.class)
final class JNALibrary implements TruffleObject {

    private final NativeLibrary library;
    private final String name;

    JNALibrary(NativeLibrary library, String name) {
        this.library = library;
        this.name = name;
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    boolean isMemberReadable(String member) {
        try {
            readMember(member);
            return true;
        } catch (UnknownIdentifierException e) {
            return false;
        }
    }

    @ExportMessage
    Object readMember(String member) throws UnknownIdentifierException {
        try {
            return new JNAPointer(Pointer.nativeValue(library.getGlobalVariableAddress(member)), member, null);
        } catch (UnsatisfiedLinkError e) {
            throw UnknownIdentifierException.create(member);
        }
    }

    @ExportMessage
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        return "native library " + name;
    }
}
