/*
 * Converts one value according to an NFIType in a fixed direction: ConvertToNativeNode for values
 * passed to native, ConvertFromNativeNode for values returned from native. Both dispatch on the
 * type's TypeCachedState, caching up to three states by identity with a converter each, and after
 * that permanently fall back to the state's shared uncached converter.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.nfi.NFIType.TypeCachedState;

/**
 * Converts one value of an NFIType, to native (arguments) or from native (results).
 */
abstract class ConvertTypeNode extends Node {

    /**
     * May throw UnsupportedTypeException when the value cannot be converted to the type.
     */
    abstract Object execute(NFIType type, Object value) throws UnsupportedTypeException;

    /**
     * Any type: dispatches on the type's cached state to its to-native converter.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ConvertToNativeNode extends ConvertTypeNode {

        /**
         * States are matched by identity, so distinct NFITypes that share a cached state share one
         * converter.
         */
        @Specialization(guards = "type.cachedState == cachedState", limit = "3")
        static Object doCached(NFIType type, Object value, @Cached("type.cachedState") TypeCachedState cachedState,
                        @Cached("cachedState.createToNative()") ConvertTypeNode convert) throws UnsupportedTypeException {
            return convert.execute(type, value);
        }

        /**
         * Once a fourth state appears, all cached converters are dropped and every later call goes
         * through the uncached converter.
         */
        @Specialization(replaces = "doCached")
        static Object doGeneric(NFIType type, Object value) throws UnsupportedTypeException {
            return type.cachedState.getUncachedToNative().execute(type, value);
        }
    }

    /**
     * Any type: dispatches on the type's cached state to its from-native converter.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ConvertFromNativeNode extends ConvertTypeNode {

        @Specialization(guards = "type.cachedState == cachedState", limit = "3")
        static Object doCached(NFIType type, Object value, @Cached("type.cachedState") TypeCachedState cachedState,
                        @Cached("cachedState.createFromNative()") ConvertTypeNode convert) throws UnsupportedTypeException {
            return convert.execute(type, value);
        }

        @Specialization(replaces = "doCached")
        static Object doGeneric(NFIType type, Object value) throws UnsupportedTypeException {
            return type.cachedState.getUncachedFromNative().execute(type, value);
        }
    }
}
