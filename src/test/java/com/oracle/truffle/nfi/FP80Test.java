/*
 * Checks the 10-byte long double value in both directions. Numbers go in through FP80Number and
 * SerializableLibrary into a byte array, and raw bytes come back as an FP80Buffer that
 * InteropLibrary queries. The serialize and fp80 helpers build those buffers, and assertFits turns
 * the six fitsIn answers into a letter code so that one string states exactly which Java types a
 * value converts to without loss. The conversions test covers the NFI type converters for FP80.
 */
package com.oracle.truffle.nfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.LongDoubleUtil.FP80Buffer;
import com.oracle.truffle.nfi.LongDoubleUtil.FP80Number;
import com.oracle.truffle.nfi.api.SerializableLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * The fp80 values: numbers serialized to the 10-byte x87 format (by the long and by the double
 * path) and decoded from it, with fitsIn... true only where a value converts exactly.
 */
public class FP80Test extends NFITestBase {

    /**
     * Asserts isSerializable before writing, so a number type the library cannot encode fails here
     * rather than inside serialize. It then returns the ten written bytes.
     */
    private static byte[] serialize(Object number) throws Exception {
        byte[] bytes = new byte[10];
        SerializableLibrary serializable = LibraryFactory.resolve(SerializableLibrary.class).getUncached();
        assertTrue(serializable.isSerializable(new FP80Number(number)));
        serializable.serialize(new FP80Number(number), new BytesBuffer(bytes));
        return bytes;
    }

    private static Object fp80(long significand, int signExponent) {
        byte[] bytes = new byte[10];
        // Builds a raw value in the x87 layout: an 8-byte little-endian significand with an
        // explicit integer bit at bit 63, then a 2-byte field holding the sign bit and a 15-bit
        // exponent biased by 0x3fff. For example, 1.0 is fp80(0x8000000000000000L, 0x3fff).
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putLong(significand).putShort((short) signExponent);
        return new FP80Buffer(new BytesBuffer(bytes));
    }

    /**
     * Which fitsIn... answer true, as the letters of Byte, Short, Int, Long, Float, Double.
     */
    private static void assertFits(String expected, Object value) {
        // The letters always come in the order B, S, I, L, F, D, so an expected string such as
        // "LFD" compares directly. The display string serves as the failure message.
        String fits = (INTEROP.fitsInByte(value) ? "B" : "") + (INTEROP.fitsInShort(value) ? "S" : "") + (INTEROP.fitsInInt(value) ? "I" : "") +
                        (INTEROP.fitsInLong(value) ? "L" : "") + (INTEROP.fitsInFloat(value) ? "F" : "") + (INTEROP.fitsInDouble(value) ? "D" : "");
        assertEquals(INTEROP.toDisplayString(value, false).toString(), expected, fits);
    }

    @Test
    public void serialization() throws Exception {
        // Each row is the input, the expected significand and the expected sign/exponent field.
        // For example, -3 is -1.5 * 2^1, which gives significand 0xc000... and exponent 0x3fff + 1
        // = 0x4000, and the sign bit makes that 0xc000. Long.MAX_VALUE has 63 significant bits, so
        // it is shifted left once to 0xff...fe with exponent 0x3fff + 62 = 0x403d.
        // Double.MIN_VALUE is 2^-1074, giving 0x3fff - 1074 = 0x3bcd. Infinity sets the exponent
        // to all ones, 0x7fff, plus the sign bit.
        Object[][] cases = {{1L, 0x8000000000000000L, 0x3fff}, {-3, 0xc000000000000000L, 0xc000}, {0L, 0L, 0},
                        {Long.MIN_VALUE, 0x8000000000000000L, 0xc03e}, {Long.MAX_VALUE, 0xfffffffffffffffeL, 0x403d},
                        {3.0, 0xc000000000000000L, 0x4000}, {2.5f, 0xa000000000000000L, 0x4000}, {0.1, 0xccccccccccccd000L, 0x3ffb},
                        {-0.0, 0L, 0x8000}, {Double.MIN_VALUE, 0x8000000000000000L, 0x3bcd}, {Double.MAX_VALUE, 0xfffffffffffff800L, 0x43fe},
                        {Double.NEGATIVE_INFINITY, 0x8000000000000000L, 0xffff}, {Double.NaN, 0xc000000000000000L, 0x7fff}};
        for (Object[] c : cases) {
            ByteBuffer bytes = ByteBuffer.wrap(serialize(c[0])).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(String.valueOf(c[0]), c[1], bytes.getLong());
            // The expected value is cast through int to short because getShort is signed: 0xc000
            // reads back as a negative short.
            assertEquals(String.valueOf(c[0]), (short) (int) c[2], bytes.getShort());
        }
    }

