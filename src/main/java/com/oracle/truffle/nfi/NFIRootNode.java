/*
 * Runs a parsed library source. Each execution looks up the backend's API in the current context,
 * loads the library through LoadLibraryNode and, for each function of the block, reads that symbol
 * from the library and binds it to its signature with LookupAndBindNode. LoadLibraryNode caches
 * the parsed call target per backend, and otherwise parses the descriptor on every execution. The
 * bound functions go into an insertion-ordered map, so a repeated name keeps its first position
 * but holds the later binding.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.api.SignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackend;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The root of a library source: loads the library with the selected backend and, when the source
 * has a block of functions, answers an {@link NFILibrary} of those functions bound to their
 * signatures instead of the library itself.
 */
final class NFIRootNode extends RootNode {

    abstract static class LoadLibraryNode extends Node {

        private final NativeLibraryDescriptor descriptor;

        LoadLibraryNode(NativeLibraryDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        protected abstract Object execute(NFIBackend backend);

        /**
         * Up to five backends each get their library parsed once and called directly; the weak
         * cache does not keep a backend alive.
         */
        @Specialization(guards = "backend == cachedBackend", limit = "5")
        Object doCached(NFIBackend backend,
                        @Cached(value = "backend", weak = true) NFIBackend cachedBackend,
                        @Cached("create(parseLibrary(cachedBackend))") DirectCallNode callNode) {
            return callNode.call();
        }

        @Specialization(replaces = "doCached")
        Object doGeneric(NFIBackend backend,
                        @Cached IndirectCallNode callNode) {
            // Once doCached is replaced, every execution parses the descriptor again before
            // calling it.
            return callNode.call(parseLibrary(backend));
        }

        CallTarget parseLibrary(NFIBackend backend) {
            return backend.parse(descriptor);
        }
    }

    abstract static class LookupAndBindNode extends Node {

        final String name;
        @Child SignatureRootNode.BuildSignatureNode signature;

        LookupAndBindNode(String name, SignatureRootNode.BuildSignatureNode signature) {
            this.name = name;
            this.signature = signature;
        }

        abstract Object execute(API api, Object library);

        @Specialization(limit = "1")
        Object doLookupAndBind(API api, Object library,
                        @CachedLibrary("library") InteropLibrary libInterop,
                        @CachedLibrary(limit = "1") SignatureLibrary signatures) {
            try {
                // A name the library lacks raises UnknownIdentifierException out of the root's
                // execute, so one missing function fails the whole source.
                Object symbol = libInterop.readMember(library, name);
                // The signature is built with the same API that loaded the library, so both come
                // from one backend.
                return signatures.bind(signature.execute(api), symbol);
            } catch (UnsupportedMessageException | UnknownIdentifierException ex) {
                // rethrown unchanged, so callers still see the interop exception
                throw CallSignatureNode.<RuntimeException> silenceException(ex);
            }
        }
    }

    private final String backendId;
    @Child private LoadLibraryNode loadLibrary;
    @Children private final LookupAndBindNode[] functions;

    NFIRootNode(NFILanguage language, String backendId, LoadLibraryNode loadLibrary, LookupAndBindNode[] functions) {
        super(language);
        this.backendId = backendId;
        this.loadLibrary = loadLibrary;
        this.functions = functions;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        // The backend is created on the first request for this id in the context and reused after
        // that.
        API api = NFIContext.get(this).getAPI(backendId);
        Object library = loadLibrary.execute(api.backend);
        // A source without a function block answers the library object from the backend as it is.
        if (functions == null) {
            return library;
        }
        Map<String, Object> bound = new LinkedHashMap<>();
        for (LookupAndBindNode function : functions) {
            bound.put(function.name, function.execute(api, library));
        }
        return new NFILibrary(bound);
    }
}
