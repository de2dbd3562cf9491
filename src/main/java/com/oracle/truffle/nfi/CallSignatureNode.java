/*
 * Calls through an NFISignature in two directions. A managed-to-native call converts the caller's
 * arguments to native, calls the backend with the unwrapped symbol and converts the result from
 * native. A closure call converts native arguments from native, executes the receiver through
 * interop and converts its result to native. CachedCallSignatureNode picks the path per call: a
 * per-state optimized node for up to three signature cached states, then an indirect call through
 * the state's call target, or generic converters when the signature has no cached state. Interop
 * exceptions cross the call-target boundary unchecked and come out unchanged.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.nfi.NFISignature.ArgsCachedState;
import com.oracle.truffle.nfi.NFISignature.SignatureCachedState;
import com.oracle.truffle.nfi.NFIType.TypeCachedState;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;

/**
 * Calls a native function through a signature (receiver: the function), or, for closures, a
 * language's executable called from native code (receiver: the executable).
 */
abstract class CallSignatureNode extends Node {

    /**
     * Used only by callClosureSlowPath, which has no node to cache a library in.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * The receiver is the native function for a call and the managed executable for a closure; the
     * three interop exceptions declared here are the ones CallSignatureRootNode rethrows without
     * declaring them.
     */
    abstract Object execute(NFISignature signature, Object receiver, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException;

    /**
     * The caller's arguments to native, one per native argument; env slots get null and take no
     * caller argument. converters holds one converter per native argument, else generic is used.
     */
    @ExplodeLoop
    static Object[] convertArgs(NFISignature signature, Object[] args, ConvertTypeNode[] converters, ConvertTypeNode generic, BranchProfile exception)
                    throws ArityException, UnsupportedTypeException {
        // Minimum and maximum are both managedArgCount, so the exception reports one exact
        // expected count.
        if (args.length != signature.managedArgCount) {
            exception.enter();
            throw ArityException.create(signature.managedArgCount, signature.managedArgCount, args.length);
        }
        NFIType[] types = signature.argTypes;
        Object[] nativeArgs = new Object[types.length];
        // i walks native arguments and a walks caller arguments, and a advances only for types
        // whose managedArgCount is nonzero; e.g. types (env, sint32, double) with args [5, 2.0]
        // give nativeArgs [env converted from null, 5 converted, 2.0 converted].
        for (int i = 0, a = 0; i < types.length; i++) {
            Object arg = types[i].cachedState.managedArgCount == 0 ? null : args[a++];
            // converters is null only on the slow paths, where one generic node serves every
            // position.
            nativeArgs[i] = (converters == null ? generic : converters[i]).execute(types[i], arg);
        }
        return nativeArgs;
    }

    /**
     * A closure's native arguments, one per native argument, to the executable's arguments; env
     * slots are dropped.
     */
    @ExplodeLoop
    static Object[] convertClosureArgs(NFISignature signature, Object[] args, ConvertTypeNode[] converters, ConvertTypeNode generic, BranchProfile exception)
                    throws ArityException, UnsupportedTypeException {
        NFIType[] types = signature.argTypes;
        // Native code passes every native argument, env slots included, so here the count is
        // checked against all argument types rather than managedArgCount.
        if (args.length != types.length) {
            exception.enter();
            throw ArityException.create(types.length, types.length, args.length);
        }
        // The loop below fills one slot per argument type with a nonzero managedArgCount, in
        // order.
        Object[] managedArgs = new Object[signature.managedArgCount];
        for (int i = 0, a = 0; i < types.length; i++) {
            if (types[i].cachedState.managedArgCount != 0) {
                managedArgs[a++] = (converters == null ? generic : converters[i]).execute(types[i], args[i]);
            }
        }
        return managedArgs;
    }

    /**
     * The closure call of a signature without a cached state.
     */
    @TruffleBoundary
    static Object callClosureSlowPath(NFISignature signature, Object executable, Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // Closure arguments arrive from native, so they take the from-native converter, and the
        // result goes back to native through the to-native one.
        Object[] managedArgs = convertClosureArgs(signature, args, null, ConvertTypeNodeFactory.ConvertFromNativeNodeGen.getUncached(), BranchProfile.getUncached());
        Object ret = INTEROP.getUncached(executable).execute(executable, managedArgs);
        return ConvertTypeNodeFactory.ConvertToNativeNodeGen.getUncached().execute(signature.retType, ret);
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class CachedCallSignatureNode extends CallSignatureNode {

        /**
         * Cached states are compared by identity, so every signature that shares a cached state
         * shares one optimized node; a fourth state switches to the indirect form.
         */
        @Specialization(guards = "signature.cachedState == cachedState", limit = "3")
        static Object doOptimizedDirect(NFISignature signature, Object function, Object[] args,
                        @Cached("signature.cachedState") SignatureCachedState cachedState,
                        @Cached("cachedState.createOptimizedSignatureCall()") CallSignatureNode call) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            return call.execute(signature, function, args);
        }

        /**
         * Replaces the direct form for good; CallSignatureRootNode reads its frame arguments in
         * exactly this order: signature, function, args.
         */
        @Specialization(guards = "signature.cachedState != null", replaces = "doOptimizedDirect")
        static Object doOptimizedIndirect(NFISignature signature, Object function, Object[] args,
                        @Cached IndirectCallNode call) {
            // Interop exceptions thrown inside the target are rethrown unchecked by
            // CallSignatureRootNode, so they still reach this caller.
            return call.call(signature.cachedState.getCallTarget(), signature, function, args);
        }

        @Specialization(guards = "signature.cachedState == null")
        static Object doSlowPath(NFISignature signature, Object function, Object[] args,
                        @Cached BranchProfile exception,
                        @Cached ConvertTypeNode.ConvertToNativeNode convertArg,
                        @Cached ConvertTypeNode.ConvertFromNativeNode convertRet,
                        @CachedLibrary(limit = "3") NFIBackendSignatureLibrary nativeLibrary,
                        @Cached BackendSymbolUnwrapNode backendSymbolUnwrapNode) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            Object[] nativeArgs = convertArgs(signature, args, null, convertArg, exception);
            // An NFISymbol is replaced by its backend symbol here; any other function object is
            // passed on as it is.
            Object ret = nativeLibrary.call(signature.nativeSignature, backendSymbolUnwrapNode.execute(function), nativeArgs);
            return convertRet.execute(signature.retType, ret);
        }
    }

