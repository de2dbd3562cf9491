/*
 * Moves numbers in and out of the x87 80-bit extended format. FP80Number writes an interop number
 * into a given buffer through SerializableLibrary, exactly when it fits in long or double.
 * FP80Buffer wraps a returned 10-byte buffer, decodes it once on first use, and reports it as a
 * number whose fitsIn... and as... answers come from the decoded fields, delegating every other
 * message to the buffer.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached.Shared;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.api.SerializableLibrary;

import java.nio.ByteOrder;

/**
 * The x87 80-bit extended format (fp80) in 10 little-endian bytes: bytes 0..7 hold the 64-bit
 * significand with an explicit integer bit, bytes 8..9 the sign bit and the 15-bit exponent
 * (bias 16383).
 */
final class LongDoubleUtil {

    /**
     * The stored exponent of 1.0 is BIAS, so the value is significand * 2^(exponent - BIAS - 63).
     */
    private static final int BIAS = 16383;

    private LongDoubleUtil() {
    }

    /**
     * exponent must fit in 15 bits; e.g. 1.0 is significand 0x8000000000000000 with exponent
     * 16383.
     */
    private static void write(InteropLibrary interop, Object buffer, boolean negative, int exponent, long significand) throws UnsupportedMessageException, InvalidBufferOffsetException {
        interop.writeBufferLong(buffer, ByteOrder.LITTLE_ENDIAN, 0, significand);
        interop.writeBufferShort(buffer, ByteOrder.LITTLE_ENDIAN, 8, (short) (negative ? exponent | 0x8000 : exponent));
    }

