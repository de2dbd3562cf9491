/*
 * Each test builds one node or dispatched library and wraps it in a TestRoot whose lambda receives
 * the call arguments as an array. It then drives that root's call target with more distinct
 * receivers than the node is given to cache. Every input runs in two rounds, so the second round
 * meets the node after it has seen all of them. callNode and buildNode check against real libc and
 * libm functions, while loadNode uses backends that only report what they were given.
 */
package com.oracle.truffle.nfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.NFIRootNode.LoadLibraryNode;
import com.oracle.truffle.nfi.NFIRootNodeFactory.LoadLibraryNodeGen;
import com.oracle.truffle.nfi.NFISignature.SignatureBuilder;
import com.oracle.truffle.nfi.api.SignatureLibrary;
import com.oracle.truffle.nfi.backend.jna.JNABackendFactory;
import com.oracle.truffle.nfi.backend.spi.NFIBackend;
import com.oracle.truffle.nfi.backend.spi.NFIBackendLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;
import com.oracle.truffle.nfi.backend.spi.util.ProfiledArrayBuilder.ArrayBuilderFactory;

import java.util.List;

import org.junit.Test;

/**
 * More different signatures, backends or types pass through one node than its cache holds: the
 * results stay right on the cached and on the generic paths.
 */
public class CacheLimitTest extends NFITestBase {

    @Test
    public void callNode() throws Exception {
        Object libc = parse(LIBC);
        Object libm = parse("load 'libm.so.6'");
        // Each case holds the signature, the library, the symbol name, the expected result and
        // then the call arguments. pow takes the integers 2 and 10 as doubles and gives 1024.0.
        Object[][] cases = {{"(sint32):sint32", libc, "abs", 3, -3}, {"(sint64):sint64", libc, "labs", 4L, -4L},
                        {"(string):uint64", libc, "strlen", 5L, "hello"}, {"(double):double", libm, "fabs", 1.5, -1.5},
                        {"(double, double):double", libm, "pow", 1024.0, 2, 10}};
        // The dispatch limit is 3 against five signatures, so the limit is exceeded within the
        // first round.
        CallTarget call = new TestRoot<>(LibraryFactory.resolve(SignatureLibrary.class).createDispatched(3),
                        (lib, a) -> lib.call(a[0], a[1], (Object[]) a[2])).getCallTarget();
        for (int round = 0; round < 2; round++) {
            for (Object[] c : cases) {
                Object signature = parse((String) c[0]);
                Object symbol = INTEROP.readMember(c[1], (String) c[2]);
                // The elements from index 4 on become the arguments, for pow the pair 2, 10.
                Object[] args = List.of(c).subList(4, c.length).toArray();
                assertEquals((String) c[2], c[3], call.call(signature, symbol, args));
                // This repeats the same call with slow(signature) in place of the parsed
                // signature.
                assertEquals((String) c[2], c[3], call.call(slow(signature), symbol, args));
            }
        }
    }

    @Test
    public void loadNode() {
        NativeLibraryDescriptor descriptor = new NativeLibraryDescriptor("libnfi-test.so", List.of("RTLD_NOW"));
        // The node is created with one fixed descriptor, and only the backend changes from call to
        // call.
        CallTarget load = new TestRoot<LoadLibraryNode>(LoadLibraryNodeGen.create(descriptor), (node, a) -> node.execute((NFIBackend) a[0])).getCallTarget();
        NFIBackend[] backends = new NFIBackend[7];
        for (int i = 0; i < backends.length; i++) {
            String id = "backend " + i;
            // NFIBackend has a single method, so a lambda serves as a backend whose parse answers
            // a root that echoes its id, the file name and the flags.
            backends[i] = d -> new RootNode(null) {
                @Override
                public Object execute(VirtualFrame frame) {
                    return id + " " + d.getFilename() + " " + d.getFlags();
                }
            }.getCallTarget();
        }
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < backends.length; i++) {
                // The expected text appears only if the node passes its own descriptor to the
                // backend and returns what the resulting call target returns. The flag list prints
                // as [RTLD_NOW].
                assertEquals("backend " + i + " libnfi-test.so [RTLD_NOW]", load.call(backends[i]));
            }
        }
    }

    /**
     * A signature builder library used as the build node uses it: abs and labs are built on the
     * cached paths, pow's second argument goes through the generic path of addArgument while its
     * build is still cached, then strlen and fabs are built generic (without a cached state).
     */
    @Test
    public void buildNode() throws Exception {
        NFIBackend backend = new JNABackendFactory().createBackend();
        NFIBackendLibrary backends = LibraryFactory.resolve(NFIBackendLibrary.class).getUncached();
        CallTarget build = new TestRoot<>(LibraryFactory.resolve(NFIBackendSignatureBuilderLibrary.class).createDispatched(1), (lib, a) -> {
            // Each call gets a fresh builder wrapping the backend's own builder, and a new
            // ArrayBuilderFactory each time means no capacity carries over between calls.
            SignatureBuilder builder = new SignatureBuilder(backends.createSignatureBuilder(backend), ArrayBuilderFactory.create());
            for (int i = 0; i < a.length; i++) {
                // The index rotates so the first call argument becomes the return type. For
                // build.call(UINT64, STRING), i = 0 reads a[1], STRING, as the argument, and i = 1
                // reads a[0], UINT64, as the return type.
                NativeSimpleType t = (NativeSimpleType) a[(i + 1) % a.length];
                NFIType type = new NFIType(SimpleTypeCachedState.get(t), backends.getSimpleType(backend, t), null);
                // The return type is set last, after every argument has been added.
                if (i < a.length - 1) {
                    lib.addArgument(builder, type);
                } else {
                    lib.setReturnType(builder, type);
                }
            }
            return lib.build(builder);
        }).getCallTarget();
        NativeSimpleType s32 = NativeSimpleType.SINT32;
        NativeSimpleType s64 = NativeSimpleType.SINT64;
        NativeSimpleType dbl = NativeSimpleType.DOUBLE;
        NFISignature abs = (NFISignature) build.call(s32, s32);
        NFISignature labs = (NFISignature) build.call(s64, s64);
        NFISignature pow = (NFISignature) build.call(dbl, dbl, dbl);
        NFISignature strlen = (NFISignature) build.call(NativeSimpleType.UINT64, NativeSimpleType.STRING);
        NFISignature fabs = (NFISignature) build.call(dbl, dbl);
        assertNotNull(pow.cachedState);
        assertNull(fabs.cachedState);
        Object libc = parse(LIBC);
        Object libm = parse("load 'libm.so.6'");
        assertEquals(3, SIGNATURES.call(abs, INTEROP.readMember(libc, "abs"), -3));
        assertEquals(4L, SIGNATURES.call(labs, INTEROP.readMember(libc, "labs"), -4L));
        assertEquals(1024.0, SIGNATURES.call(pow, INTEROP.readMember(libm, "pow"), 2, 10));
        assertEquals(5L, SIGNATURES.call(strlen, INTEROP.readMember(libc, "strlen"), "hello"));
        assertEquals(1.5, SIGNATURES.call(fabs, INTEROP.readMember(libm, "fabs"), -1.5));
        // The closure doubles its argument instead of taking the absolute value, so 1.5 giving 3.0
        // shows that the call reached the closure.
        Object closure = SIGNATURES.createClosure(fabs, new GuestFunction(a -> (Double) a[0] * 2));
        assertEquals(3.0, SIGNATURES.call(fabs, closure, 1.5));
    }
}
