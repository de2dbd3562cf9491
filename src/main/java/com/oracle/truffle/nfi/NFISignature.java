/*
 * Represents a built native signature and joins it to interop, to SignatureLibrary and to the call
 * machinery. While the backend builds its own signature, SignatureBuilder records the NFI types
 * and walks a shared chain of ArgsCachedState objects, one link per argument. Build then takes the
 * SignatureCachedState for the chain's end and the return type state, so signatures with identical
 * type states share one cached state and its call targets. call runs through a
 * CachedCallSignatureNode, bind wraps a symbol in an NFISymbol, and createClosure hands the
 * backend an NFIClosure that routes native calls back through this signature.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Cached.Shared;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.nfi.CallSignatureNode.CachedCallSignatureNode;
import com.oracle.truffle.nfi.NFIType.TypeCachedState;
import com.oracle.truffle.nfi.api.SignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;
import com.oracle.truffle.nfi.backend.spi.util.ProfiledArrayBuilder;
import com.oracle.truffle.nfi.backend.spi.util.ProfiledArrayBuilder.ArrayBuilderFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A built signature: the backend's signature, the argument and return types, and the cached state
 * shared by signatures of the same types (null: calls take the slow path).
 */
@ExportLibrary(InteropLibrary.class)
@ExportLibrary(SignatureLibrary.class)
final class NFISignature implements TruffleObject {

    /**
     * Holds whatever the backend's build answered; createClosure gives it back to the backend.
     */
    final Object nativeSignature;
    final NFIType[] argTypes;
    final NFIType retType;
    final SignatureCachedState cachedState;
    /**
     * Sum of managedArgCount over the argument types' cached states, so types counting 1, 0 and 2
     * give 3.
     */
    final int managedArgCount;

    NFISignature(Object nativeSignature, NFIType[] argTypes, NFIType retType, SignatureCachedState cachedState) {
        this.nativeSignature = nativeSignature;
        this.argTypes = argTypes;
        this.retType = retType;
        this.cachedState = cachedState;
        int count = 0;
        // Every argument type needs a non-null cachedState here, or construction fails.
        for (NFIType type : argTypes) {
            count += type.cachedState.managedArgCount;
        }
        this.managedArgCount = count;
    }

