/*
 * Supplies the conversion nodes for function-pointer argument and return types. A single shared
 * instance is used, since every such type converts the same way. Toward native code, an executable
 * value becomes a closure of the type's signature, while other values pass through. Back from
 * native code, a nonzero address or a non-null pointer object is bound to that signature, while
 * zero and null values stay null-like. Both nodes reach the signature through SignatureLibrary on
 * the type's runtimeData.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.nfi.SignatureTypeCachedStateFactory.ClosureToNativeFactory;
import com.oracle.truffle.nfi.SignatureTypeCachedStateFactory.FunctionPtrFromNativeFactory;
import com.oracle.truffle.nfi.api.SignatureLibrary;

/**
 * The conversions of function-pointer types. The type's runtimeData is its NFISignature.
 */
final class SignatureTypeCachedState extends NFIType.TypeCachedState {

    /**
     * Compared by identity with other cached states, so every function-pointer type must use this
     * one instance.
     */
    static final SignatureTypeCachedState INSTANCE = new SignatureTypeCachedState();

    private SignatureTypeCachedState() {
        // One caller argument maps to each function-pointer parameter.
        super(1, ClosureToNativeFactory.getInstance(), FunctionPtrFromNativeFactory.getInstance());
    }

    /**
     * An executable becomes a native closure of the signature; other values (pointers) pass.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ClosureToNative extends ConvertTypeNode {

        /**
         * Only executable values are wrapped. The limit of 3 caches up to three receiver kinds for
         * each library.
         */
        @Specialization(guards = "interop.isExecutable(arg)", limit = "3")
        static Object convertToNative(NFIType type, Object arg, @CachedLibrary("arg") InteropLibrary interop,
                        @CachedLibrary("type.runtimeData") SignatureLibrary library) {
            // The closure takes the signature from runtimeData, so the native side calls back with
            // that signature's types.
            return library.createClosure(type.runtimeData, arg);
        }

        @Fallback
        static Object convertToNative(NFIType type, Object arg) {
            // Any value that is not executable, such as a pointer, goes to the backend unchanged.
            return arg;
        }
    }

    /**
     * A native function pointer is bound to the signature. Address 0 gives a null NFIPointer, a
     * null or null-like value stays as it is.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class FunctionPtrFromNative extends ConvertTypeNode {

        /**
         * A zero address becomes NFIPointer(0) and is not bound, so callers get a null pointer
         * object rather than a bound symbol.
         */
        @Specialization(guards = "arg == 0")
        static Object doNull(NFIType type, long arg) {
            return new NFIPointer(0);
        }

        /**
         * A Java null is returned as null, unbound.
         */
        @Specialization(guards = "arg == null")
        static Object doNull(NFIType type, Object arg) {
            return null;
        }

        @Specialization(guards = "interop.isNull(arg)", limit = "3")
        static Object doNull(NFIType type, Object arg, @CachedLibrary("arg") InteropLibrary interop) {
            // An interop null value is returned as the same object, again unbound.
            return arg;
        }

        @Specialization(guards = "arg != 0", limit = "3")
        static Object doBind(NFIType type, long arg, @CachedLibrary("type.runtimeData") SignatureLibrary library) {
            // A nonzero address is first wrapped in an NFIPointer and then bound. The result is
            // whatever the signature's bind returns.
            return library.bind(type.runtimeData, new NFIPointer(arg));
        }

        @Specialization(guards = "!interop.isNull(arg)", limit = "3")
        static Object doBind(NFIType type, Object arg, @CachedLibrary("arg") InteropLibrary interop,
                        @CachedLibrary("type.runtimeData") SignatureLibrary library) {
            // A non-null object is bound directly, without being wrapped first.
            return library.bind(type.runtimeData, arg);
        }
    }
}
