/*
 * Checks that sources which cannot run fail in the expected way. Unknown type names give
 * NFIUnsupportedTypeException, an interop parse error naming the type. Malformed text gives
 * NFIParserException carrying the failing offset. An unknown backend after with gives
 * IllegalArgumentException. A missing symbol gives UnknownIdentifierException, both at load time
 * and when a member is read or invoked.
 */
package com.oracle.truffle.nfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.UnknownIdentifierException;

import org.junit.Test;

/**
 * Sources that cannot run: parse errors, an unknown backend, unknown symbols.
 */
public class SourceErrorsTest extends NFITestBase {

    @Test
    public void unknownTypes() throws Exception {
        // Each case pairs the source with the text the message must contain. The cases cover
        // unknown names inside array types, in nested function types and in a prebound symbol
        // list, plus env as an array element type.
        String[][] cases = {{"(int):void", "int"}, {"():foo", "foo"}, {"([sint128]):void", "sint128"}, {"([env]):void", "env"},
                        {"((sint32):bar):void", "bar"}, {"load 'libc.so.6' { abs(integer):sint32; }", "integer"}};
        for (String[] c : cases) {
            NFIUnsupportedTypeException e = assertThrows(c[0], NFIUnsupportedTypeException.class, () -> parse(c[0]));
            assertTrue(c[0], e.getMessage().contains(c[1]));
            assertTrue(INTEROP.isException(e));
            assertEquals(ExceptionType.PARSE_ERROR, INTEROP.getExceptionType(e));
        }
        // Type names are case-insensitive, so SInt32 is accepted where int was rejected.
        assertTrue(INTEROP.asLong(run(bind(LIBC, "getpid", "():SInt32"))) > 0);
    }

    @Test
    public void syntaxErrors() {
        // The numbers are 0-based offsets where parsing stops. "(sint32):" fails at 9, the end of
        // the text, where a return type is missing. "load libc" fails at 5 because the name must
        // be quoted. A prebound entry without its semicolon fails at the closing brace.
        Object[][] cases = {{"sint32", 0}, {"[sint32]", 0}, {"(sint32 sint32):void", 8}, {"(sint32)", 8}, {"(sint32):", 9},
                        {"(...sint32, ...double):void", 12}, {"default extra", 8}, {"load libc", 5}, {"load 'libc.so.6", 15},
                        {"load (RTLD_NOW | RTLD_FOO) 'x'", 17}, {"load (RTLD_NOW 'x'", 15}, {"load 'libc.so.6' { abs(sint32):sint32 }", 38},
                        {"load 'libc.so.6' { (sint32):sint32; }", 19}, {"with default", 12}};
        for (Object[] c : cases) {
            String text = (String) c[0];
            NFIParserException e = assertThrows(text, NFIParserException.class, () -> parse(text));
            assertTrue(text + ": " + e.getMessage(), e.getMessage().contains("position " + c[1] + ":"));
        }
    }

    @Test
    public void unknownBackend() throws Exception {
        // "with native" names the native backend explicitly and behaves like the default. An
        // unknown backend name fails for library and signature sources alike.
        assertEquals(3, run(bind("with native load 'libc.so.6'", "abs", "with native (sint32):sint32"), -3));
        for (String text : new String[]{"with nfi_nothing default", "with nfi_nothing (sint32):void"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> parse(text));
            assertTrue(e.getMessage(), e.getMessage().contains("nfi_nothing"));
        }
    }

    @Test
    public void unknownSymbols() throws Exception {
        // A single unknown name in a prebound list fails the whole load, not just that entry.
        assertThrows(UnknownIdentifierException.class, () -> parse("load 'libc.so.6' { abs(sint32):sint32; nfi_no_such(sint32):sint32; }"));
        Object library = parse("load 'libc.so.6' { abs(sint32):sint32; }");
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.readMember(library, "labs"));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.invokeMember(library, "labs", 1L));
    }
}
