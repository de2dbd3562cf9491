/*
 * Each test drives a feature end to end by parsing nfi source text through the shared engine,
 * binding library symbols to signatures and calling them through InteropLibrary or
 * SignatureLibrary. The tests load libc.so.6 and libm.so.6 by name. Identity calls run through
 * memcpy with a zero size, which returns its first argument. Guest callbacks are GuestFunction
 * objects.
 */
package com.oracle.truffle.nfi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.api.NativePointerLibrary;
import com.oracle.truffle.nfi.api.SerializableLibrary;
import com.sun.jna.Pointer;

import org.junit.Test;

/**
 * One test per job of the design, each run from nfi sources.
 */
public class JobsTest extends NFITestBase {

    @Test
    public void job01LoadLibrary() throws Exception {
        // cos(0) is 1.0. The flag expression in parentheses sits between load and the quoted name.
        assertEquals(1.0, run(bind("load (RTLD_NOW | RTLD_GLOBAL) 'libm.so.6'", "cos", "(double):double"), 0.0));
        // A library that fails to load surfaces as a RuntimeException that is also an interop
        // exception, and its message names the file.
        RuntimeException e = assertThrows(RuntimeException.class, () -> parse("load (RTLD_LAZY) \"libnfi-missing.so\""));
        assertTrue(INTEROP.isException(e));
        assertTrue(e.getMessage(), e.getMessage().contains("libnfi-missing.so"));
    }

    @Test
    public void job02DefaultLibrary() throws Exception {
        // A uint64 result comes back boxed as a Long, so 5L is expected rather than 5.
        assertEquals(5L, run(bind("default", "strlen", "(string):uint64"), "hello"));
    }

