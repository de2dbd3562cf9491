package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(SimpleTypeCachedState.class)
final class SimpleTypeCachedStateFactory {

    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
    static final class FromFP80Factory implements NodeFactory<SimpleTypeCachedState.FromFP80> {

        private static final FromFP80Factory FROM_F_P80_FACTORY_INSTANCE = new FromFP80Factory();

        private FromFP80Factory() {
        }

        @Override
        public Class<SimpleTypeCachedState.FromFP80> getNodeClass() {
            return SimpleTypeCachedState.FromFP80.class;
        }

        @Override
        public List<Class<? extends Node>> getExecutionSignature() {
            return Arrays.asList(Node.class, Node.class);
        }

        @Override
        public List<List<Class<?>>> getNodeSignatures() {
            return Arrays.asList(Arrays.asList());
        }

        @Override
        public SimpleTypeCachedState.FromFP80 createNode(Object... arguments) {
            // Only the zero-argument signature is supported. Any other arguments are rejected.
            if (arguments.length == 0) {
                return create();
            }
            throw new IllegalArgumentException("Invalid create signature.");
        }

        @Override
        public SimpleTypeCachedState.FromFP80 getUncachedInstance() {
            return FromFP80NodeGen.UNCACHED;
        }

        static NodeFactory<SimpleTypeCachedState.FromFP80> getInstance() {
            return FROM_F_P80_FACTORY_INSTANCE;
        }

        public static SimpleTypeCachedState.FromFP80 create() {
            return new FromFP80NodeGen();
        }

        public static SimpleTypeCachedState.FromFP80 getUncached() {
            return FromFP80NodeGen.UNCACHED;
        }

        @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
        static final class FromFP80NodeGen extends SimpleTypeCachedState.FromFP80 implements GenerateAOT.Provider {

            private static final Uncached UNCACHED = new Uncached();

            // bit 0: prepared for AOT; bit 1: cached doBuffer; bit 2: uncached doBuffer; bit 3: doOther
            @CompilerDirectives.CompilationFinal private volatile int state_0_;
            // bit 0: cached doBuffer is replaced by the uncached one
            @CompilerDirectives.CompilationFinal private volatile int exclude_;

            @Node.Child private InteropLibrary buffer0_interop_;

            private FromFP80NodeGen() {
            }

            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                int state_0 = state_0_;
                // In the interpreter, a node prepared for AOT always re-specializes, so resetAOT_
                // discards the AOT state on its first real execution.
                if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                    return executeAndSpecialize(type, value);
                }
                // When no specialization bit is set, or none matches, execution falls through to
                // invalidate and specialize.
                if ((state_0 & 0b1110) != 0) {
                    // accepts must hold before the cached library is used on this value. Buffers
                    // that are also numbers fall through to the other cases.
                    if ((state_0 & 0b10) != 0 && buffer0_interop_.accepts(value)
                            && buffer0_interop_.hasBufferElements(value) && !buffer0_interop_.isNumber(value)) {
                        return doBuffer(type, value, buffer0_interop_);
                    }
                    if ((state_0 & 0b100) != 0) {
                        // The encapsulating node is set to this node so the uncached library calls
                        // get this node as their location. The previous node is always restored in
                        // finally.
                        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
                        Node prev = encapsulating.set(this);
                        try {
                            InteropLibrary buffer__uncached = INTEROP_LIBRARY_.getUncached();
                            if (buffer__uncached.hasBufferElements(value) && !buffer__uncached.isNumber(value)) {
                                // Calls that use the uncached library stay behind a
                                // TruffleBoundary so they are not partially evaluated.
                                return buffer1Boundary(state_0, type, value);
                            }
                        } finally {
                            encapsulating.set(prev);
                        }
                    }
                    // fallbackGuard_ rejects non-number buffers while the uncached doBuffer is
                    // inactive. Such values go to executeAndSpecialize to enable a buffer
                    // specialization instead of reaching doOther.
                    if ((state_0 & 0b1000) != 0 && fallbackGuard_(state_0, type, value)) {
                        return doOther(type, value);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(type, value);
            }

            @CompilerDirectives.TruffleBoundary
            private Object buffer1Boundary(int state_0, NFIType type, Object value) throws UnsupportedTypeException {
                InteropLibrary buffer = INTEROP_LIBRARY_.getUncached();
                return doBuffer(type, value, buffer);
            }

            private Object executeAndSpecialize(NFIType type, Object value) {
                Lock lock = getLock();
                boolean hasLock = true;
                lock.lock();
                try {
                    // The AOT state is reset under the lock so that concurrent specializations do
                    // not both reset it.
                    if ((state_0_ & 0b1) != 0) {
                        resetAOT_();
                    }
                    int state_0 = state_0_;
                    int exclude = exclude_;
                    // While exclude_ is zero, the cached doBuffer may still be reused or created.
                    if (exclude == 0) {
                        boolean duplicateFound0 = false;
                        if ((state_0 & 0b10) != 0 && buffer0_interop_.accepts(value)
                                && buffer0_interop_.hasBufferElements(value)
                                && !buffer0_interop_.isNumber(value)) {
                            duplicateFound0 = true;
                        }
                        if (!duplicateFound0) {
                            // At most one cached library exists. If one is already set for another
                            // receiver, the (state_0 & 0b10) == 0 check fails and the uncached
                            // path takes over.
                            InteropLibrary buffer__cache0 = super.insert(INTEROP_LIBRARY_.create(value));
                            if (buffer__cache0.hasBufferElements(value) && !buffer__cache0.isNumber(value)
                                    && (state_0 & 0b10) == 0) {
                                this.buffer0_interop_ = super.insert(buffer__cache0);
                                this.state_0_ = state_0 = state_0 | 0b10;
                                duplicateFound0 = true;
                            }
                        }
                        if (duplicateFound0) {
                            // The lock is released before running the specialization body. hasLock
                            // = false keeps the finally block from unlocking a second time.
                            lock.unlock();
                            hasLock = false;
                            return doBuffer(type, value, buffer0_interop_);
                        }
                    }
                    InteropLibrary buffer__uncached = null;
                    EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
                    Node prev = encapsulating.set(this);
                    try {
                        buffer__uncached = INTEROP_LIBRARY_.getUncached();
                        if (buffer__uncached.hasBufferElements(value) && !buffer__uncached.isNumber(value)) {
                            // Setting the exclude bit keeps the cached doBuffer from ever being
                            // re-enabled. Clearing its state bit routes all buffers through the
                            // uncached library.
                            this.exclude_ = exclude = exclude | 0b1;
                            state_0 = state_0 & ~0b10;
                            this.state_0_ = state_0 = state_0 | 0b100;
                            lock.unlock();
                            hasLock = false;
                            return doBuffer(type, value, buffer__uncached);
                        }
                    } finally {
                        encapsulating.set(prev);
                    }
                    this.state_0_ = state_0 = state_0 | 0b1000;
                    lock.unlock();
                    hasLock = false;
                    return doOther(type, value);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }
                }
            }

