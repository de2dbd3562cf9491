/*
 * Routes the backend signature builder library messages for NFISignature.SignatureBuilder
 * receivers to the AddArgument, SetReturnType and Build handlers, or to the builder's makeVarargs
 * method, and passes each one the backend library for the builder's backendBuilder. A static
 * initializer registers an export object whose createCached and createUncached methods produce the
 * two implementations. The cached one keeps a bit mask of active handlers and up to three
 * identity-keyed cache entries each for addArgument and build, and switches an operation to its
 * generic handler for good once those entries run out. The uncached one always uses the generic
 * handlers and looks up the backend library again on each call.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.nfi.NFISignature.ArgsCachedState;
import com.oracle.truffle.nfi.NFISignature.SignatureBuilder.AddArgument;
import com.oracle.truffle.nfi.NFISignature.SignatureBuilder.Build;
import com.oracle.truffle.nfi.NFISignature.SignatureBuilder.SetReturnType;
import com.oracle.truffle.nfi.NFISignature.SignatureCachedState;
import com.oracle.truffle.nfi.NFIType.TypeCachedState;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.Lock;

/**
 * Holder with no instances; its only job at class load is to register the export.
 */
@GeneratedBy(NFISignature.SignatureBuilder.class)
final class SignatureBuilderGen {

    /**
     * Used only in the accepts assertions, to check that a SignatureBuilder receiver has no
     * dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_FACTORY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Creates the backend library that every operation is forwarded to, either as an adopted child
     * in Cached or as a per-call uncached instance in Uncached.
     */
    private static final LibraryFactory<NFIBackendSignatureBuilderLibrary> NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY = LibraryFactory.resolve(NFIBackendSignatureBuilderLibrary.class);

    static {
        // Runs once when the class is initialized, so the export exists before any library is
        // resolved for a SignatureBuilder receiver.
        LibraryExport.register(NFISignature.SignatureBuilder.class, new NFIBackendSignatureBuilderLibraryExports());
    }

    private SignatureBuilderGen() {
    }

    @GeneratedBy(NFISignature.SignatureBuilder.class)
    private static final class NFIBackendSignatureBuilderLibraryExports extends LibraryExport<NFIBackendSignatureBuilderLibrary> {

        private NFIBackendSignatureBuilderLibraryExports() {
            super(NFIBackendSignatureBuilderLibrary.class, NFISignature.SignatureBuilder.class, false, false, 0);
        }

        @Override
        protected NFIBackendSignatureBuilderLibrary createUncached(Object receiver) {
            assert receiver instanceof NFISignature.SignatureBuilder;
            return new Uncached();
        }

        @Override
        protected NFIBackendSignatureBuilderLibrary createCached(Object receiver) {
            assert receiver instanceof NFISignature.SignatureBuilder;
            return new Cached(receiver);
        }

        /**
         * Specializing implementation that is adopted into an AST; its node state decides which
         * handler each message takes on the fast path.
         */
        @GeneratedBy(NFISignature.SignatureBuilder.class)
        private static final class Cached extends NFIBackendSignatureBuilderLibrary {

            /**
             * Specialized for the backendBuilder of the receiver seen at creation, so accepts also
             * requires the backend library to accept a later receiver's backendBuilder.
             */
            @Child private NFIBackendSignatureBuilderLibrary backendLibrary;
            /**
             * Bit 0b1 is addArgument doCached, 0b10 addArgument doGeneric, 0b100 setReturnType
             * doSet, 0b1000 build doCached and 0b10000 build doGeneric; bits are only set under
             * the lock and each fast path reads the field once.
             */
            @CompilationFinal private volatile int specializationState;
            /**
             * Bit 0b01 stops addArgument from ever using its cache again and bit 0b10 does the
             * same for build; once set, these bits are not cleared in the shown code.
             */
            @CompilationFinal private volatile int excludedSpecializations;
            /**
             * Head of a linked list of at most three entries, with the newest first, or null when
             * empty or after the switch to generic.
             */
            @Child private AddArgumentCachedData addArgumentCache;
            /**
             * Head of the build cache list, bounded at three entries and set to null once build
             * goes generic.
             */
            @Child private BuildCachedData buildCache;

            protected Cached(Object receiver) {
                NFISignature.SignatureBuilder receiver_ = (NFISignature.SignatureBuilder) receiver;
                // insert adopts the new library as a child of this node so it shares this node's
                // root.
                this.backendLibrary = insert(NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.create(receiver_.backendBuilder));
            }

