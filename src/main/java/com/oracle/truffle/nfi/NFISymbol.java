/*
 * Presents a native symbol, paired with an NFISignature, to interop as an executable object.
 * execute sends the arguments through a cached call-signature node, together with the signature
 * and the raw symbol. The pointer messages treat the symbol as a pointer when either the interop
 * library or the native pointer library does, always asking interop first. The @Shared names let
 * isPointer, asPointer and toDisplayString reuse one interop library and one pointer library per
 * export.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Cached.Shared;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.nfi.CallSignatureNode.CachedCallSignatureNode;
import com.oracle.truffle.nfi.api.NativePointerLibrary;

/**
 * A native symbol bound to a signature: executable, and a pointer if the symbol is one.
 */
@ExportLibrary(InteropLibrary.class)
final class NFISymbol implements TruffleObject {

    /**
     * The backend's symbol object, which is passed unchanged to the call node and to the pointer
     * and display libraries.
     */
    final Object nativeSymbol;
    final NFISignature signature;

    NFISymbol(Object nativeSymbol, NFISignature signature) {
        this.nativeSymbol = nativeSymbol;
        this.signature = signature;
    }

    @ExportMessage
    boolean isExecutable() {
        // The answer is true no matter what the signature says; wrong arity or argument types
        // surface later, as exceptions thrown by execute.
        return true;
    }

    @ExportMessage
    Object execute(Object[] args, @Cached CachedCallSignatureNode call) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // The signature is passed with every call, so a single call node can serve whichever
        // NFISymbol reaches this export.
        return call.execute(signature, nativeSymbol, args);
    }

    @ExportMessage
    boolean isPointer(@Shared("interop") @CachedLibrary("this.nativeSymbol") InteropLibrary interop,
                    @Shared("pointers") @CachedLibrary("this.nativeSymbol") NativePointerLibrary pointers) {
        // If interop already reports a pointer, the native pointer library is never asked.
        return interop.isPointer(nativeSymbol) || pointers.isPointer(nativeSymbol);
    }

    @ExportMessage
    long asPointer(@Shared("interop") @CachedLibrary("this.nativeSymbol") InteropLibrary interop,
                    @Shared("pointers") @CachedLibrary("this.nativeSymbol") NativePointerLibrary pointers) throws UnsupportedMessageException {
        // Uses the same order as isPointer. When interop does not report a pointer, the answer
        // comes from the pointer library, and anything it throws propagates.
        return interop.isPointer(nativeSymbol) ? interop.asPointer(nativeSymbol) : pointers.asPointer(nativeSymbol);
    }

    @ExportMessage
    Object toDisplayString(boolean allowSideEffects, @Shared("interop") @CachedLibrary("this.nativeSymbol") InteropLibrary interop) {
        // For example, a symbol that displays as X gives "NFISymbol(X)". The allowSideEffects flag
        // is passed through unchanged.
        return "NFISymbol(" + interop.toDisplayString(nativeSymbol, allowSideEffects) + ")";
    }
}
