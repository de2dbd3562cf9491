package com.oracle.truffle.nfi;

import static org.junit.Assert.assertEquals;

import com.oracle.truffle.api.StandInEngine;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.nfi.api.SignatureLibrary;

/**
 * What the tests share: nfi sources run the way a language runs them, values reached through
 * InteropLibrary and SignatureLibrary, and the guest-side objects native code gets to see.
 */
public abstract class NFITestBase {

    /**
     * One engine for all tests, so the nfi language and its context are created only once.
     */
    static final StandInEngine ENGINE = new StandInEngine();
    static final InteropLibrary INTEROP = LibraryFactory.resolve(InteropLibrary.class).getUncached();
    static final SignatureLibrary SIGNATURES = LibraryFactory.resolve(SignatureLibrary.class).getUncached();
    static final String LIBC = "load \"libc.so.6\"";

    static Object parse(String text) {
        // The call target runs the source with no arguments and returns the library, signature or
        // symbol it describes.
        return ENGINE.parse(Source.newBuilder("nfi", text, "test").build()).call();
    }

    /**
     * The symbol of the library source, bound to the signature source.
     */
    static Object bind(String library, String name, String signature) throws Exception {
        return SIGNATURES.bind(parse(signature), INTEROP.readMember(parse(library), name));
    }

    /**
     * memcpy(dst, src, 0) answers dst: a native identity for every value passed in an integer
     * register (the first argument's type is also the result type).
     */
    static Object identity(String type) throws Exception {
        return bind(LIBC, "memcpy", "(" + type + ", pointer, uint64):" + type);
    }

    /**
     * The bound function, and the same bound to its signature without a cached state (as one
     * built after the build node went generic): calls take the slow path, uncached converters.
     */
    static Object[] both(Object function) {
        NFISymbol symbol = (NFISymbol) function;
        return new Object[]{symbol, new NFISymbol(symbol.nativeSymbol, slow(symbol.signature))};
    }

    static Object run(Object function, Object... args) throws Exception {
        return INTEROP.execute(function, args);
    }

    static void assertRuns(long expected, Object function, Object... args) throws Exception {
        // Compares as long, so Byte, Short, Integer and Long results all match.
        assertEquals(expected, ((Number) run(function, args)).longValue());
    }

    static NFISignature slow(Object signature) {
        NFISignature s = (NFISignature) signature;
        return new NFISignature(s.nativeSignature, s.argTypes, s.retType, null);
    }

    @SuppressWarnings("unchecked")
    static <E extends Exception> RuntimeException sneaky(Exception e) throws E {
        throw (E) e;
    }

    /**
     * A language's function (its InteropLibrary export is GuestFunctionGen).
     */
    record GuestFunction(Body body) implements TruffleObject {

        interface Body {
            Object run(Object[] args) throws Exception;
        }
    }

    /**
     * A buffer over a byte[] (its InteropLibrary export is BytesBufferGen).
     */
    record BytesBuffer(byte[] bytes) implements TruffleObject {
    }

    /**
     * A root node that runs body with its child and the call's arguments.
     */
    static final class TestRoot<N extends Node> extends RootNode {

        interface Body<N> {
            Object run(N node, Object[] args) throws Exception;
        }

        @Child N node;
        private final Body<N> body;

        TestRoot(N node, Body<N> body) {
            // Without a language, the framework's ContextReference finds no context through this
            // root and falls back to the one last created.
            super(null);
            this.node = node;
            this.body = body;
        }

        @Override
        public Object execute(VirtualFrame frame) {
            try {
                return body.run(node, frame.getArguments());
            } catch (Exception e) {
                // Rethrows body exceptions unchanged.
                throw sneaky(e);
            }
        }
    }
}
