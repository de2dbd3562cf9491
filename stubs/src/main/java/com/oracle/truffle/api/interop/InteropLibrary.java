// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.exception.AbstractTruffleException;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;

import java.nio.ByteOrder;

/**
 * The base bodies are the answers for receivers without an export: boxed Java numbers, Boolean,
 * String, Character, null and AbstractTruffleException answer as such; anything else answers false
 * to is…/has…/fitsIn… and throws UnsupportedMessageException elsewhere. In a delegating export
 * (LibraryExport.DelegateExport) each message the export does not list goes to its delegate.
 */
public abstract class InteropLibrary extends Library {

    private static final Object NOT_DELEGATED = new Object();

    protected InteropLibrary() {
    }

    public boolean isNull(Object receiver) {
        Object d = delegate("isNull", receiver);
        return d != NOT_DELEGATED ? lib(d).isNull(d) : receiver == null;
    }

    public boolean isBoolean(Object receiver) {
        Object d = delegate("isBoolean", receiver);
        return d != NOT_DELEGATED ? lib(d).isBoolean(d) : receiver instanceof Boolean;
    }

    public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asBoolean", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asBoolean(d);
        } else if (receiver instanceof Boolean) {
            return (Boolean) receiver;
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isString(Object receiver) {
        Object d = delegate("isString", receiver);
        return d != NOT_DELEGATED ? lib(d).isString(d) : receiver instanceof String || receiver instanceof Character;
    }

    public String asString(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asString", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asString(d);
        } else if (receiver instanceof String || receiver instanceof Character) {
            return receiver.toString();
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isNumber(Object receiver) {
        Object d = delegate("isNumber", receiver);
        return d != NOT_DELEGATED ? lib(d).isNumber(d) : exactLong(receiver) != null || receiver instanceof Float || receiver instanceof Double;
    }

    public boolean fitsInByte(Object receiver) {
        Object d = delegate("fitsInByte", receiver);
        Long v = exactLong(receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInByte(d) : v != null && v == v.byteValue();
    }

    public boolean fitsInShort(Object receiver) {
        Object d = delegate("fitsInShort", receiver);
        Long v = exactLong(receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInShort(d) : v != null && v == v.shortValue();
    }

    public boolean fitsInInt(Object receiver) {
        Object d = delegate("fitsInInt", receiver);
        Long v = exactLong(receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInInt(d) : v != null && v == v.intValue();
    }

    public boolean fitsInLong(Object receiver) {
        Object d = delegate("fitsInLong", receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInLong(d) : exactLong(receiver) != null;
    }

    public boolean fitsInFloat(Object receiver) {
        Object d = delegate("fitsInFloat", receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInFloat(d) : fitsFloat(receiver);
    }

    public boolean fitsInDouble(Object receiver) {
        Object d = delegate("fitsInDouble", receiver);
        return d != NOT_DELEGATED ? lib(d).fitsInDouble(d) : fitsDouble(receiver);
    }

    public byte asByte(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asByte", receiver);
        Long v = exactLong(receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asByte(d);
        } else if (v != null && v == v.byteValue()) {
            return v.byteValue();
        }
        throw UnsupportedMessageException.create();
    }

    public short asShort(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asShort", receiver);
        Long v = exactLong(receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asShort(d);
        } else if (v != null && v == v.shortValue()) {
            return v.shortValue();
        }
        throw UnsupportedMessageException.create();
    }

    public int asInt(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asInt", receiver);
        Long v = exactLong(receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asInt(d);
        } else if (v != null && v == v.intValue()) {
            return v.intValue();
        }
        throw UnsupportedMessageException.create();
    }

    public long asLong(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asLong", receiver);
        Long v = exactLong(receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asLong(d);
        } else if (v != null) {
            return v;
        }
        throw UnsupportedMessageException.create();
    }

    public float asFloat(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asFloat", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asFloat(d);
        } else if (fitsFloat(receiver)) {
            return ((Number) receiver).floatValue();
        }
        throw UnsupportedMessageException.create();
    }

    public double asDouble(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asDouble", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asDouble(d);
        } else if (fitsDouble(receiver)) {
            return ((Number) receiver).doubleValue();
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isPointer(Object receiver) {
        Object d = delegate("isPointer", receiver);
        return d != NOT_DELEGATED && lib(d).isPointer(d);
    }

    public long asPointer(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("asPointer", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).asPointer(d);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isExecutable(Object receiver) {
        Object d = delegate("isExecutable", receiver);
        return d != NOT_DELEGATED && lib(d).isExecutable(d);
    }

    public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        Object d = delegate("execute", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).execute(d, arguments);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean hasMembers(Object receiver) {
        Object d = delegate("hasMembers", receiver);
        return d != NOT_DELEGATED && lib(d).hasMembers(d);
    }

    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        Object d = delegate("getMembers", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).getMembers(d, includeInternal);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isMemberReadable(Object receiver, String member) {
        Object d = delegate("isMemberReadable", receiver);
        return d != NOT_DELEGATED && lib(d).isMemberReadable(d, member);
    }

    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        Object d = delegate("readMember", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).readMember(d, member);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isMemberInvocable(Object receiver, String member) {
        Object d = delegate("isMemberInvocable", receiver);
        return d != NOT_DELEGATED && lib(d).isMemberInvocable(d, member);
    }

    public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        Object d = delegate("invokeMember", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).invokeMember(d, member, arguments);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean hasArrayElements(Object receiver) {
        Object d = delegate("hasArrayElements", receiver);
        return d != NOT_DELEGATED && lib(d).hasArrayElements(d);
    }

    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("getArraySize", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).getArraySize(d);
        }
        throw UnsupportedMessageException.create();
    }

    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        Object d = delegate("readArrayElement", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).readArrayElement(d, index);
        }
        throw UnsupportedMessageException.create();
    }

    public boolean isArrayElementReadable(Object receiver, long index) {
        Object d = delegate("isArrayElementReadable", receiver);
        return d != NOT_DELEGATED && lib(d).isArrayElementReadable(d, index);
    }

    public boolean hasBufferElements(Object receiver) {
        Object d = delegate("hasBufferElements", receiver);
        return d != NOT_DELEGATED && lib(d).hasBufferElements(d);
    }

    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("getBufferSize", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).getBufferSize(d);
        }
        throw UnsupportedMessageException.create();
    }

    public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        Object d = delegate("readBufferByte", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).readBufferByte(d, byteOffset);
        }
        throw UnsupportedMessageException.create();
    }

    public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        Object d = delegate("readBufferShort", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).readBufferShort(d, order, byteOffset);
        }
        throw UnsupportedMessageException.create();
    }

    public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        Object d = delegate("readBufferLong", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).readBufferLong(d, order, byteOffset);
        }
        throw UnsupportedMessageException.create();
    }

    public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        Object d = delegate("writeBufferShort", receiver);
        if (d == NOT_DELEGATED) {
            throw UnsupportedMessageException.create();
        }
        lib(d).writeBufferShort(d, order, byteOffset, value);
    }

    public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        Object d = delegate("writeBufferLong", receiver);
        if (d == NOT_DELEGATED) {
            throw UnsupportedMessageException.create();
        }
        lib(d).writeBufferLong(d, order, byteOffset, value);
    }

    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        Object d = delegate("toDisplayString", receiver);
        return d != NOT_DELEGATED ? lib(d).toDisplayString(d, allowSideEffects) : String.valueOf(receiver);
    }

    public boolean isException(Object receiver) {
        Object d = delegate("isException", receiver);
        return d != NOT_DELEGATED ? lib(d).isException(d) : receiver instanceof AbstractTruffleException;
    }

    public ExceptionType getExceptionType(Object receiver) throws UnsupportedMessageException {
        Object d = delegate("getExceptionType", receiver);
        if (d != NOT_DELEGATED) {
            return lib(d).getExceptionType(d);
        } else if (receiver instanceof AbstractTruffleException) {
            return ExceptionType.RUNTIME_ERROR;
        }
        throw UnsupportedMessageException.create();
    }

    /**
     * The value a delegating export forwards message to, or NOT_DELEGATED when this library
     * answers the message itself.
     */
    private Object delegate(String message, Object receiver) {
        if (this instanceof LibraryExport.DelegateExport export && !export.getDelegateExportMessages().contains(message)) {
            return export.readDelegateExport(receiver);
        }
        return NOT_DELEGATED;
    }

    private InteropLibrary lib(Object delegate) {
        return (InteropLibrary) ((LibraryExport.DelegateExport) this).getDelegateExportLibrary(delegate);
    }

    /**
     * The exact long value of a boxed Java number; null when there is none (not a number, a
     * fraction, -0.0, NaN, infinite or out of range).
     */
    private static Long exactLong(Object r) {
        if (r instanceof Byte || r instanceof Short || r instanceof Integer || r instanceof Long) {
            return ((Number) r).longValue();
        } else if (r instanceof Float || r instanceof Double) {
            double d = ((Number) r).doubleValue();
            if (d >= -0x1p63 && d < 0x1p63 && (long) d == d && (d != 0 || 1 / d > 0)) {
                return (long) d;
            }
        }
        return null;
    }

    private static boolean fitsFloat(Object r) {
        if (r instanceof Float) {
            return true;
        } else if (r instanceof Double) {
            double d = (Double) r;
            return Double.isNaN(d) || (float) d == d;
        }
        Long v = exactLong(r);
        float f = v == null ? 0 : v;
        return v != null && f < 0x1p63f && (long) f == v;
    }

    private static boolean fitsDouble(Object r) {
        if (r instanceof Float || r instanceof Double) {
            return true;
        }
        Long v = exactLong(r);
        double d = v == null ? 0 : v;
        return v != null && d < 0x1p63 && (long) d == v;
    }
}