    @Test
    public void exactLongs() throws Exception {
        // The letters follow from range and precision. 128 is just past the byte range. 65536 is
        // past short. 16777217 is 2^24 + 1, which a float cannot hold exactly. -(2^31) - 1 is past
        // int and needs 32 bits. Long.MIN_VALUE is a power of two, so F and D still hold.
        // Long.MAX_VALUE needs 63 bits, more than a double has.
        String[] fits = {"BSILFD", "SILFD", "SILFD", "ILFD", "ILD", "LD", "LFD", "L", "BSILFD"};
        long[] values = {-128, 128, -32768, 65536, 16777217, -(1L << 31) - 1, Long.MIN_VALUE, Long.MAX_VALUE, 0};
        for (int i = 0; i < values.length; i++) {
            Object value = new FP80Buffer(new BytesBuffer(serialize(values[i])));
            assertTrue(INTEROP.isNumber(value));
            assertFits(fits[i], value);
            assertEquals(values[i], INTEROP.asLong(value));
            assertEquals(Long.toString(values[i]), INTEROP.toDisplayString(value, false));
        }
        // 300 fits int, short and float exactly, but it is outside the byte range, so asByte
        // throws rather than truncating.
        Object value = new FP80Buffer(new BytesBuffer(serialize(300)));
        assertEquals(300, INTEROP.asInt(value));
        assertEquals(300, INTEROP.asShort(value));
        assertEquals(300f, INTEROP.asFloat(value), 0);
        assertThrows(UnsupportedMessageException.class, () -> INTEROP.asByte(value));
        // A 64-bit significand exceeds both the 53 bits of a double and the range of a long.
        assertThrows(UnsupportedMessageException.class, () -> INTEROP.asDouble(fp80(-1, 0x403e))); // 2^64 - 1
    }

    @Test
    public void exactAndInexactFractions() throws Exception {
        for (double d : new double[]{1.5, 0.1, -0.0, Double.MIN_VALUE, Double.MAX_VALUE, Double.POSITIVE_INFINITY, Double.NaN}) {
            Object value = new FP80Buffer(new BytesBuffer(serialize(d)));
            assertEquals(d, INTEROP.asDouble(value), 0);
            // -0.0 is among the d == 0 cases, so it is expected to fit only float and double, not
            // any integer type. 0.1, Double.MIN_VALUE and Double.MAX_VALUE round when narrowed to
            // float, so they give only "D".
            assertFits(d == 1.5 || d == 0 || Double.isInfinite(d) || Double.isNaN(d) ? "FD" : "D", value);
        }
        assertEquals(1.5f, INTEROP.asFloat(fp80(0xc000000000000000L, 0x3fff)), 0);
        assertFits("", fp80(0x8000000000000001L, 0x3fff)); // 1 + 2^-63
        // 2^64 is one past the long range, but as a power of two it is exact in float and double.
        // The rows below probe the edges: 2^-1074 is the smallest double subnormal, and 2^128 is
        // just past the float range.
        assertFits("FD", fp80(0x8000000000000000L, 0x3fff + 64)); // 2^64
        assertFits("", fp80(0x8000000000000000L, 0x3fff + 1024)); // 2^1024
        assertFits("", fp80(0x8000000000000000L, 0x3fff - 1075)); // 2^-1075
        assertFits("D", fp80(0x8000000000000000L, 0x3fff - 1074)); // 2^-1074
        assertFits("D", fp80(0x8000000000000000L, 0x3fff + 128)); // 2^128
        // asDouble throws instead of rounding when the significand needs more than 53 bits. asLong
        // likewise throws for the fraction 1.5.
        assertThrows(UnsupportedMessageException.class, () -> INTEROP.asDouble(fp80(0x8000000000000001L, 0x3fff)));
        assertThrows(UnsupportedMessageException.class, () -> INTEROP.asLong(fp80(0xc000000000000000L, 0x3fff)));
    }

    @Test
    public void conversions() throws Exception {
        // The FP80 simple type's cached state supplies uncached converters. toNative turns a Java
        // number into something SerializableLibrary can write, and fromNative reads ten bytes
        // back.
        NFIType type = new NFIType(SimpleTypeCachedState.get(NativeSimpleType.FP80), null, null);
        ConvertTypeNode toNative = type.cachedState.getUncachedToNative();
        ConvertTypeNode fromNative = type.cachedState.getUncachedFromNative();
        for (Object number : new Object[]{3, 0.5}) {
            byte[] bytes = new byte[10];
            LibraryFactory.resolve(SerializableLibrary.class).getUncached().serialize(toNative.execute(type, number), new BytesBuffer(bytes));
            Object back = fromNative.execute(type, new BytesBuffer(bytes));
            assertEquals(((Number) number).doubleValue(), INTEROP.asDouble(back), 0);
            // A value read from native bytes keeps buffer access. By contrast, fromNative applied
            // to a plain Java 1.5 at the end of this test gives an object without buffer elements.
            assertTrue(INTEROP.hasBufferElements(back));
        }
        FP80Number serializable = new FP80Number(1);
        // An object that is already an FP80Number passes through toNative as the same instance. A
        // String is rejected with UnsupportedTypeException.
        assertSame(serializable, toNative.execute(type, serializable));
        assertThrows(UnsupportedTypeException.class, () -> toNative.execute(type, "1"));
        assertFalse(INTEROP.hasBufferElements(fromNative.execute(type, 1.5)));
    }
}