    @ExportMessage
    Object call(Object function, Object[] args, @Cached CachedCallSignatureNode call) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        return call.execute(this, function, args);
    }

    @ExportMessage
    NFISymbol bind(Object symbol) {
        // A new NFISymbol is made on each call, so binding one symbol twice gives two distinct
        // objects.
        return new NFISymbol(symbol, this);
    }

    @ExportMessage
    Object createClosure(Object executable, @CachedLibrary(limit = "1") NFIBackendSignatureLibrary backendLibrary) {
        // The backend gets its own signature object and a closure that routes native calls back
        // through this signature and executable.
        return backendLibrary.createClosure(nativeSignature, new NFIClosure(executable, this));
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    Object getMembers(boolean includeInternal) {
        // includeInternal makes no difference: the answer is always bind and createClosure.
        return SignatureMembers.INSTANCE;
    }

    @ExportMessage
    boolean isMemberInvocable(String member) {
        return SignatureMembers.BIND.equals(member) || SignatureMembers.CREATE_CLOSURE.equals(member);
    }

    @ExportMessage
    Object invokeMember(String member, Object[] args, @CachedLibrary(limit = "1") NFIBackendSignatureLibrary backendLibrary) throws ArityException, UnknownIdentifierException {
        // An unknown name fails before the argument count is checked.
        if (!isMemberInvocable(member)) {
            throw UnknownIdentifierException.create(member);
        }
        if (args.length != 1) {
            // Both members take exactly one argument; bind with none raises ArityException with
            // expected 1 to 1 and actual 0.
            throw ArityException.create(1, 1, args.length);
        }
        // Delegating to bind and createClosure keeps invokeMember's results the same as the
        // SignatureLibrary messages.
        return SignatureMembers.BIND.equals(member) ? bind(args[0]) : createClosure(args[0], backendLibrary);
    }

    /**
     * The names of the signature's invocable members.
     */
    @ExportLibrary(InteropLibrary.class)
    static final class SignatureMembers implements TruffleObject {

        static final String BIND = "bind";
        static final String CREATE_CLOSURE = "createClosure";
        static final SignatureMembers INSTANCE = new SignatureMembers();
        private static final String[] MEMBERS = {BIND, CREATE_CLOSURE};

        @ExportMessage
        boolean hasArrayElements() {
            return true;
        }

        @ExportMessage
        Object readArrayElement(long index, @Cached BranchProfile ioobProfile) throws InvalidArrayIndexException {
            // Indices outside 0 to 1 raise InvalidArrayIndexException; the profile lets compiled
            // code treat that branch as not taken until it happens.
            if (!isArrayElementReadable(index)) {
                ioobProfile.enter();
                throw InvalidArrayIndexException.create(index);
            }
            // The range check above keeps the long index within int range for this cast.
            return MEMBERS[(int) index];
        }

        @ExportMessage
        long getArraySize() {
            return MEMBERS.length;
        }

        @ExportMessage
        boolean isArrayElementReadable(long index) {
            return index >= 0 && index < MEMBERS.length;
        }
    }

    /**
     * Shared by all signatures with the same argument and return cached states (create answers
     * the identical object). It makes the optimized call nodes and holds their call targets.
     */
    static final class SignatureCachedState {

        final ArgsCachedState args;
        final TypeCachedState retType;
        /**
         * Both targets start null and are made on first request, under this object's lock, then
         * reused by every signature that shares the state.
         */
        private CallTarget callTarget;
        private CallTarget closureCallTarget;

        private SignatureCachedState(ArgsCachedState args, TypeCachedState retType) {
            this.args = args;
            this.retType = retType;
        }

        @TruffleBoundary
        static SignatureCachedState create(SignatureBuilder builder) {
            ArgsCachedState args = builder.argsState;
            // The map sits on the argument chain's end and is keyed by return type state, so each
            // pair of chain end and return state has one cached state; the concurrent
            // computeIfAbsent gives racing builders the same object.
            return args.signatures.computeIfAbsent(builder.retTypeState, r -> new SignatureCachedState(args, r));
        }

        CallSignatureNode createOptimizedSignatureCall() {
            return CallSignatureNodeFactory.OptimizedCallSignatureNodeGen.create(retType, args);
        }

        CallSignatureNode createOptimizedClosureCall() {
            return CallSignatureNodeFactory.OptimizedCallClosureNodeGen.create(retType, args);
        }

        @TruffleBoundary
        synchronized CallTarget getCallTarget() {
            if (callTarget == null) {
                // The optimized node gets its own root and call target; getClosureCallTarget does
                // the same for the closure node that NFIClosure.execute calls.
                callTarget = new CallSignatureNode.CallSignatureRootNode(createOptimizedSignatureCall()).getCallTarget();
            }
            return callTarget;
        }

        @TruffleBoundary
        synchronized CallTarget getClosureCallTarget() {
            if (closureCallTarget == null) {
                closureCallTarget = new CallSignatureNode.CallSignatureRootNode(createOptimizedClosureCall()).getCallTarget();
            }
            return closureCallTarget;
        }
    }

    /**
     * The cached states of the arguments so far, as a chain from the shared empty state; addArg
     * answers the identical successor for the identical argument.
     */
    static final class ArgsCachedState {

        /**
         * Root of every chain: no previous link, no argument type and zero native arguments.
         */
        static final ArgsCachedState NO_ARGS = new ArgsCachedState(null, null);

        final ArgsCachedState prev;
        final TypeCachedState argType;
        /**
         * Counts links back to NO_ARGS, so after three addArg steps it is 3, whatever the types.
         */
        final int nativeArgCount;
        /**
         * Chain links are created only here and in NO_ARGS, so two identical argument sequences
         * end at the same object, which the identity guards in AddArgument and Build rely on.
         */
        private final ConcurrentHashMap<TypeCachedState, ArgsCachedState> next = new ConcurrentHashMap<>();
        final ConcurrentHashMap<TypeCachedState, SignatureCachedState> signatures = new ConcurrentHashMap<>();

        private ArgsCachedState(ArgsCachedState prev, TypeCachedState argType) {
            this.prev = prev;
            this.argType = argType;
            this.nativeArgCount = prev == null ? 0 : prev.nativeArgCount + 1;
        }

        @TruffleBoundary
        ArgsCachedState addArg(TypeCachedState arg) {
            return next.computeIfAbsent(arg, a -> new ArgsCachedState(this, a));
        }
    }

    /**
     * Collects the types while the backend builds its signature.
     */
    @ExportLibrary(NFIBackendSignatureBuilderLibrary.class)
    static final class SignatureBuilder {

        final Object backendBuilder;
        /**
         * Collects the argument types in order; Build takes them out with getFinalArray.
         */
        final ProfiledArrayBuilder<NFIType> argTypes;
        NFIType retType;
        /**
         * Starts at the shared empty chain and moves one link per added argument.
         */
        ArgsCachedState argsState = ArgsCachedState.NO_ARGS;
        /**
         * Set only by SetReturnType; Build uses it with argsState to find the cached state.
         */
        TypeCachedState retTypeState;

        SignatureBuilder(Object backendBuilder, ArrayBuilderFactory factory) {
            this.backendBuilder = backendBuilder;
            this.argTypes = factory.allocate(NFIType.class);
        }

        @ExportMessage
        void makeVarargs(@Shared("backendLibrary") @CachedLibrary("this.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
            backendLibrary.makeVarargs(backendBuilder);
        }

        @ExportMessage
        static final class AddArgument {

            /**
             * Example: a node that saw chain state A and argument state S keeps A's successor for
             * S and skips the map lookup; after three such pairs doGeneric takes over.
             */
            @Specialization(guards = {"builder.argsState == prevArgsState", "type.cachedState == argState"}, limit = "3")
            static void doCached(SignatureBuilder builder, NFIType type,
                            @Cached("builder.argsState") ArgsCachedState prevArgsState,
                            @Cached("type.cachedState") TypeCachedState argState,
                            @Cached("prevArgsState.addArg(argState)") ArgsCachedState newArgsState,
                            @Shared("backendLibrary") @CachedLibrary("builder.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
                // Each added argument goes to the backend builder, the type list and the chain,
                // which keeps all three the same length.
                backendLibrary.addArgument(builder.backendBuilder, type.backendType);
                builder.argTypes.add(type);
                builder.argsState = newArgsState;
            }

            @Specialization(replaces = "doCached")
            static void doGeneric(SignatureBuilder builder, NFIType type,
                            @Shared("backendLibrary") @CachedLibrary("builder.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
                backendLibrary.addArgument(builder.backendBuilder, type.backendType);
                builder.argTypes.add(type);
                // The generic path looks up the successor on every call and reaches the same
                // object the cached path would.
                builder.argsState = builder.argsState.addArg(type.cachedState);
            }
        }

        @ExportMessage
        static final class SetReturnType {

            @Specialization
            static void doSet(SignatureBuilder builder, NFIType type,
                            @Shared("backendLibrary") @CachedLibrary("builder.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
                backendLibrary.setReturnType(builder.backendBuilder, type.backendType);
                builder.retType = type;
                builder.retTypeState = type.cachedState;
            }
        }

        @ExportMessage
        static final class Build {

            /**
             * Guards compare by identity, which matches whenever the type sequences match because
             * chain objects are shared; create(builder) runs once per cached entry.
             */
            @Specialization(guards = {"builder.argsState == cachedState.args", "builder.retTypeState == cachedState.retType"}, limit = "3")
            static NFISignature doCached(SignatureBuilder builder,
                            @Cached("create(builder)") SignatureCachedState cachedState,
                            @Shared("backendLibrary") @CachedLibrary("builder.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
                return new NFISignature(backendLibrary.build(builder.backendBuilder), builder.argTypes.getFinalArray(), builder.retType, cachedState);
            }

            @Specialization(replaces = "doCached")
            static NFISignature doGeneric(SignatureBuilder builder,
                            @Shared("backendLibrary") @CachedLibrary("builder.backendBuilder") NFIBackendSignatureBuilderLibrary backendLibrary) {
                // Past three cached states, signatures are built with no cached state at all, so
                // their closures go through callClosureSlowPath.
                return new NFISignature(backendLibrary.build(builder.backendBuilder), builder.argTypes.getFinalArray(), builder.retType, null);
            }
        }
    }
}