    /**
     * Holds one converter per native argument and one for the result, made from the cached
     * states.
     */
    abstract static class OptimizedCallNode extends CallSignatureNode {

        /**
         * Indexed by native argument position, env slots included, so convertArgs and
         * convertClosureArgs can look up converters[i] directly.
         */
        @Children final ConvertTypeNode[] argConverters;
        @Child ConvertTypeNode retConverter;

        OptimizedCallNode(TypeCachedState retType, ArgsCachedState argsState, boolean closure) {
            argConverters = new ConvertTypeNode[argsState.nativeArgCount];
            // Each state holds the argument count up to and including its argType, so it fills
            // index nativeArgCount - 1; e.g. (sint32, double) fills index 1 with double and index
            // 0 with sint32, and the state with prev == null is never visited.
            for (ArgsCachedState s = argsState; s.prev != null; s = s.prev) {
                // A closure receives its arguments from native, while a call sends them to native,
                // hence the opposite converter kinds.
                argConverters[s.nativeArgCount - 1] = insert(closure ? s.argType.createFromNative() : s.argType.createToNative());
            }
            // The result travels the other way: a closure returns to native, a call returns from
            // native.
            retConverter = insert(closure ? retType.createToNative() : retType.createFromNative());
        }
    }

    @GenerateAOT
    abstract static class OptimizedCallSignatureNode extends OptimizedCallNode {

        OptimizedCallSignatureNode(TypeCachedState retType, ArgsCachedState argsState) {
            super(retType, argsState, false);
        }

        @Specialization
        Object doCall(NFISignature signature, Object function, Object[] args, @Cached BranchProfile exception,
                        @CachedLibrary(limit = "1") NFIBackendSignatureLibrary backendLibrary,
                        @Cached BackendSymbolUnwrapNode backendSymbolUnwrapNode) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            Object[] nativeArgs = convertArgs(signature, args, argConverters, null, exception);
            // The backend signature library is cached for a single receiver class.
            Object ret = backendLibrary.call(signature.nativeSignature, backendSymbolUnwrapNode.execute(function), nativeArgs);
            return retConverter.execute(signature.retType, ret);
        }
    }

    @GenerateAOT
    abstract static class OptimizedCallClosureNode extends OptimizedCallNode {

        OptimizedCallClosureNode(TypeCachedState retType, ArgsCachedState argsState) {
            super(retType, argsState, true);
        }

        @Specialization(limit = "1")
        Object doCall(NFISignature signature, Object receiver, Object[] args, @Cached BranchProfile exception,
                        @CachedLibrary("receiver") InteropLibrary interop) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
            // The interop library is cached for one receiver class, per the limit of 1.
            Object ret = interop.execute(receiver, convertClosureArgs(signature, args, argConverters, null, exception));
            return retConverter.execute(signature.retType, ret);
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class BackendSymbolUnwrapNode extends Node {

        abstract Object execute(Object value);

        /**
         * Any value that is not an NFISymbol is handed to the backend unchanged by the fallback
         * below.
         */
        @Specialization
        static Object unwrapNFISymbol(NFISymbol symbol) {
            return symbol.nativeSymbol;
        }

        @Fallback
        static Object noUnwrap(Object value) {
            return value;
        }
    }

    /**
     * Runs an optimized call node behind a call target: arguments (signature, receiver, args).
     * Interop exceptions leave it unchanged, though not declared.
     */
    static final class CallSignatureRootNode extends RootNode {

        @Child private CallSignatureNode call;

        CallSignatureRootNode(CallSignatureNode call) {
            super(null);
            this.call = call;
        }

        @Override
        public Object execute(VirtualFrame frame) {
            Object[] arguments = frame.getArguments();
            try {
                // The casts depend on the argument order used by doOptimizedIndirect.
                return call.execute((NFISignature) arguments[0], arguments[1], (Object[]) arguments[2]);
            } catch (InteropException ex) {
                // With E inferred as RuntimeException the compiler treats the throw as unchecked,
                // but the erased cast lets the original checked InteropException propagate
                // unchanged.
                throw CallSignatureNode.<RuntimeException> silenceException(ex);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends Exception> RuntimeException silenceException(Exception ex) throws E {
        throw (E) ex;
    }
}
