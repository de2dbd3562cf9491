/*
 * Turns a parsed signature into an NFISignature every time the root executes. It fetches the
 * backend API named by backendId from the current context and has the backend create a signature
 * builder, wrapped in a SignatureBuilder. The argument builder nodes then run against that wrapper
 * in their array order before build is called. Type nodes turn each parsed type into an NFIType
 * that holds the backend's type and the cached state choosing its conversions. Function-pointer
 * types recurse into a nested BuildSignatureNode.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.NFISignature.SignatureBuilder;
import com.oracle.truffle.nfi.backend.spi.NFIBackendLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;
import com.oracle.truffle.nfi.backend.spi.util.ProfiledArrayBuilder.ArrayBuilderFactory;

/**
 * The root of a signature source: builds the signature with the selected backend and answers the
 * {@link NFISignature}. The nested nodes are the parsed signature: one node per type, and one
 * argument builder per step of building.
 */
final class SignatureRootNode extends RootNode {

    /**
     * The type is resolved against the backend passed in at build time, not when the node is
     * created, so the same tree can build against whichever backend the context supplies.
     */
    abstract static class GetTypeNode extends Node {

        abstract Object execute(API api);
    }

    abstract static class GetSimpleTypeNode extends GetTypeNode {

        private final NativeSimpleType type;

        GetSimpleTypeNode(NativeSimpleType type) {
            this.type = type;
        }

        @Specialization(limit = "1")
        Object getType(API api,
                        @CachedLibrary("api.backend") NFIBackendLibrary backendLibrary) {
            // The cached state is looked up per simple type, so all types of the same kind share
            // their conversion nodes. Runtime data is null.
            return new NFIType(SimpleTypeCachedState.get(type), backendLibrary.getSimpleType(api.backend, type), null);
        }
    }

    abstract static class GetArrayTypeNode extends GetTypeNode {

        private final NativeSimpleType type;

        GetArrayTypeNode(NativeSimpleType type) {
            this.type = type;
        }

        @Specialization(limit = "1")
        Object getType(API api,
                        @CachedLibrary("api.backend") NFIBackendLibrary backendLibrary) {
            // Every array type shares one cached state, whatever its element type; the element
            // type reaches only the backend's array type.
            return new NFIType(SimpleTypeCachedState.getArray(), backendLibrary.getArrayType(api.backend, type), null);
        }
    }

    abstract static class GetEnvTypeNode extends GetTypeNode {

        @Specialization(limit = "1")
        Object getType(API api,
                        @CachedLibrary("api.backend") NFIBackendLibrary backendLibrary) {
            // The env type's backend type comes from the backend itself; the cached state is the
            // single env state.
            return new NFIType(SimpleTypeCachedState.getEnv(), backendLibrary.getEnvType(api.backend), null);
        }
    }

    abstract static class GetSignatureTypeNode extends GetTypeNode {

        @Child BuildSignatureNode buildSignature;

        GetSignatureTypeNode(BuildSignatureNode buildSignature) {
            this.buildSignature = buildSignature;
        }

        /**
         * A function pointer: a pointer for the backend, with its signature as runtime data.
         */
        @Specialization(limit = "1")
        Object getType(API api,
                        @CachedLibrary("api.backend") NFIBackendLibrary backendLibrary) {
            // The backend sees a plain pointer, while the nested signature, built fresh on every
            // execution, becomes the type's runtime data. The shared INSTANCE then uses that
            // signature to convert closures and bind pointers.
            return new NFIType(SignatureTypeCachedState.INSTANCE, backendLibrary.getSimpleType(api.backend, NativeSimpleType.POINTER), buildSignature.execute(api));
        }
    }

    abstract static class ArgumentBuilderNode extends Node {

        /**
         * builder is the SignatureBuilder wrapper created in doBuild, not the backend's own
         * builder; each step changes it in place.
         */
        abstract void execute(API api, Object builder);
    }

    /**
     * Placed before the first variadic argument.
     */
    abstract static class MakeVarargsNode extends ArgumentBuilderNode {

        @Specialization(limit = "1")
        void makeVarargs(API api, Object builder,
                        @CachedLibrary("builder") NFIBackendSignatureBuilderLibrary sigBuilderLib) {
            // The varargs mark is positional, so its index in argBuilders decides which arguments
            // follow it.
            sigBuilderLib.makeVarargs(builder);
        }
    }

    abstract static class AddArgumentNode extends ArgumentBuilderNode {

        @Child GetTypeNode argType;

        AddArgumentNode(GetTypeNode argType) {
            this.argType = argType;
        }

        @Specialization(limit = "1")
        void addArgument(API api, Object builder,
                        @CachedLibrary("builder") NFIBackendSignatureBuilderLibrary sigBuilderLib) {
            // The argument type is resolved again on every build and then appended. The order of
            // these nodes in argBuilders gives the parameter order.
            sigBuilderLib.addArgument(builder, argType.execute(api));
        }
    }

    abstract static class SetRetTypeNode extends ArgumentBuilderNode {

        @Child GetTypeNode retType;

        SetRetTypeNode(GetTypeNode retType) {
            this.retType = retType;
        }

        @Specialization(limit = "1")
        void setRetType(API api, Object builder,
                        @CachedLibrary("builder") NFIBackendSignatureBuilderLibrary sigBuilderLib) {
            // The return type is one step among the argument builders and runs in the same loop as
            // they do.
            sigBuilderLib.setReturnType(builder, retType.execute(api));
        }
    }

    abstract static class BuildSignatureNode extends Node {

        /**
         * These are adopted as children, and their order is the parse order that the build loop
         * follows.
         */
        @Children private final ArgumentBuilderNode[] argBuilders;

        BuildSignatureNode(ArgumentBuilderNode[] argBuilders) {
            this.argBuilders = argBuilders;
        }

        abstract Object execute(API api);

        /**
         * ExplodeLoop unrolls the loop over the final children array during compilation, so each
         * step becomes a direct call.
         */
        @Specialization(limit = "3")
        @ExplodeLoop
        Object doBuild(API api,
                        @CachedLibrary("api.backend") NFIBackendLibrary backendLibrary,
                        @CachedLibrary(limit = "1") NFIBackendSignatureBuilderLibrary sigBuilderLibrary,
                        @Cached("create()") ArrayBuilderFactory factory) {
            // The backend's builder is wrapped together with the profiled array factory. Every
            // step, and the final build, work on this wrapper.
            SignatureBuilder builder = new SignatureBuilder(backendLibrary.createSignatureBuilder(api.backend), factory);
            for (ArgumentBuilderNode argBuilder : argBuilders) {
                argBuilder.execute(api, builder);
            }
            // build is dispatched on the wrapper, which is always a SignatureBuilder, so a limit
            // of one suffices for this library.
            return sigBuilderLibrary.build(builder);
        }
    }

    /**
     * Names the backend whose API is fetched from the context on every execution.
     */
    private final String backendId;
    @Child private BuildSignatureNode buildSignature;

    SignatureRootNode(NFILanguage language, String backendId, BuildSignatureNode buildSignature) {
        super(language);
        this.backendId = backendId;
        this.buildSignature = buildSignature;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        // The API is looked up in the current context on each execution, so each call builds a new
        // NFISignature against that context's backend.
        return buildSignature.execute(NFIContext.get(this).getAPI(backendId));
    }
}