    @Test
    public void job03LookUpSymbol() throws Exception {
        Object libc = parse(LIBC);
        // Reading a member of a loaded library yields a native pointer. A name the library does
        // not export gives UnknownIdentifierException.
        assertTrue(INTEROP.isPointer(INTEROP.readMember(libc, "abs")));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.readMember(libc, "nfi_no_such_symbol"));
    }

    @Test
    public void job04ParseSignature() throws Exception {
        // Type names match regardless of case and surrounding whitespace. The int arguments 2 and
        // 10 are converted to double, and pow(2, 10) returns 1024.
        assertEquals(1024.0, run(bind("load 'libm.so.6'", "pow", " ( DOUBLE,Double ) :double "), 2, 10));
        NFIUnsupportedTypeException e = assertThrows(NFIUnsupportedTypeException.class, () -> parse("(sint32, int):void"));
        assertEquals(ExceptionType.PARSE_ERROR, INTEROP.getExceptionType(e));
        // The position is a 0-based character offset. "(sint32 " is 8 characters long, so the
        // error is at the second sint32 where a comma was expected.
        NFIParserException p = assertThrows(NFIParserException.class, () -> parse("(sint32 sint32):void"));
        assertTrue(p.getMessage(), p.getMessage().contains("position 8"));
        assertEquals(ExceptionType.PARSE_ERROR, INTEROP.getExceptionType(p));
    }

    @Test
    public void job05BindAndCall() throws Exception {
        Object signature = parse("(sint32):sint32");
        Object symbol = INTEROP.readMember(parse(LIBC), "abs");
        // Binding through SignatureLibrary and invoking the signature's bind member give
        // equivalent callables. A missing argument gives ArityException, and a String where sint32
        // is required gives UnsupportedTypeException.
        Object abs = SIGNATURES.bind(signature, symbol);
        assertEquals(7, run(abs, -7));
        assertEquals(8, run(INTEROP.invokeMember(signature, "bind", symbol), -8));
        assertThrows(ArityException.class, () -> run(abs));
        assertThrows(UnsupportedTypeException.class, () -> run(abs, "x"));
    }

    @Test
    public void job06CallWithoutBinding() throws Exception {
        assertEquals(9, SIGNATURES.call(parse("(sint32):sint32"), INTEROP.readMember(parse(LIBC), "abs"), -9));
    }

    @Test
    public void job07PreBoundSymbols() throws Exception {
        // Only the symbols listed in braces become members. They can be read and then executed, or
        // invoked directly, and labs returns a Long for sint64. strlen is not listed, so it is not
        // readable.
        Object library = parse("load \"libc.so.6\" { abs(sint32):sint32; labs(sint64):sint64; }");
        assertEquals(3, run(INTEROP.readMember(library, "abs"), -3));
        assertEquals(4L, INTEROP.invokeMember(library, "labs", -4L));
        assertFalse(INTEROP.isMemberReadable(library, "strlen"));
    }

    @Test
    public void job08SimpleTypes() throws Exception {
        // The trailing 0L, 0L are memcpy's source pointer and zero size. Results are boxed by the
        // declared type: sint8 gives Byte, uint8 widens to Short so 200 stays positive, uint16
        // gives Integer and uint32 gives Long.
        assertEquals((byte) -5, run(identity("sint8"), -5, 0L, 0L));
        assertEquals((short) 200, run(identity("uint8"), 200, 0L, 0L));
        assertEquals((short) -5, run(identity("sint16"), -5, 0L, 0L));
        assertEquals(60000, run(identity("uint16"), 60000, 0L, 0L));
        assertEquals(-5, run(identity("sint32"), -5, 0L, 0L));
        assertEquals(4000000000L, run(identity("uint32"), 4000000000L, 0L, 0L));
        assertEquals(-5L, run(identity("sint64"), -5, 0L, 0L));
        assertEquals(5L, run(identity("uint64"), 5, 0L, 0L));
        assertEquals(0x10L, INTEROP.asPointer(run(identity("pointer"), 0x10L, 0L, 0L)));
        Object object = new Object();
        assertSame(object, run(identity("object"), object, 0L, 0L));
        assertSame(object, run(identity("nullable"), object, 0L, 0L));
        assertNull(run(identity("nullable"), null, 0L, 0L));
        assertEquals(2.5f, run(bind("load 'libm.so.6'", "fabsf", "(float):float"), -2.5f));
        assertEquals(2.5, run(bind("load 'libm.so.6'", "fabs", "(double):double"), -2.5));
        // strchr returns a pointer into "hello" at the first 'l', and the string return type reads
        // from there, giving "llo". A void return comes back as null.
        assertEquals("llo", run(bind(LIBC, "strchr", "(string, sint32):string"), "hello", (int) 'l'));
        assertNull(run(bind(LIBC, "srand", "(uint32):void"), 1));
    }

    @Test
    public void job09Pointers() throws Exception {
        Object pointer = run(identity("pointer"), 0x1234L, 0L, 0L);
        assertTrue(INTEROP.isPointer(pointer));
        assertEquals(0x1234L, INTEROP.asPointer(pointer));
        assertFalse(INTEROP.isNull(pointer));
        assertTrue(INTEROP.toDisplayString(pointer, false).toString().contains("1234"));
        // null passed as a pointer comes back as a null pointer object, not as Java null.
        assertTrue(INTEROP.isNull(run(identity("pointer"), null, 0L, 0L)));
        NativePointerLibrary pointers = LibraryFactory.resolve(NativePointerLibrary.class).getUncached();
        // NativePointerLibrary also treats a plain Long as a pointer to that address.
        assertTrue(pointers.isPointer(42L));
        assertEquals(42L, pointers.asPointer(42L));
    }

    @Test
    public void job10FunctionPointers() throws Exception {
        // The comparator receives pointers to two elements and reads each int through JNA. qsort
        // sorts in place, and the sorted order shows up in the Java array, so a [sint32] argument
        // is copied back after the call.
        Object qsort = bind(LIBC, "qsort", "([sint32], uint64, uint64, (pointer, pointer):sint32):void");
        int[] data = {5, -1, 3, 0};
        run(qsort, data, 4, 4, new GuestFunction(a -> Integer.compare(intAt(a[0]), intAt(a[1]))));
        assertArrayEquals(new int[]{-1, 0, 3, 5}, data);
        IllegalStateException thrown = new IllegalStateException("guest");
        // An exception thrown inside the guest callback propagates out of the native qsort call as
        // the same object.
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> run(qsort, data, 4, 4, new GuestFunction(a -> {
            throw thrown;
        }))));
        // The return type is itself a signature, so the address dlsym returns comes back already
        // bound and callable. Handle 0 is RTLD_DEFAULT on glibc, and a symbol that is not found
        // yields a null pointer.
        Object dlsym = bind("default", "dlsym", "(pointer, string):(sint32):sint32");
        Object abs = run(dlsym, 0L, "abs");
        assertEquals(6, run(abs, -6));
        assertEquals("NFISymbol(NFIPointer(0x" + Long.toHexString(INTEROP.asPointer(abs)) + "))", INTEROP.toDisplayString(abs, false));
        assertTrue(INTEROP.isNull(run(dlsym, 0L, "nfi_no_such_symbol")));
    }

    private static int intAt(Object pointer) throws Exception {
        return new Pointer(INTEROP.asPointer(pointer)).getInt(0);
    }

    @Test
    public void job11Variadic() throws Exception {
        // Arguments from the one marked with ... onward are passed as variadic. "42|2.5" is 6
        // characters, which matches snprintf's return value.
        Object snprintf = bind(LIBC, "snprintf", "([sint8], uint64, string, ...sint32, double):sint32");
        byte[] buffer = new byte[16];
        assertEquals(6, run(snprintf, buffer, 16, "%d|%.1f", 42, 2.5));
        assertEquals("42|2.5", new String(buffer, 0, 6));
    }

    @Test
    public void job12ArraysAndEnv() throws Exception {
        int[] target = new int[3];
        // 12 bytes is three 4-byte ints. The destination array receives the copied values after
        // the call.
        run(bind(LIBC, "memcpy", "([sint32], [sint32], uint64):pointer"), target, new int[]{1, 2, 3}, 12);
        assertArrayEquals(new int[]{1, 2, 3}, target);
        // The env parameter is filled in by NFI, not by the caller, so callers pass only the
        // remaining two arguments and a third gives ArityException. memcpy returns its
        // destination, so a non-zero result shows the env pointer was supplied.
        Object memcpy = bind(LIBC, "memcpy", "(env, pointer, uint64):pointer");
        assertNotEquals(0L, INTEROP.asPointer(run(memcpy, 0L, 0L)));
        assertThrows(ArityException.class, () -> run(memcpy, 0L, 0L, 0L));
    }

    @Test
    public void job13FP80() throws Exception {
        byte[] bytes = new byte[10];
        LibraryFactory.resolve(SerializableLibrary.class).getUncached().serialize(new LongDoubleUtil.FP80Number(-2.5), new BytesBuffer(bytes));
        Object value = new LongDoubleUtil.FP80Buffer(new BytesBuffer(bytes));
        assertTrue(INTEROP.isNumber(value));
        assertEquals(-2.5, INTEROP.asDouble(value), 0);
        // Here fp80 is refused in a signature, and the error names the type.
        RuntimeException e = assertThrows(RuntimeException.class, () -> parse("(fp80):void"));
        assertTrue(e.getMessage(), e.getMessage().contains("fp80"));
    }

    @Test
    public void job14SignatureMembers() throws Exception {
        Object signature = parse("(sint32):sint32");
        Object members = INTEROP.getMembers(signature, false);
        // The signature exposes exactly two members, bind and createClosure, in that order.
        assertEquals(2, INTEROP.getArraySize(members));
        assertEquals("bind", INTEROP.readArrayElement(members, 0));
        assertEquals("createClosure", INTEROP.readArrayElement(members, 1));
        assertThrows(InvalidArrayIndexException.class, () -> INTEROP.readArrayElement(members, 2));
        // The closure wraps a doubling guest function. Binding the signature to it gives a
        // callable that returns 42 for 21.
        Object closure = INTEROP.invokeMember(signature, "createClosure", new GuestFunction(a -> (Integer) a[0] * 2));
        assertEquals(42, run(INTEROP.invokeMember(signature, "bind", closure), 21));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.invokeMember(signature, "call", closure));
        assertThrows(ArityException.class, () -> INTEROP.invokeMember(signature, "bind"));
    }
}
