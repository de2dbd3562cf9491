// Stand-in for the native backend (not the real one): hands every native operation on to JNA.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.backend.jna.JNABackend.Type;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;
import com.sun.jna.CallbackProxy;
import com.sun.jna.CallbackReference;
import com.sun.jna.Function;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signature, which is also its own builder: build answers the builder itself. Calls go through
 * com.sun.jna.Function, closures are JNA callbacks. Values cross the line as the SPI describes;
 * pointers are passed to JNA as 64-bit Longs, and object values as handles.
 */
@ExportLibrary(NFIBackendSignatureBuilderLibrary.class)
@ExportLibrary(NFIBackendSignatureLibrary.class)
final class JNASignature {

    private static final InteropLibrary INTEROP = LibraryFactory.resolve(InteropLibrary.class).getUncached();

    // Handle h stands for OBJECTS.get(h - 1); 0 is null.
    private static final List<Object> OBJECTS = new ArrayList<>();
    private static final Map<Object, Long> HANDLES = new IdentityHashMap<>();
    // The first exception a closure threw during this thread's native call, rethrown after it.
    private static final ThreadLocal<Throwable> PENDING = new ThreadLocal<>();

    private final JNABackend backend;
    private final List<Type> args = new ArrayList<>();
    private Type retType;
    private int fixedArgs = -1; // index of the first variadic argument; -1 if not variadic

    JNASignature(JNABackend backend) {
        this.backend = backend;
    }

    @ExportMessage
    void addArgument(Object type) {
        args.add((Type) type);
    }

    @ExportMessage
    void setReturnType(Object type) {
        retType = (Type) type;
    }

    @ExportMessage
    void makeVarargs() {
        fixedArgs = args.size();
    }

    @ExportMessage
    Object build() {
        return this;
    }

