/*
 * Runs the specializations of ConvertToNativeNode and ConvertFromNativeNode by hand. execute reads
 * the state bits once, searches the cache list for the type's cached state, else uses doGeneric,
 * else leaves compiled code, calls specialize under the node lock and runs again. specialize
 * either prepends an entry or, at the limit of three, empties the list and moves to doGeneric, so
 * the repeated execute always finds a match or the generic path. Each class also has a shared
 * uncached singleton that runs doGeneric behind a boundary.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.NFIType.TypeCachedState;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.Lock;

/**
 * Written by hand in the shape of the generated factories. State bits of both nodes: bit 0
 * doCached (at most three cached states, newest first), bit 1 doGeneric, which replaces doCached
 * for good.
 */
@GeneratedBy(ConvertTypeNode.class)
final class ConvertTypeNodeFactory {

    private ConvertTypeNodeFactory() {
    }

    @GeneratedBy(ConvertTypeNode.ConvertToNativeNode.class)
    static final class ConvertToNativeNodeGen extends ConvertTypeNode.ConvertToNativeNode implements GenerateAOT.Provider {

        /**
         * One shared instance answers every getUncached call.
         */
        private static final Uncached UNCACHED = new Uncached();

        /**
         * Bit 0 doCached, bit 1 doGeneric; volatile so threads that read it without the lock see
         * updates from specialize.
         */
        @CompilationFinal private volatile int state_0_;
        /**
         * Head of the singly linked cache list, newest entry first.
         */
        @Child private CachedData cached_cache;

        private ConvertToNativeNodeGen() {
        }