            /**
             * A receiver is accepted only if it is a SignatureBuilder and the cached backend
             * library accepts its backendBuilder; both checks must pass.
             */
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof NFISignature.SignatureBuilder) || DYNAMIC_DISPATCH_LIBRARY_FACTORY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof NFISignature.SignatureBuilder)) {
                    return false;
                }
                if (!backendLibrary.accepts(((NFISignature.SignatureBuilder) receiver).backendBuilder)) {
                    return false;
                }
                return true;
            }

            @ExplodeLoop
            public void addArgument(Object receiver, Object type) {
                assert receiver instanceof NFISignature.SignatureBuilder : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                int state_0 = this.specializationState;
                if ((state_0 & 0b11) != 0 /* is-active doCached || doGeneric */  && type instanceof NFIType) {
                    NFIType type_ = (NFIType) type;
                    if ((state_0 & 0b1) != 0 /* is-active doCached(NFISignature$SignatureBuilder, NFIType, ArgsCachedState, TypeCachedState, ArgsCachedState, NFIBackendSignatureBuilderLibrary) */) {
                        AddArgumentCachedData s0_ = this.addArgumentCache;
                        while (s0_ != null) {
                            // Both keys are matched by reference identity, so equal but distinct
                            // state objects count as a miss.
                            if (builder_.argsState == s0_.prevArgsState)
                            {
                                if (type_.cachedState == s0_.argState)
                                {
                                    NFIBackendSignatureBuilderLibrary backendLibrary__ = this.backendLibrary;
                                    // The new argument state was worked out once when the entry
                                    // was inserted, so a hit does no addArg work.
                                    AddArgument.doCached(builder_, type_, s0_.prevArgsState, s0_.argState, s0_.newArgsState, backendLibrary__);
                                    return;
                                }
                            }
                            s0_ = s0_.next;
                        }
                    }
                    if ((state_0 & 0b10) != 0 /* is-active doGeneric(NFISignature$SignatureBuilder, NFIType, NFIBackendSignatureBuilderLibrary) */) {
                        NFIBackendSignatureBuilderLibrary genericBackendLibrary__ = this.backendLibrary;
                        AddArgument.doGeneric(builder_, type_, genericBackendLibrary__);
                        return;
                    }
                }
                // Leaving compiled code here is required because the slow path may change the
                // state bits or cache the compiled code was built for.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                addArgumentAndSpecialize(builder_, type);
            }

            /**
             * Slow path, run under the node lock: it reuses a matching entry, inserts a new one if
             * fewer than three exist, or else moves addArgument to doGeneric for good.
             */
            private void addArgumentAndSpecialize(NFISignature.SignatureBuilder builderValue, Object typeValue) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state_0 = this.specializationState;
                    int exclude = this.excludedSpecializations;
                    // A non-NFIType argument fits neither handler, so this throws while the lock
                    // is still held; the finally block releases it.
                    if (!(typeValue instanceof NFIType)) {
                        throw new UnsupportedSpecializationException(this, new Node[] {null, null}, builderValue, typeValue);
                    }
                    NFIType type__ = (NFIType) typeValue;
                    NFIBackendSignatureBuilderLibrary backendLibrary__ = null;
                    // Skipped once doCached has been excluded, so later calls go straight to the
                    // generic transition.
                    if ((exclude & 0b01) == 0  /* is-not-excluded */) { // init-cache
                        int cachedLength_ = 0;
                        AddArgumentCachedData s1_ = this.addArgumentCache;
                        if ((state_0 & 0b1) != 0 /* is-active doCached(NFISignature$SignatureBuilder, NFIType, ArgsCachedState, TypeCachedState, ArgsCachedState, NFIBackendSignatureBuilderLibrary) */) {
                            while (s1_ != null) {
                                if (builderValue.argsState == s1_.prevArgsState)
                                {
                                    if (type__.cachedState == s1_.argState)
                                    {
                                        backendLibrary__ = this.backendLibrary;
                                        break;
                                    }
                                }
                                s1_ = s1_.next;
                                // Counts only the entries passed without a match; a full list of
                                // three with no match leaves this at 3.
                                cachedLength_++;
                            }
                        }
                        if (s1_ == null) {
                            // No specialization for the given values.
                            if (cachedLength_ < 3) {
                                s1_ = insert(new AddArgumentCachedData(this.addArgumentCache));
                                s1_.prevArgsState = builderValue.argsState;
                                s1_.argState = type__.cachedState;
                                // Precomputes the successor state from the previous state and the
                                // type's state, so doCached gets it ready-made on each hit.
                                s1_.newArgsState = s1_.prevArgsState.addArg(s1_.argState);
                                backendLibrary__ = this.backendLibrary;
                                // The fence makes the entry's fields visible before the new head
                                // is published, since the fast path reads the list without the
                                // lock.
                                VarHandle.storeStoreFence();
                                this.addArgumentCache = s1_;
                                this.specializationState = state_0 |= 0b1 /* add-active doCached(NFISignature$SignatureBuilder, NFIType, ArgsCachedState, TypeCachedState, ArgsCachedState, NFIBackendSignatureBuilderLibrary) */;
                            }
                        }
                        // The lock is released before the handler runs, so the handler's work
                        // never holds the node lock.
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            AddArgument.doCached(builderValue, type__, s1_.prevArgsState, s1_.argState, s1_.newArgsState, backendLibrary__);
                            return;
                        }
                    }
                    // Generic transition: doCached is excluded, its list dropped and its bit
                    // cleared in the same step as the doGeneric bit is set.
                    NFIBackendSignatureBuilderLibrary genericBackendLibrary__ = null;
                    genericBackendLibrary__ = this.backendLibrary;
                    this.excludedSpecializations = exclude |= 0b01 /* add-excluded doCached(NFISignature$SignatureBuilder, NFIType, ArgsCachedState, TypeCachedState, ArgsCachedState, NFIBackendSignatureBuilderLibrary) */;
                    // Dropping the list lets it be freed and keeps the fast path from walking
                    // stale entries.
                    this.addArgumentCache = null;
                    state_0 = state_0 & 0xfffffffe /* remove-active doCached(NFISignature$SignatureBuilder, NFIType, ArgsCachedState, TypeCachedState, ArgsCachedState, NFIBackendSignatureBuilderLibrary) */;
                    this.specializationState = state_0 |= 0b10 /* add-active doGeneric(NFISignature$SignatureBuilder, NFIType, NFIBackendSignatureBuilderLibrary) */;
                    lock.unlock();
                    hasLock = false;
                    AddArgument.doGeneric(builderValue, type__, genericBackendLibrary__);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Looks only at the two addArgument bits; the setReturnType and build bits do not
             * affect the result.
             */
            public NodeCost getCost() {
                int state_0 = this.specializationState;
                if ((state_0 & 0b11) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                // x & (x - 1) is zero only when at most one bit is set: 0b01 gives 0b01 & 0b00 =
                // 0, while 0b11 gives 0b11 & 0b10 = 0b10, which is not zero.
                if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
                    AddArgumentCachedData s0_ = this.addArgumentCache;
                    // A single active handler with at most one cache entry counts as monomorphic;
                    // two or more entries make it polymorphic.
                    if (s0_ == null || s0_.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Has one handler, doSet, and no cache; once its bit is set, any NFIType type goes
             * straight to it.
             */
            public void setReturnType(Object receiver, Object type) {
                assert receiver instanceof NFISignature.SignatureBuilder : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                int state_0 = this.specializationState;
                if ((state_0 & 0b100) != 0 /* is-active doSet(NFISignature$SignatureBuilder, NFIType, NFIBackendSignatureBuilderLibrary) */  && type instanceof NFIType) {
                    NFIType type_ = (NFIType) type;
                    NFIBackendSignatureBuilderLibrary backendLibrary__ = this.backendLibrary;
                    SetReturnType.doSet(builder_, type_, backendLibrary__);
                    return;
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                setReturnTypeAndSpecialize(builder_, type);
            }

            /**
             * The only possible failure is a type that is not an NFIType; otherwise it sets the
             * doSet bit and calls the handler outside the lock.
             */
            private void setReturnTypeAndSpecialize(NFISignature.SignatureBuilder builderValue, Object typeValue) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state_0 = this.specializationState;
                    if (!(typeValue instanceof NFIType)) {
                        throw new UnsupportedSpecializationException(this, new Node[] {null, null}, builderValue, typeValue);
                    }
                    NFIType type__ = (NFIType) typeValue;
                    NFIBackendSignatureBuilderLibrary backendLibrary__ = this.backendLibrary;
                    this.specializationState = state_0 |= 0b100 /* add-active doSet(NFISignature$SignatureBuilder, NFIType, NFIBackendSignatureBuilderLibrary) */;
                    lock.unlock();
                    hasLock = false;
                    SetReturnType.doSet(builderValue, type__, backendLibrary__);
                    return;
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @ExplodeLoop
            public Object build(Object receiver) {
                assert receiver instanceof NFISignature.SignatureBuilder : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                int state_0 = this.specializationState;
                if ((state_0 & 0b11000) != 0 /* is-active doCached || doGeneric */) {
                    if ((state_0 & 0b1000) != 0 /* is-active doCached(NFISignature$SignatureBuilder, SignatureCachedState, NFIBackendSignatureBuilderLibrary) */) {
                        BuildCachedData s0_ = this.buildCache;
                        while (s0_ != null) {
                            // An entry matches only when both the argument state and the return
                            // type state are the same objects the entry holds.
                            if (builder_.argsState == s0_.cachedState.args && builder_.retTypeState == s0_.cachedState.retType)
                            {
                                NFIBackendSignatureBuilderLibrary backendLibrary__ = this.backendLibrary;
                                return Build.doCached(builder_, s0_.cachedState, backendLibrary__);
                            }
                            s0_ = s0_.next;
                        }
                    }
                    if ((state_0 & 0b10000) != 0 /* is-active doGeneric(NFISignature$SignatureBuilder, NFIBackendSignatureBuilderLibrary) */) {
                        NFIBackendSignatureBuilderLibrary genericBackendLibrary__ = this.backendLibrary;
                        return Build.doGeneric(builder_, genericBackendLibrary__);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return buildAndSpecialize(builder_);
            }

            /**
             * Slow path for build, guarded by the node lock; it follows the same three-entry limit
             * and permanent switch to generic as addArgument.
             */
            private NFISignature buildAndSpecialize(NFISignature.SignatureBuilder builderValue) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    int state_0 = this.specializationState;
                    int exclude = this.excludedSpecializations;
                    NFIBackendSignatureBuilderLibrary backendLibrary__ = null;
                    if ((exclude & 0b10) == 0  /* is-not-excluded */) { // init-cache
                        int cachedLength_ = 0;
                        BuildCachedData s1_ = this.buildCache;
                        if ((state_0 & 0b1000) != 0 /* is-active doCached(NFISignature$SignatureBuilder, SignatureCachedState, NFIBackendSignatureBuilderLibrary) */) {
                            while (s1_ != null) {
                                if (builderValue.argsState == s1_.cachedState.args)
                                {
                                    if (builderValue.retTypeState == s1_.cachedState.retType)
                                    {
                                        backendLibrary__ = this.backendLibrary;
                                        break;
                                    }
                                }
                                s1_ = s1_.next;
                                cachedLength_++;
                            }
                        }
                        if (s1_ == null) {
                            // No specialization for the given values.
                            SignatureCachedState cachedState = SignatureCachedState.create(builderValue);
                            // The new entry is stored only if the created state refers to the
                            // builder's exact argument and return type objects; otherwise control
                            // falls through and build switches to doGeneric, just as it does when
                            // the cache is full.
                            if (builderValue.argsState == cachedState.args && builderValue.retTypeState == cachedState.retType) {
                                if (cachedLength_ < 3) {
                                    s1_ = insert(new BuildCachedData(this.buildCache));
                                    s1_.cachedState = cachedState;
                                    backendLibrary__ = this.backendLibrary;
                                    VarHandle.storeStoreFence();
                                    this.buildCache = s1_;
                                    this.specializationState = state_0 |= 0b1000 /* add-active doCached(NFISignature$SignatureBuilder, SignatureCachedState, NFIBackendSignatureBuilderLibrary) */;
                                }
                            }
                        }
                        if (s1_ != null) {
                            lock.unlock();
                            hasLock = false;
                            return Build.doCached(builderValue, s1_.cachedState, backendLibrary__);
                        }
                    }
                    // Sets exclusion bit 0b10, which is separate from addArgument's bit 0b01, so
                    // build and addArgument go generic independently.
                    NFIBackendSignatureBuilderLibrary genericBackendLibrary__ = null;
                    genericBackendLibrary__ = this.backendLibrary;
                    this.excludedSpecializations = exclude |= 0b10 /* add-excluded doCached(NFISignature$SignatureBuilder, SignatureCachedState, NFIBackendSignatureBuilderLibrary) */;
                    this.buildCache = null;
                    state_0 = state_0 & 0xfffffff7 /* remove-active doCached(NFISignature$SignatureBuilder, SignatureCachedState, NFIBackendSignatureBuilderLibrary) */;
                    this.specializationState = state_0 |= 0b10000 /* add-active doGeneric(NFISignature$SignatureBuilder, NFIBackendSignatureBuilderLibrary) */;
                    lock.unlock();
                    hasLock = false;
                    return Build.doGeneric(builderValue, genericBackendLibrary__);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            /**
             * Has no specialization state; it always passes the cached backend library to the
             * builder's own makeVarargs.
             */
            public void makeVarargs(Object receiver) {
                assert receiver instanceof NFISignature.SignatureBuilder : "Invalid library usage. Library does not accept given receiver.";
                assert getRootNode() != null : "Invalid library usage. Cached library must be adopted by a RootNode before it is executed.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                NFIBackendSignatureBuilderLibrary backendLibrary__ = this.backendLibrary;
                builder_.makeVarargs(backendLibrary__);
            }

            /**
             * One addArgument cache entry, linked through next; its fields are compilation-final,
             * so compiled code treats them as constants.
             */
            @GeneratedBy(NFISignature.SignatureBuilder.class)
            private static final class AddArgumentCachedData extends Node {

                @Child AddArgumentCachedData next;
                @CompilationFinal ArgsCachedState prevArgsState;
                @CompilationFinal TypeCachedState argState;
                @CompilationFinal ArgsCachedState newArgsState;

                /**
                 * Each new entry takes the current head as its next, so new entries go at the
                 * front of the list.
                 */
                AddArgumentCachedData(AddArgumentCachedData next) {
                    this.next = next;
                }

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

            }
            /**
             * One build cache entry, holding the signature state that is used both as the match
             * key and as the doCached argument.
             */
            @GeneratedBy(NFISignature.SignatureBuilder.class)
            private static final class BuildCachedData extends Node {

                @Child BuildCachedData next;
                @CompilationFinal SignatureCachedState cachedState;

                BuildCachedData(BuildCachedData next) {
                    this.next = next;
                }

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }

            }
        }
        /**
         * Unspecialized implementation that cannot be adopted; every message uses the generic
         * handler, and the backend library is looked up on each call.
         */
        @GeneratedBy(NFISignature.SignatureBuilder.class)
        @DenyReplace
        private static final class Uncached extends NFIBackendSignatureBuilderLibrary {

            protected Uncached() {
            }

            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof NFISignature.SignatureBuilder) || DYNAMIC_DISPATCH_LIBRARY_FACTORY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof NFISignature.SignatureBuilder)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reported as megamorphic because it handles every accepted receiver with the generic
             * handlers.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @TruffleBoundary
            public void addArgument(Object receiver, Object type) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                if (type instanceof NFIType) {
                    NFIType type_ = (NFIType) type;
                    // The backend library is resolved for this builder's backendBuilder on every
                    // call, because no child keeps one.
                    NFIBackendSignatureBuilderLibrary genericBackendLibrary__ = NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(builder_.backendBuilder);
                    AddArgument.doGeneric(builder_, type_, genericBackendLibrary__);
                    return;
                } else {
                    throw new UnsupportedSpecializationException(this, new Node[] {null, null}, builder_, type);
                }
            }

            @TruffleBoundary
            public void setReturnType(Object receiver, Object type) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                if (type instanceof NFIType) {
                    NFIType type_ = (NFIType) type;
                    NFIBackendSignatureBuilderLibrary backendLibrary__ = NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(builder_.backendBuilder);
                    SetReturnType.doSet(builder_, type_, backendLibrary__);
                    return;
                } else {
                    throw new UnsupportedSpecializationException(this, new Node[] {null, null}, builder_, type);
                }
            }

            @TruffleBoundary
            public Object build(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                NFIBackendSignatureBuilderLibrary backendLibrary__ = NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(builder_.backendBuilder);
                return Build.doGeneric(builder_, backendLibrary__);
            }

            @TruffleBoundary
            public void makeVarargs(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NFISignature.SignatureBuilder builder_ = (NFISignature.SignatureBuilder) receiver;
                NFIBackendSignatureBuilderLibrary backendLibrary__ = NFI_BACKEND_SIGNATURE_BUILDER_LIBRARY_FACTORY.getUncached(builder_.backendBuilder);
                builder_.makeVarargs(backendLibrary__);
            }

        }
    }
}