    /**
     * Writes (negative ? -1 : 1) * mantissa * 2^scale exactly; mantissa is unsigned.
     */
    private static void writeExact(InteropLibrary interop, Object buffer, boolean negative, long mantissa, int scale) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // Shifts the mantissa left until bit 63, the explicit integer bit, is set; e.g. mantissa
        // 1024 at scale 0 has lz 53, giving significand 1 << 63 and exponent 0 + 16383 + 63 - 53 =
        // 16393, which is 2^10.
        int lz = Long.numberOfLeadingZeros(mantissa);
        // For zero, lz is 64 and a Java shift by 64 shifts by 0, so the significand stays 0 with
        // exponent 0, a signed zero.
        write(interop, buffer, negative, mantissa == 0 ? 0 : scale + BIAS + 63 - lz, mantissa << lz);
    }

    /**
     * A number passed to native code as fp80: it writes itself into the buffer it is given.
     */
    @ExportLibrary(SerializableLibrary.class)
    static final class FP80Number {

        /**
         * Any interop value; Serialize accepts it when it fits in long or double.
         */
        final Object number;

        FP80Number(Object number) {
            this.number = number;
        }

        @ExportMessage
        @SuppressWarnings("static-method")
        boolean isSerializable() {
            return true;
        }

        @ExportMessage
        static class Serialize {

            /**
             * Tried before doDouble, so integers that fit in a long are written exactly, including
             * those above 2^53 that a double would round.
             */
            @Specialization(guards = "numberInterop.fitsInLong(value.number)")
            static void doLong(FP80Number value, Object buffer,
                            @Shared("numberInterop") @CachedLibrary("this.number") InteropLibrary numberInterop,
                            @CachedLibrary(value = "buffer", limit = "1") InteropLibrary bufferInterop) {
                try {
                    long l = numberInterop.asLong(value.number);
                    // Math.abs(Long.MIN_VALUE) stays 2^63 as an unsigned mantissa.
                    writeExact(bufferInterop, buffer, l < 0, Math.abs(l), 0);
                } catch (UnsupportedMessageException | InvalidBufferOffsetException e) {
                    // Serialize declares no checked exceptions, so buffer errors are wrapped.
                    throw new RuntimeException(e);
                }
            }

            /**
             * Reached for numbers that fit in a double but not a long, such as 0.5.
             */
            @Specialization(guards = "numberInterop.fitsInDouble(value.number)")
            static void doDouble(FP80Number value, Object buffer,
                            @Shared("numberInterop") @CachedLibrary("this.number") InteropLibrary numberInterop,
                            @CachedLibrary(value = "buffer", limit = "1") InteropLibrary bufferInterop) {
                try {
                    long bits = Double.doubleToRawLongBits(numberInterop.asDouble(value.number));
                    // e is the 11-bit biased exponent and m the 52-bit stored fraction.
                    int e = (int) (bits >>> 52) & 0x7ff;
                    long m = bits & 0xfffffffffffffL;
                    if (e == 0x7ff) {
                        // Infinity or NaN: all exponent bits set, the integer bit set.
                        write(bufferInterop, buffer, bits < 0, 0x7fff, 1L << 63 | m << 11);
                    } else {
                        // Normal doubles add the implicit bit 52, while subnormals (e == 0) use m
                        // alone with e treated as 1; e.g. 1.0 has e 1023 and m 0, so mantissa 2^52
                        // at scale -52, and writeExact gives exponent -52 + 16383 + 63 - 11 =
                        // 16383.
                        writeExact(bufferInterop, buffer, bits < 0, e == 0 ? m : m | 1L << 52, Math.max(e, 1) - 1075);
                    }
                } catch (UnsupportedMessageException | InvalidBufferOffsetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * An fp80 value returned from native code, held in its buffer. It answers as a number;
     * fitsIn... is true only where the value converts exactly. Every other message goes to the
     * buffer.
     */
    @ExportLibrary(value = InteropLibrary.class, delegateTo = "buffer")
    static final class FP80Buffer implements TruffleObject {

        /**
         * Used by fitsInDouble, whose export takes no cached library parameter.
         */
        private static final LibraryFactory<InteropLibrary> INTEROP = LibraryFactory.resolve(InteropLibrary.class);

        /**
         * Expected to hold at least 10 bytes: significand at offset 0 and sign with exponent at
         * offset 8.
         */
        final Object buffer;

        // Decoded once, on first use; decoded is written last.
        private volatile boolean decoded;
        /**
         * True only when the value is an integer in long range, so longValue holds it exactly.
         */
        private boolean isLong;
        private boolean isFloat;
        private boolean isDouble;
        private long longValue;
        /**
         * The decoded value as a double; exact only when isDouble holds.
         */
        private double value;

        FP80Buffer(Object buffer) {
            this.buffer = buffer;
        }

        private void decode(InteropLibrary interop) {
            if (decoded) {
                return;
            }
            long significand;
            short signExponent;
            try {
                significand = interop.readBufferLong(buffer, ByteOrder.LITTLE_ENDIAN, 0);
                signExponent = interop.readBufferShort(buffer, ByteOrder.LITTLE_ENDIAN, 8);
            } catch (UnsupportedMessageException | InvalidBufferOffsetException e) {
                throw new RuntimeException(e);
            }
            // The sign is the top bit of the 16-bit field, so a negative short means a negative
            // value.
            boolean negative = signExponent < 0;
            int e = signExponent & 0x7fff;
            if (e == 0x7fff) {
                // Shifting out the integer bit leaves zero only for infinity; any other
                // significand is NaN, and isLong stays false.
                value = significand << 1 == 0 ? (negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY) : Double.NaN;
                isFloat = isDouble = true;
            } else {
                // value = m * 2^k with m odd (or zero) and bits significant bits
                int tz = Long.numberOfTrailingZeros(significand);
                long m = significand >>> tz;
                // e == 0 is read as exponent 1, as for denormals; e.g. 1.0 has significand 2^63,
                // so tz 63, m 1 and k = 16383 - 16383 - 63 + 63 = 0.
                int k = m == 0 ? 0 : Math.max(e, 1) - BIAS - 63 + tz;
                int bits = 64 - Long.numberOfLeadingZeros(m);
                long mag = m << k;
                // k >= 0 means an integer and bits + k <= 64 means mag holds it without loss; e.g.
                // -2^63 gives m 1, k 63 and mag Long.MIN_VALUE, accepted only because negative,
                // while +2^63 and negative zero are rejected.
                isLong = k >= 0 && bits + k <= 64 && (mag > 0 || (negative ? mag == Long.MIN_VALUE : mag == 0));
                // Negating Long.MIN_VALUE leaves it unchanged, which is the right value for -2^63.
                longValue = negative ? -mag : mag;
                // Exact as a double only with at most 53 significant bits, the lowest bit at or
                // above 2^-1074 and the top below 2^1024; e.g. 2^63 + 1 needs 64 bits and fails.
                isDouble = bits <= 53 && k >= -1074 && bits + k <= 1024;
                // The same test with float limits: 24 bits, 2^-149 and 2^128.
                isFloat = bits <= 24 && k >= -149 && bits + k <= 128;
                // exact where isDouble holds, else the nearest double (for display only)
                double d = Math.scalb(m < 0 ? (double) (m >>> 1 | m & 1) * 2 : (double) m, k);
                value = negative ? -d : d;
            }
            // decoded is volatile and written last, so a thread that reads it as true also sees
            // the fields above.
            decoded = true;
        }

        @ExportMessage
        @SuppressWarnings("static-method")
        boolean isNumber(@SuppressWarnings("unused") @CachedLibrary("this.buffer") InteropLibrary interop) {
            // True even for NaN and infinity, which only fit in float and double.
            return true;
        }

        @ExportMessage
        boolean fitsInByte(@CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            // Narrowing and widening back must give the same long, e.g. 200 fails for byte.
            return isLong && (byte) longValue == longValue;
        }

        @ExportMessage
        boolean fitsInShort(@CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            return isLong && (short) longValue == longValue;
        }

        @ExportMessage
        boolean fitsInInt(@CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            return isLong && (int) longValue == longValue;
        }

        @ExportMessage
        boolean fitsInLong(@CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            return isLong;
        }

        @ExportMessage
        boolean fitsInFloat(@CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            return isFloat;
        }

        @ExportMessage
        boolean fitsInDouble() {
            decode(INTEROP.getUncached(buffer));
            return isDouble;
        }

        @ExportMessage
        byte asByte(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            if (fitsInByte(interop)) {
                return (byte) longValue;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        short asShort(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            if (fitsInShort(interop)) {
                return (short) longValue;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        int asInt(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            if (fitsInInt(interop)) {
                return (int) longValue;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        long asLong(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            if (fitsInLong(interop)) {
                return longValue;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        float asFloat(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            if (fitsInFloat(interop)) {
                // Exact, since isFloat holds only when value converts to float without loss.
                return (float) value;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        double asDouble(@CachedLibrary("this.buffer") InteropLibrary interop) throws UnsupportedMessageException {
            decode(interop);
            if (isDouble) {
                return value;
            }
            throw UnsupportedMessageException.create();
        }

        @ExportMessage
        Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects, @CachedLibrary("this.buffer") InteropLibrary interop) {
            decode(interop);
            // Integers print in long form, e.g. 1024 as "1024"; everything else prints as the
            // double in value, such as "0.5" or "NaN".
            return isLong ? Long.toString(longValue) : Double.toString(value);
        }
    }
}