        @ExplodeLoop
        @Override
        Object execute(NFIType type, Object value) throws UnsupportedTypeException {
            // Read once so both checks in this call see the same bits.
            int state_0 = state_0_;
            if ((state_0 & 0b1) != 0 /* is-active doCached */) {
                for (CachedData s0_ = cached_cache; s0_ != null; s0_ = s0_.next_) {
                    // Compared by identity, matching the guard of doCached.
                    if (type.cachedState == s0_.cachedState_) {
                        return doCached(type, value, s0_.cachedState_, s0_.convert_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doGeneric */) {
                return doGeneric(type, value);
            }
            // The node is about to change shape, so any compiled code built on the current state
            // is thrown away first.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(type);
            // After specialize, either an entry for this state exists with bit 0 set or bit 1 is
            // set, so this call does not reach specialize again.
            return execute(type, value);
        }

        /**
         * Adds a cache entry for type.cachedState, or switches to doGeneric once three are held.
         */
        private void specialize(NFIType type) {
            Lock lock = getLock();
            lock.lock();
            try {
                // Searched again under the lock, since another thread may have added this state
                // after execute missed it.
                int count0_ = 0;
                for (CachedData s0_ = cached_cache; s0_ != null; s0_ = s0_.next_) {
                    if (type.cachedState == s0_.cachedState_) {
                        return;
                    }
                    count0_++;
                }
                // Once doGeneric is active, no entries are ever added again; three entries is the
                // same limit the doCached guard declares.
                if ((state_0_ & 0b10) == 0 && count0_ < 3) {
                    // The new entry links to the current head, so the list stays newest first, and
                    // insert adopts it as a child of this node.
                    CachedData s0_ = super.insert(new CachedData(cached_cache));
                    s0_.cachedState_ = type.cachedState;
                    s0_.convert_ = s0_.insertAccessor(type.cachedState.createToNative());
                    // The entry's fields must be visible before it becomes reachable from
                    // cached_cache, since readers in execute do not take the lock.
                    VarHandle.storeStoreFence();
                    cached_cache = s0_;
                    state_0_ = state_0_ | 0b1 /* add-active doCached */;
                } else {
                    // The state becomes exactly 0b10, clearing bit 0, so execute skips the emptied
                    // list.
                    cached_cache = null;
                    state_0_ = 0b10 /* remove-active doCached, add-active doGeneric */;
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            // With bit 1 set, execute never reaches specialize, so ahead-of-time compiled code
            // needs no runtime node changes.
            state_0_ = state_0_ | 0b10 /* add-active doGeneric */;
        }

        public static ConvertTypeNode.ConvertToNativeNode create() {
            return new ConvertToNativeNodeGen();
        }

        public static ConvertTypeNode.ConvertToNativeNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ConvertTypeNode.ConvertToNativeNode.class)
        @DenyReplace
        private static final class Uncached extends ConvertTypeNode.ConvertToNativeNode {

            /**
             * Keeps the generic dispatch out of compiled code of the caller.
             */
            @TruffleBoundary
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                return doGeneric(type, value);
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    @GeneratedBy(ConvertTypeNode.ConvertFromNativeNode.class)
    static final class ConvertFromNativeNodeGen extends ConvertTypeNode.ConvertFromNativeNode implements GenerateAOT.Provider {

        private static final Uncached UNCACHED = new Uncached();

        @CompilationFinal private volatile int state_0_;
        @Child private CachedData cached_cache;

        private ConvertFromNativeNodeGen() {
        }

        @ExplodeLoop
        @Override
        Object execute(NFIType type, Object value) throws UnsupportedTypeException {
            int state_0 = state_0_;
            if ((state_0 & 0b1) != 0 /* is-active doCached */) {
                for (CachedData s0_ = cached_cache; s0_ != null; s0_ = s0_.next_) {
                    if (type.cachedState == s0_.cachedState_) {
                        return doCached(type, value, s0_.cachedState_, s0_.convert_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doGeneric */) {
                return doGeneric(type, value);
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(type);
            return execute(type, value);
        }

        /**
         * Same steps as ConvertToNativeNodeGen.specialize, except that entries hold from-native
         * converters.
         */
        private void specialize(NFIType type) {
            Lock lock = getLock();
            lock.lock();
            try {
                int count0_ = 0;
                for (CachedData s0_ = cached_cache; s0_ != null; s0_ = s0_.next_) {
                    if (type.cachedState == s0_.cachedState_) {
                        return;
                    }
                    count0_++;
                }
                if ((state_0_ & 0b10) == 0 && count0_ < 3) {
                    CachedData s0_ = super.insert(new CachedData(cached_cache));
                    s0_.cachedState_ = type.cachedState;
                    s0_.convert_ = s0_.insertAccessor(type.cachedState.createFromNative());
                    VarHandle.storeStoreFence();
                    cached_cache = s0_;
                    state_0_ = state_0_ | 0b1 /* add-active doCached */;
                } else {
                    cached_cache = null;
                    state_0_ = 0b10 /* remove-active doCached, add-active doGeneric */;
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            state_0_ = state_0_ | 0b10 /* add-active doGeneric */;
        }

        public static ConvertTypeNode.ConvertFromNativeNode create() {
            return new ConvertFromNativeNodeGen();
        }

        public static ConvertTypeNode.ConvertFromNativeNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ConvertTypeNode.ConvertFromNativeNode.class)
        @DenyReplace
        private static final class Uncached extends ConvertTypeNode.ConvertFromNativeNode {

            @TruffleBoundary
            @Override
            Object execute(NFIType type, Object value) throws UnsupportedTypeException {
                return doGeneric(type, value);
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * One cache entry; as a Node its converter and next entry are adopted children of the tree.
     */
    @GeneratedBy(ConvertTypeNode.class)
    private static final class CachedData extends Node {

        @Child CachedData next_;
        /**
         * Set before the entry is published and not changed afterwards, so compiled code may treat
         * it as a constant.
         */
        @CompilationFinal TypeCachedState cachedState_;
        @Child ConvertTypeNode convert_;

        CachedData(CachedData next_) {
            this.next_ = next_;
        }

        <T extends Node> T insertAccessor(T node) {
            // Node.insert is protected, so this makes it reachable from the factory classes to
            // adopt the converter under this entry.
            return super.insert(node);
        }
    }
}