    @ExportMessage
    Object call(Object function, Object[] arguments) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        if (arguments.length != args.size()) {
            throw ArityException.create(args.size(), args.size(), arguments.length);
        }
        Long address = pointer(function);
        if (address == null || address == 0) {
            throw UnsupportedMessageException.create();
        }
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = toNative(args.get(i), arguments[i], fixedArgs >= 0 && i >= fixedArgs);
        }
        // JNA takes the number of fixed arguments of a variadic call in the call flags, above
        // the 7 low flag bits (Function.USE_VARARGS is its mask); variadic floats go as double.
        int flags = fixedArgs < 0 ? Function.C_CONVENTION : (fixedArgs & Function.USE_VARARGS) << 7;
        Object result = Function.getFunction(new Pointer(address), flags).invoke(javaClass(retType), values);
        Throwable pending = PENDING.get();
        if (pending != null) {
            PENDING.remove();
            throw JNASignature.<RuntimeException> rethrow(pending);
        }
        return fromNative(retType, result);
    }

    @ExportMessage
    Object createClosure(Object executable) {
        Class<?>[] types = new Class<?>[args.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = javaClass(args.get(i));
        }
        CallbackProxy callback = new CallbackProxy() {
            @Override
            public Object callback(Object[] nativeArgs) {
                Object[] values = new Object[nativeArgs.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = fromNative(args.get(i), nativeArgs[i]);
                }
                try {
                    return toNative(retType, INTEROP.execute(executable, values), false);
                } catch (Throwable e) {
                    // JNA reports an exception thrown by a callback and returns 0 to native code;
                    // the native call that ran the callback throws it once it returns.
                    if (PENDING.get() == null) {
                        PENDING.set(e);
                    }
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public Class<?>[] getParameterTypes() {
                return types;
            }

            @Override
            public Class<?> getReturnType() {
                return javaClass(retType);
            }
        };
        return new JNAPointer(Pointer.nativeValue(CallbackReference.getFunctionPointer(callback)), "closure", callback);
    }

    /**
     * The class JNA passes a value of this type as. Env and arrays reach callbacks as addresses,
     * and a string argument of a callback arrives as a Pointer.
     */
    private static Class<?> javaClass(Type type) {
        if (type.kind() == null || type.array()) {
            return Long.class;
        }
        return switch (type.kind()) {
            case VOID -> void.class;
            case UINT8, SINT8 -> Byte.class;
            case UINT16, SINT16 -> Short.class;
            case UINT32, SINT32 -> Integer.class;
            case FLOAT -> Float.class;
            case DOUBLE -> Double.class;
            case STRING -> String.class;
            default -> Long.class; // 64-bit integers, pointers, object handles
        };
    }

    private static Class<?> arrayClass(NativeSimpleType kind) {
        return switch (kind) {
            case UINT8, SINT8 -> byte[].class;
            case UINT16, SINT16 -> short[].class;
            case UINT32, SINT32 -> int[].class;
            case FLOAT -> float[].class;
            case DOUBLE -> double[].class;
            default -> long[].class;
        };
    }

    private Object toNative(Type type, Object value, boolean variadic) throws UnsupportedTypeException, UnsupportedMessageException {
        NativeSimpleType kind = type.kind();
        if (kind == null) {
            return Pointer.nativeValue(backend.env);
        } else if (type.array()) {
            if (value == null || value.getClass() == arrayClass(kind)) {
                return value; // JNA copies the elements back after the call
            }
        } else if (kind == NativeSimpleType.VOID) {
            return null;
        } else if (kind == NativeSimpleType.OBJECT || kind == NativeSimpleType.NULLABLE) {
            return handle(value);
        } else if (kind == NativeSimpleType.STRING && value instanceof String) {
            return value; // JNA passes a copy as char*
        } else if (kind == NativeSimpleType.POINTER || kind == NativeSimpleType.STRING) {
            Long address = pointer(value);
            if (address != null) {
                return address;
            }
        } else if (javaClass(type).isInstance(value)) {
            return variadic ? promote(kind, value) : value;
        }
        throw UnsupportedTypeException.create(new Object[]{value}, "expected a value of native type " + (type.array() ? "[" + kind + "]" : kind));
    }

    /**
     * C's default argument promotions, which a variadic argument undergoes.
     */
    private static Object promote(NativeSimpleType kind, Object value) {
        return switch (kind) {
            case UINT8 -> (Byte) value & 0xFF;
            case SINT8 -> (int) (Byte) value;
            case UINT16 -> (Short) value & 0xFFFF;
            case SINT16 -> (int) (Short) value;
            case FLOAT -> (double) (Float) value;
            default -> value;
        };
    }

    private static Object fromNative(Type type, Object value) {
        if (type.kind() == null || type.array()) {
            return value;
        }
        return switch (type.kind()) {
            case UINT8 -> (short) ((Byte) value & 0xFF);
            case UINT16 -> (Short) value & 0xFFFF;
            case UINT32 -> (Integer) value & 0xFFFFFFFFL;
            case STRING -> value instanceof Pointer p ? p.getString(0) : value;
            case OBJECT, NULLABLE -> object((Long) value);
            default -> value;
        };
    }

    /**
     * The address of a pointer value, or null when the value is none.
     */
    private static Long pointer(Object value) throws UnsupportedMessageException {
        if (value instanceof Long address) {
            return address;
        } else if (value != null && INTEROP.isPointer(value)) {
            return INTEROP.asPointer(value);
        }
        return value == null || INTEROP.isNull(value) ? 0L : null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable ex) throws E {
        throw (E) ex;
    }

    private static synchronized long handle(Object object) {
        if (object == null) {
            return 0;
        }
        return HANDLES.computeIfAbsent(object, o -> {
            OBJECTS.add(o);
            return (long) OBJECTS.size();
        });
    }

    private static synchronized Object object(long handle) {
        return handle == 0 ? null : OBJECTS.get((int) handle - 1);
    }
}
