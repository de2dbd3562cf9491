/*
 * Checks which guest values each native type accepts and what comes back. Most checks call
 * identity functions of a single type, or libc and libm symbols bound to a signature. Every check
 * inside a both() loop runs once for each of the two variants that both returns. Refused values
 * are expected to raise UnsupportedTypeException, and wrong argument counts are expected to raise
 * ArityException.
 */
package com.oracle.truffle.nfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.nfi.api.NativePointerLibrary;

import org.junit.Test;

/**
 * The rules of the argument and result conversions, each through the cached converters of a
 * signature and through the slow path's uncached ones.
 */
public class ConversionTest extends NFITestBase {

    private static final String LIBM = "load 'libm.so.6'";

    private static Object id(Object function, Object value) throws Exception {
        // Passes the value followed by two 0L arguments, as the identity calls in this class do.
        return run(function, value, 0L, 0L);
    }

    private static void assertRefused(Object function, Object... args) {
        assertThrows(UnsupportedTypeException.class, () -> run(function, args));
    }

    @Test
    public void integerWidths() throws Exception {
        for (int bits : new int[]{8, 16, 32, 64}) {
            long min = bits == 64 ? Long.MIN_VALUE : -(1L << (bits - 1));
            // This is the unsigned maximum, which the signed type also accepts by wrapping: 255
            // into sint8 comes back as -1.
            long max = bits == 64 ? Long.MAX_VALUE : (1L << bits) - 1; // the largest one accepted
            Object[] signed = both(identity("sint" + bits));
            Object[] unsigned = both(identity("uint" + bits));
            for (int i = 0; i < 2; i++) {
                Object s = signed[i];
                Object u = unsigned[i];
                assertRuns(min, s, min, 0L, 0L);
                assertRuns(bits == 64 ? max : -1, s, max, 0L, 0L);
                assertRuns(max, u, max, 0L, 0L);
                // A negative value into an unsigned type is reinterpreted, so -128 into uint8
                // gives 128, while at 64 bits the bits come back as Long.MIN_VALUE.
                assertRuns(bits == 64 ? min : -min, u, min, 0L, 0L);
                // The double -1.0 is accepted and wraps to all ones, giving 255 for uint8 and -1
                // for uint64.
                assertRuns(bits == 64 ? -1 : max, u, (double) -1, 0L, 0L);
                if (bits < 64) {
                    // One past either end is refused: -129 for sint8 and 256 for uint8.
                    assertRefused(s, min - 1, 0L, 0L);
                    assertRefused(u, max + 1, 0L, 0L);
                    assertRuns(-1, s, (double) max, 0L, 0L);
                } else {
                    // At 64 bits the edges are given as doubles: 2^63 for the signed type and
                    // -2^64 for the unsigned type.
                    assertRefused(s, 0x1p63, 0L, 0L);
                    assertRefused(u, -0x1p64, 0L, 0L);
                }
                // Every boxed numeric type is accepted as long as the value is integral.
                for (Object five : new Object[]{(byte) 5, (short) 5, 5, 5L, 5.0f, 5.0}) {
                    assertRuns(5, s, five, 0L, 0L);
                }
                assertRuns(1, u, true, 0L, 0L);
                assertRuns(0, s, false, 0L, 0L);
                // A fractional double and a numeric string are both refused.
                for (Object bad : new Object[]{5.5, "5"}) {
                    assertRefused(s, bad, 0L, 0L);
                }
                // At 8 bits a char is accepted while its code fits, so U+0141 (321) is refused by
                // uint8. At wider widths even 'A' is refused.
                if (bits == 8) {
                    assertRuns('A', s, 'A', 0L, 0L);
                    assertRefused(u, '\u0141', 0L, 0L);
                } else {
                    assertRefused(s, 'A', 0L, 0L);
                }
            }
        }
    }

    @Test
    public void floatAndDouble() throws Exception {
        for (Object f : both(bind(LIBM, "fabsf", "(float):float"))) {
            assertEquals(2.5f, run(f, 2.5f));
            // Narrowing to float is accepted, and the double 0.1 comes back as 0.1f.
            assertEquals(0.1f, run(f, 0.1));
            assertEquals(3f, run(f, 3));
            // 2^24 + 1 has no exact float, and the rounded value is expected rather than a
            // refusal.
            assertEquals((float) 16777217L, run(f, 16777217L));
            assertEquals(1f, run(f, true));
            for (Object bad : new Object[]{"1", 'A'}) {
                assertRefused(f, bad);
            }
        }
        for (Object d : both(bind(LIBM, "fabs", "(double):double"))) {
            assertEquals(0.1, run(d, 0.1));
            assertEquals(2.5, run(d, 2.5f));
            assertEquals(7.0, run(d, (short) -7));
            // Likewise, 2^53 + 1 is rounded to the nearest double.
            assertEquals((double) (1L << 53) + 1, run(d, (1L << 53) + 1));
            assertEquals(1.0, run(d, true));
            for (Object bad : new Object[]{"1", 'A'}) {
                assertRefused(d, bad);
            }
        }
    }

