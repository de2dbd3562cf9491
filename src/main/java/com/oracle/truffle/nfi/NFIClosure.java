/*
 * Pairs a guest executable with the signature it was created for and answers interop execute,
 * which is how a native call into the closure arrives. Execution passes the signature, the
 * executable and the raw native arguments, in that order. They go either to the closure call
 * target of the signature's cached state through an indirect call node, or to
 * CallSignatureNode.callClosureSlowPath.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.IndirectCallNode;

/**
 * What the backend calls when native code calls a closure: converts the native arguments, runs
 * the language's executable and converts its result back to native.
 */
@ExportLibrary(InteropLibrary.class)
final class NFIClosure implements TruffleObject {

    final Object executable;
    final NFISignature signature;

    NFIClosure(Object executable, NFISignature signature) {
        this.executable = executable;
        this.signature = signature;
    }

    @ExportMessage
    boolean isExecutable() {
        return true;
    }

    @ExportMessage
    Object execute(Object[] args, @Cached IndirectCallNode callNode) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // Signatures built on the generic Build path carry no cached state, so their closures take
        // the slow path on every call.
        if (signature.cachedState != null) {
            return callNode.call(signature.cachedState.getClosureCallTarget(), signature, executable, args);
        }
        return CallSignatureNode.callClosureSlowPath(signature, executable, args);
    }
}
