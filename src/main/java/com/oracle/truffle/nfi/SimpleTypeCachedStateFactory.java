package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.SimpleTypeCachedState.Injected;
import com.oracle.truffle.nfi.SimpleTypeCachedState.NopConvert;
import com.oracle.truffle.nfi.SimpleTypeCachedState.Nothing;
import com.oracle.truffle.nfi.api.SerializableLibrary;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Node factories for the conversion nodes declared in SimpleTypeCachedState. Each factory gives a
 * fresh cached node for use in ASTs and a shared uncached singleton for callers without a tree.
 */
@GeneratedBy(SimpleTypeCachedState.class)
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<BackendNativePointerLibrary> BACKEND_NATIVE_POINTER_LIBRARY_ = LibraryFactory.resolve(BackendNativePointerLibrary.class);
    private static final LibraryFactory<SerializableLibrary> SERIALIZABLE_LIBRARY_ = LibraryFactory.resolve(SerializableLibrary.class);

    public static List<NodeFactory<? extends ConvertTypeNode>> getFactories() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove factories.
        // Callers see them in the order listed here.
        return Arrays.asList(NopConvertFactory.getInstance(), NothingFactory.getInstance(), InjectedFactory.getInstance(), NullableToNativeFactory.getInstance(), PointerFromNativeFactory.getInstance(), ToInt8Factory.getInstance(), ToInt16Factory.getInstance(), ToInt32Factory.getInstance(), ToInt64Factory.getInstance(), ToFloatFactory.getInstance(), ToDoubleFactory.getInstance(), ToFP80Factory.getInstance(), FromFP80Factory.getInstance());
    }

    @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
    static final class NopConvertFactory implements NodeFactory<NopConvert> {

        /**
         * The factory holds no state, so one shared instance is enough. The private constructor
         * keeps it the only one.
         */
        private static final NopConvertFactory NOP_CONVERT_FACTORY_INSTANCE = new NopConvertFactory();

        private NopConvertFactory() {
        }

        @Override
        public NopConvert createNode(java.lang.Object... arguments) {
            // Only the single empty signature from getNodeSignatures is accepted. Any other
            // argument count, including one null argument, throws IllegalArgumentException.
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public NopConvert getUncachedInstance() {
            return NopConvertNodeGen.UNCACHED;
        }

        public Class<NopConvert> getNodeClass() {
            return NopConvert.class;
        }

        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            // Two entries, matching the two parameters of execute.
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            // There is exactly one creation signature, and it is empty, because these nodes take
            // no constructor arguments.
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<NopConvert> getInstance() {
            return NOP_CONVERT_FACTORY_INSTANCE;
        }

        @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
        static final class NopConvertNodeGen extends NopConvert implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            private NopConvertNodeGen() {
            }

            /**
             * There are no specializations, so the cached node keeps no state and forwards
             * straight to doConvert, just like the uncached one.
             */
            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // Preparing for AOT is only allowed while the AST lock is held, unless the node
                // can never be adopted. The cast assumes getLock returns a ReentrantLock. No state
                // is cached, so this check is all the method does.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            /**
             * One static instance serves every caller outside an AST. It cannot be replaced and
             * reports itself as not adoptable, so it is never inserted as a child and can be
             * shared.
             */
            @GeneratedBy(SimpleTypeCachedState.NopConvert.class)
            @DenyReplace
            private static final class Uncached extends NopConvert {

                /**
                 * The boundary keeps this slow-path call out of partially evaluated code.
                 */
                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
                }

                /**
                 * Reported as megamorphic because this one instance handles every input without
                 * specializing. The cached node reports monomorphic.
                 */
                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    return false;
                }

            }
        }

        /**
         * Each call returns a new cached node that may be adopted into an AST. Use getUncached for
         * the shared instance.
         */
        public static NopConvert create() {
            return new NopConvertNodeGen();
        }

        public static NopConvert getUncached() {
            return NopConvertNodeGen.UNCACHED;
        }
    }

    @GeneratedBy(SimpleTypeCachedState.Nothing.class)
    static final class NothingFactory implements NodeFactory<Nothing> {

        private static final NothingFactory NOTHING_FACTORY_INSTANCE = new NothingFactory();

        private NothingFactory() {
        }

        @Override
        public Nothing createNode(java.lang.Object... arguments) {
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public Nothing getUncachedInstance() {
            return NothingNodeGen.UNCACHED;
        }

        public Class<Nothing> getNodeClass() {
            return Nothing.class;
        }

        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<Nothing> getInstance() {
            return NOTHING_FACTORY_INSTANCE;
        }

        @GeneratedBy(SimpleTypeCachedState.Nothing.class)
        static final class NothingNodeGen extends Nothing implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            private NothingNodeGen() {
            }

            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // The lock rule is the same as for NopConvertNodeGen. There is no cached state to
                // prepare.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            @GeneratedBy(SimpleTypeCachedState.Nothing.class)
            @DenyReplace
            private static final class Uncached extends Nothing {

                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    return false;
                }

            }
        }

        public static Nothing create() {
            return new NothingNodeGen();
        }

        public static Nothing getUncached() {
            return NothingNodeGen.UNCACHED;
        }
    }

    @GeneratedBy(SimpleTypeCachedState.Injected.class)
    static final class InjectedFactory implements NodeFactory<Injected> {

        private static final InjectedFactory INJECTED_FACTORY_INSTANCE = new InjectedFactory();

        private InjectedFactory() {
        }

        @Override
        public Injected createNode(java.lang.Object... arguments) {
            if (arguments.length == 0) {
                return create();
            } else {
                throw new IllegalArgumentException("Invalid create signature.");
            }
        }

        @Override
        public Injected getUncachedInstance() {
            return InjectedNodeGen.UNCACHED;
        }

        public Class<Injected> getNodeClass() {
            return Injected.class;
        }

        @Override
        public List<java.lang.Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<java.util.List<java.lang.Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        static NodeFactory<Injected> getInstance() {
            return INJECTED_FACTORY_INSTANCE;
        }

        @GeneratedBy(SimpleTypeCachedState.Injected.class)
        static final class InjectedNodeGen extends Injected implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            private InjectedNodeGen() {
            }

            @Override
            Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                return doConvert(arg0Value, arg1Value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // The lock rule is the same as for NopConvertNodeGen. There is no cached state to
                // prepare.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            }

            @GeneratedBy(SimpleTypeCachedState.Injected.class)
            @DenyReplace
            private static final class Uncached extends Injected {

                @Override
                @TruffleBoundary
                Object execute(NFIType arg0Value, Object arg1Value) throws UnsupportedTypeException {
                    return doConvert(arg0Value, arg1Value);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    return false;
                }

            }
        }

        public static Injected create() {
            return new InjectedNodeGen();
        }

        public static Injected getUncached() {
            return InjectedNodeGen.UNCACHED;
        }
    }
}