    @Test
    public void arity() throws Exception {
        for (Object abs : both(bind(LIBC, "abs", "(sint32):sint32"))) {
            assertThrows(ArityException.class, () -> run(abs));
            assertThrows(ArityException.class, () -> run(abs, 1, 2));
        }
        // The caller does not supply env, so two guest arguments fill three native parameters.
        // With a length of 0, memcpy returns its first argument, 5.
        for (Object memcpy : both(bind(LIBC, "memcpy", "(pointer, env, uint64):pointer"))) {
            assertEquals(5L, INTEROP.asPointer(run(memcpy, 5L, 0L)));
            // Three guest arguments are refused, because the env slot does not count toward the
            // arity.
            assertThrows(ArityException.class, () -> run(memcpy, 5L, 0L, 0L));
        }
    }

    @Test
    public void pointers() throws Exception {
        Object symbol = INTEROP.readMember(parse(LIBC), "abs");
        long address = INTEROP.asPointer(symbol);
        Object abs = SIGNATURES.bind(parse("(sint32):sint32"), symbol);
        for (Object p : both(identity("pointer"))) {
            assertTrue(INTEROP.isNull(id(p, null)));
            assertEquals(7L, INTEROP.asPointer(id(p, 7L)));
            assertEquals(7L, INTEROP.asPointer(id(p, new NFIPointer(7))));
            // A bound function passed as a pointer yields its symbol's address.
            assertEquals(address, INTEROP.asPointer(id(p, abs)));
            assertRefused(p, "x", 0L, 0L);
        }
        assertTrue(INTEROP.isPointer(abs));
        assertEquals(address, INTEROP.asPointer(abs));
        // Binding a raw address also works, and the result reports that same address.
        Object byAddress = SIGNATURES.bind(parse("(sint32):sint32"), address);
        assertEquals(address, INTEROP.asPointer(byAddress));
        assertEquals(3, run(byAddress, -3));
        NativePointerLibrary pointers = LibraryFactory.resolve(NativePointerLibrary.class).getUncached();
        assertTrue(pointers.isPointer(new NFIPointer(7)));
        assertEquals(7L, pointers.asPointer(new NFIPointer(7)));
        assertFalse(pointers.isPointer("x"));
        assertThrows(UnsupportedMessageException.class, () -> pointers.asPointer("x"));
    }

    @Test
    public void objectsNullablesAndStrings() throws Exception {
        Object object = new Object();
        for (Object n : both(identity("nullable"))) {
            assertNull(id(n, null));
            // A zero pointer maps to null, just as null itself does.
            assertNull(id(n, new NFIPointer(0)));
            assertSame(object, id(n, object));
        }
        for (Object o : both(identity("object"))) {
            assertSame(object, id(o, object));
        }
        Object signature = parse("(object):object");
        // The closure returns its argument only when it is the very same object, so the assertSame
        // below checks identity both on the way in and on the way out.
        Object closure = SIGNATURES.createClosure(signature, new GuestFunction(a -> a[0] == object ? a[0] : null));
        assertSame(object, run(SIGNATURES.bind(signature, closure), object));
        for (Object strchr : both(bind(LIBC, "strchr", "(string, sint32):string"))) {
            assertEquals("llo", run(strchr, "hello", (int) 'l'));
            // When strchr returns NULL, the result comes back as null.
            assertNull(run(strchr, "hello", (int) 'z'));
        }
    }

    @Test
    public void functionPointers() throws Exception {
        GuestFunction twice = new GuestFunction(a -> (Integer) a[0] * 2);
        long abs = INTEROP.asPointer(INTEROP.readMember(parse(LIBC), "abs"));
        for (Object f : both(identity("(sint32):sint32"))) {
            assertTrue(INTEROP.isNull(id(f, null)));
            // A guest function passed for a function pointer becomes callable, so 21 doubled gives
            // 42.
            assertEquals(42, run(id(f, twice), 21));
            assertEquals(3, run(id(f, abs), -3));
        }
        Object signature = parse("(sint32):sint32");
        Object bound = SIGNATURES.bind(signature, abs);
        for (Object s : new Object[]{signature, slow(signature)}) {
            assertEquals(8, SIGNATURES.call(s, SIGNATURES.createClosure(s, twice), 4));
            // a second kind of executable behind closures of the same signature
            assertEquals(5, SIGNATURES.call(s, SIGNATURES.createClosure(s, bound), -5));
        }
        Object withEnv = parse("(env, sint32):sint32");
        Object closure = SIGNATURES.createClosure(withEnv, new GuestFunction(a -> a.length * 100 + (Integer) a[0]));
        // 107 is 1 * 100 + 7, so the guest function receives one argument and the env slot is not
        // passed to it.
        assertEquals(107, SIGNATURES.call(withEnv, closure, 7));
    }
}