            @Override
            public NodeCost getCost() {
                int state_0 = state_0_;
                if ((state_0 & 0b1110) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                // x & (x - 1) clears the lowest set bit, so zero means exactly one specialization
                // is active. For example, 0b1000 & 0b0111 = 0 is monomorphic, while 0b0110 &
                // 0b0101 = 0b0100 is polymorphic.
                if ((state_0 & 0b1110 & ((state_0 & 0b1110) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
                // Adoptable nodes must be prepared while holding the AST lock.
                assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
                int state_0 = state_0_;
                if ((state_0 & 0b1) != 0) {
                    return;
                }
                // 0b1001 marks the node as AOT-prepared and enables only doOther.
                this.state_0_ = state_0 = state_0 | 0b1001;
            }

            /**
             * Resets all specializations of a node prepared for AOT. May only be invoked with the
             * node lock held.
             */
            private void resetAOT_() {
                int state_0 = state_0_;
                if ((state_0 & 0b1) == 0) {
                    return;
                }
                // Clearing both fields returns the node to the uninitialized state. Later calls
                // then re-specialize from scratch.
                this.state_0_ = 0;
                this.exclude_ = 0;
            }

            private static boolean fallbackGuard_(int state_0, NFIType type, Object value) {
                if ((state_0 & 0b100) == 0 && INTEROP_LIBRARY_.getUncached().hasBufferElements(value)
                        && !INTEROP_LIBRARY_.getUncached().isNumber(value)) {
                    return false;
                }
                return true;
            }

            @GeneratedBy(SimpleTypeCachedState.FromFP80.class)
            @DenyReplace
            private static final class Uncached extends SimpleTypeCachedState.FromFP80 {

                @Override
                @CompilerDirectives.TruffleBoundary
                Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                    // The uncached node asks for a library specialized to the value's own receiver
                    // on every call.
                    if (INTEROP_LIBRARY_.getUncached(value).hasBufferElements(value) && !INTEROP_LIBRARY_.getUncached(value).isNumber(value)) {
                        return doBuffer(type, value, INTEROP_LIBRARY_.getUncached(value));
                    }
                    return doOther(type, value);
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.MEGAMORPHIC;
                }

                @Override
                public boolean isAdoptable() {
                    // This node is a shared singleton, so it must never be adopted into a tree.
                    return false;
                }
            }
        }
    }
}
