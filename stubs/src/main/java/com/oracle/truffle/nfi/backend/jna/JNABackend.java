// Stand-in for the native backend (not the real one): hands every native operation on to JNA.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.exception.AbstractTruffleException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.backend.spi.NFIBackend;
import com.oracle.truffle.nfi.backend.spi.NFIBackendLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.NativeLibrary;

import java.util.Map;

/**
 * Loads libraries with JNA and hands out types and signature builders. The env pointer injected
 * into calls is a small block of native memory owned by this backend.
 */
@ExportLibrary(NFIBackendLibrary.class)
final class JNABackend implements NFIBackend {

    final Memory env = new Memory(8);

    @Override
    public CallTarget parse(NativeLibraryDescriptor descriptor) {
        return new RootNode(null) {
            @Override
            public Object execute(VirtualFrame frame) {
                return load(descriptor);
            }
        }.getCallTarget();
    }

    private static JNALibrary load(NativeLibraryDescriptor descriptor) {
        if (descriptor.isDefaultLibrary()) {
            return new JNALibrary(NativeLibrary.getProcess(), "default");
        }
        int flags = 0;
        for (String flag : descriptor.getFlags()) {
            // These are glibc's fixed dlopen values, with RTLD_LOCAL as 0; the real native backend
            // uses the platform's own constants.
            flags |= switch (flag) {
                case "RTLD_LAZY" -> 1;
                case "RTLD_NOW" -> 2;
                case "RTLD_GLOBAL" -> 0x100;
                default -> 0; // RTLD_LOCAL
            };
        }
        if ((flags & 3) == 0) {
            flags |= 1; // dlopen needs RTLD_LAZY or RTLD_NOW
        }
        String name = descriptor.getFilename();
        try {
            return new JNALibrary(NativeLibrary.getInstance(name, Map.of(Library.OPTION_OPEN_FLAGS, flags)), name);
        } catch (UnsatisfiedLinkError e) {
            // JNA's first line only repeats the name; the second is the reason dlopen gave.
            throw new JNAException("cannot load library " + name + ": " + e.getMessage().lines().skip(1).findFirst().orElse(""));
        }
    }

    @ExportMessage
    Object getSimpleType(NativeSimpleType type) {
        return new Type(supported(type), false);
    }

    @ExportMessage
    Object getArrayType(NativeSimpleType type) {
        return new Type(supported(type), true);
    }

    @ExportMessage
    Object getEnvType() {
        return Type.ENV;
    }

    @ExportMessage
    Object createSignatureBuilder() {
        return new JNASignature(this);
    }

    private static NativeSimpleType supported(NativeSimpleType type) {
        if (type == NativeSimpleType.FP80) {
            throw new JNAException("fp80 is not supported by this backend: JNA cannot pass an x87 long double");
        }
        return type;
    }

    /**
     * A backend type: a simple type, an array of one, or env (kind null).
     */
    record Type(NativeSimpleType kind, boolean array) {

        static final Type ENV = new Type(null, false);
    }

    /**
     * A library that cannot be loaded, or a type JNA cannot pass.
     */
    static final class JNAException extends AbstractTruffleException {

        private static final long serialVersionUID = 1L;

        JNAException(String message) {
            super(message, null);
        }
    }
}
