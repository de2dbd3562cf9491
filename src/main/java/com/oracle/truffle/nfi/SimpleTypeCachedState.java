/*
 * Assigns each native simple type, the array types and env a shared pair of conversion-node
 * factories, one for values going to native code and one for results coming back, along with the
 * number of managed arguments the type consumes. The static block fills a table indexed by enum
 * ordinal, so get is a constant-time lookup and every request for the same type returns the same
 * state. The to-native integer nodes accept any interop number between the signed minimum and the
 * unsigned maximum of their width, then cast it down to that width. They turn booleans into 1 or 0
 * and reject everything else through fail. The from-native nodes wrap raw pointers and 80-bit
 * buffers and pass other results through.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Fallback;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.NodeFactory;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.FromFP80Factory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.InjectedFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.NopConvertFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.NothingFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.NullableToNativeFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.PointerFromNativeFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToDoubleFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToFP80Factory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToFloatFactory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToInt16Factory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToInt32Factory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToInt64Factory;
import com.oracle.truffle.nfi.SimpleTypeCachedStateFactory.ToInt8Factory;
import com.oracle.truffle.nfi.api.SerializableLibrary;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

/**
 * The conversions of the simple types, the array types and env: one shared instance each.
 */
final class SimpleTypeCachedState extends NFIType.TypeCachedState {

    /**
     * Indexed by NativeSimpleType ordinal and sized to the enum, so every constant has a slot; the
     * static block below fills all of them before any static method of this class can run.
     */
    private static final SimpleTypeCachedState[] SIMPLE = new SimpleTypeCachedState[NativeSimpleType.values().length];
    /**
     * Arrays take one managed argument and pass through unchanged in both directions.
     */
    private static final SimpleTypeCachedState ARRAY = new SimpleTypeCachedState(1, NopConvertFactory.getInstance(), NopConvertFactory.getInstance());
    /**
     * Zero managed arguments: no caller value is consumed for this slot.
     */
    private static final SimpleTypeCachedState ENV = new SimpleTypeCachedState(0, InjectedFactory.getInstance(), InjectedFactory.getInstance());

    static {
        // Runs once at class initialization; every enum constant gets its own state with one
        // managed argument.
        for (NativeSimpleType type : NativeSimpleType.values()) {
            // Signed and unsigned types of one width share a node, because the range that toLong
            // checks admits both readings of the same bits.
            NodeFactory<? extends ConvertTypeNode> toNative = switch (type) {
                case VOID -> NothingFactory.getInstance();
                case UINT8, SINT8 -> ToInt8Factory.getInstance();
                case UINT16, SINT16 -> ToInt16Factory.getInstance();
                case UINT32, SINT32 -> ToInt32Factory.getInstance();
                case UINT64, SINT64 -> ToInt64Factory.getInstance();
                case FLOAT -> ToFloatFactory.getInstance();
                case DOUBLE -> ToDoubleFactory.getInstance();
                case FP80 -> ToFP80Factory.getInstance();
                case NULLABLE -> NullableToNativeFactory.getInstance();
                // Any type not listed, POINTER included, passes to native code unconverted.
                default -> NopConvertFactory.getInstance();
            };
            // Only void, fp80 and pointer results are rewritten; every other type's result is
            // returned exactly as the backend produced it.
            NodeFactory<? extends ConvertTypeNode> fromNative = switch (type) {
                case VOID -> NothingFactory.getInstance();
                case FP80 -> FromFP80Factory.getInstance();
                case POINTER -> PointerFromNativeFactory.getInstance();
                default -> NopConvertFactory.getInstance();
            };
            // Stored by ordinal, so get needs no map or switch.
            SIMPLE[type.ordinal()] = new SimpleTypeCachedState(1, toNative, fromNative);
        }
    }

    /**
     * Private, so the instances in SIMPLE, ARRAY and ENV are the only ones that exist.
     */
    private SimpleTypeCachedState(int managedArgCount, NodeFactory<? extends ConvertTypeNode> toNative, NodeFactory<? extends ConvertTypeNode> fromNative) {
        super(managedArgCount, toNative, fromNative);
    }

    /**
     * Returns the same instance for every call with the same type; a null type throws
     * NullPointerException from ordinal().
     */
    static NFIType.TypeCachedState get(NativeSimpleType type) {
        return SIMPLE[type.ordinal()];
    }

    /**
     * One state shared by all array types.
     */
    static NFIType.TypeCachedState getArray() {
        return ARRAY;
    }

    static NFIType.TypeCachedState getEnv() {
        return ENV;
    }

    /**
     * Builds the exception instead of throwing it, so callers write throw fail(value) and Java
     * sees the path end; the rejected value is the only entry of the exception's value array.
     */
    static UnsupportedTypeException fail(Object value) {
        return UnsupportedTypeException.create(new Object[]{value});
    }

    /**
     * A number that fits in long and lies in [min, max]; the caller narrows it to its width.
     */
    static long toLong(Object value, InteropLibrary interop, BranchProfile exception, long min, long max) throws UnsupportedTypeException {
        // min is the signed minimum of the width and max is the unsigned maximum, so for 8 bits
        // the range is -128 to 255. 200 passes, and the caller's (byte) cast gives -56, which has
        // the same bit pattern. 256 and -129 fail. Values that do not fit in long, such as an
        // integer above Long.MAX_VALUE, fail too.
        try {
            if (interop.fitsInLong(value)) {
                long l = interop.asLong(value);
                if (min <= l && l <= max) {
                    return l;
                }
            }
        } catch (UnsupportedMessageException ex) {
            // not a number after all: fails below
        }
        // Records that the failure branch was reached, so compiled code keeps it; every rejection,
        // including an asLong that throws, ends here.
        exception.enter();
        throw fail(value);
    }

    static double toDouble(Object value, InteropLibrary interop, BranchProfile exception) throws UnsupportedTypeException {
        try {
            // Exact doubles are taken first. A long that no double holds exactly, such as 2^53 +
            // 1, reaches the second branch and is widened with rounding to 9007199254740992.0.
            if (interop.fitsInDouble(value)) {
                return interop.asDouble(value);
            } else if (interop.fitsInLong(value)) {
                return interop.asLong(value);
            }
        } catch (UnsupportedMessageException ex) {
            // fails below
        }
        exception.enter();
        throw fail(value);
    }

    static int toBoolean(Object value, InteropLibrary interop, BranchProfile exception) throws UnsupportedTypeException {
        try {
            // Only interop booleans succeed: true gives 1 and false gives 0; anything asBoolean
            // refuses ends in fail.
            return interop.asBoolean(value) ? 1 : 0;
        } catch (UnsupportedMessageException ex) {
            exception.enter();
            throw fail(value);
        }
    }

    /**
     * Identity conversion, used in both directions for arrays and for every simple type with no
     * special handling.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class NopConvert extends ConvertTypeNode {

        @Specialization
        static Object doConvert(NFIType type, Object value) {
            return value;
        }
    }

    /**
     * void: no value.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class Nothing extends ConvertTypeNode {

        /**
         * The argument is ignored, so a void result is always null, whatever the backend returned.
         */
        @Specialization
        static Object doConvert(NFIType type, Object value) {
            return null;
        }
    }

    /**
     * env: the caller passes nothing, the backend fills the slot.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class Injected extends ConvertTypeNode {

        /**
         * Returns null for any input.
         */
        @Specialization
        static Object doConvert(NFIType type, Object value) {
            return null;
        }
    }

    /**
     * Turns an interop null of any kind into Java null and passes every other value unchanged;
     * limit 3 caches up to three receiver-specific interop libraries per guard.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class NullableToNative extends ConvertTypeNode {

        @Specialization(guards = "interop.isNull(value)", limit = "3")
        static Object doNull(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) {
            return null;
        }

        @Specialization(guards = "!interop.isNull(value)", limit = "3")
        static Object doObject(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) {
            return value;
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class PointerFromNative extends ConvertTypeNode {

        /**
         * Checked first, so a null result stays null and never reaches the backend library in
         * doObject.
         */
        @Specialization(guards = "value == null")
        static Object doNull(NFIType type, Object value) {
            return null;
        }

        /**
         * A raw address such as 4096 becomes NFIPointer(4096).
         */
        @Specialization
        static Object doLong(NFIType type, long value) {
            return new NFIPointer(value);
        }

        /**
         * An object that the backend library reports as a pointer is unwrapped to its address and
         * rewrapped as an NFIPointer. limit 1 keeps a single cached library for this node, and the
         * binary profile records which outcome occurs, for compilation.
         */
        @Specialization(guards = "value != null")
        static Object doObject(NFIType type, Object value, @CachedLibrary(limit = "1") BackendNativePointerLibrary library,
                        @Cached("createBinaryProfile()") ConditionProfile isPointerProfile) {
            try {
                if (isPointerProfile.profile(library.isPointer(value))) {
                    return new NFIPointer(library.asPointer(value));
                }
            } catch (UnsupportedMessageException ex) {
                // not a pointer after all: kept as it is
            }
            // Non-pointer objects, and values whose asPointer threw, are returned as they are.
            return value;
        }
    }

    /**
     * Returns byte: ToInt8NodeGen.executeAndSpecialize is declared with that result type.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ToInt8 extends ConvertTypeNode {

        @Specialization
        static byte doPrimitive(NFIType type, byte value) {
            return value;
        }

        /**
         * A char is unsigned, so 0 to 255 fit: 'A' gives 65, 200 gives -56 after the cast, and 256
         * is rejected.
         */
        @Specialization
        static byte doChar(NFIType type, char value) throws UnsupportedTypeException {
            if (value > 0xFF) {
                throw fail(value);
            }
            return (byte) value;
        }

        /**
         * Replaces doPrimitive once active. If asByte throws despite the guard, rewriteOn removes
         * this specialization and the node specializes again.
         */
        @Specialization(guards = "interop.fitsInByte(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static byte doByte(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asByte(value);
        }

        /**
         * Covers numbers outside the byte range and replaces the two narrower paths. For example,
         * 255 becomes (byte) -1, while 300 fails in toLong.
         */
        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doByte"})
        static byte doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            return (byte) toLong(value, interop, exception, Byte.MIN_VALUE, 0xFF);
        }

        /**
         * true gives 1 and false gives 0.
         */
        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static byte doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            return (byte) toBoolean(value, interop, exception);
        }

        /**
         * Reached for any value that matches none of the guards above, for example a Java String.
         */
        @Fallback
        static byte doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    /**
     * Same scheme as ToInt8 at 16 bits, with boxed Short results. This node has no char
     * specialization.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ToInt16 extends ConvertTypeNode {

        @Specialization
        static Object doPrimitive(NFIType type, short value) {
            return value;
        }

        @Specialization(guards = "interop.fitsInShort(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static Object doShort(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asShort(value);
        }

        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doShort"})
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // Range -32768 to 65535: 65535 becomes (short) -1, and 65536 fails.
            return (short) toLong(value, interop, exception, Short.MIN_VALUE, 0xFFFF);
        }

        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static Object doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // The (short) cast makes the boxed result a Short, like the other paths.
            return (short) toBoolean(value, interop, exception);
        }

        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class ToInt32 extends ConvertTypeNode {

        @Specialization
        static Object doPrimitive(NFIType type, int value) {
            return value;
        }

        @Specialization(guards = "interop.fitsInInt(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static Object doInt(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asInt(value);
        }

        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doInt"})
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // Range Integer.MIN_VALUE to 0xFFFF_FFFF: 3000000000 becomes (int) -1294967296,
            // keeping the same 32 bits.
            return (int) toLong(value, interop, exception, Integer.MIN_VALUE, 0xFFFF_FFFFL);
        }

        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static Object doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // toBoolean already returns int, so the result boxes as an Integer without a cast.
            return toBoolean(value, interop, exception);
        }

        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class ToInt64 extends ConvertTypeNode {

        @Specialization
        static Object doPrimitive(NFIType type, long value) {
            return value;
        }

        @Specialization(guards = "interop.fitsInLong(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static Object doLong(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asLong(value);
        }

        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doLong"})
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // With the full long range, only fitsInLong decides; an unsigned 64-bit value above
            // Long.MAX_VALUE fails instead of wrapping.
            return toLong(value, interop, exception, Long.MIN_VALUE, Long.MAX_VALUE);
        }

        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static Object doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // The cast makes the result box as a Long, not as the Integer that toBoolean's int
            // would give.
            return (long) toBoolean(value, interop, exception);
        }

        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class ToFloat extends ConvertTypeNode {

        @Specialization
        static Object doPrimitive(NFIType type, float value) {
            return value;
        }

        /**
         * Narrows a double: 0.1 loses precision, and values beyond the float range, such as 1e300,
         * become infinity.
         */
        @Specialization
        static Object doPrimitive(NFIType type, double value) {
            return (float) value;
        }

        @Specialization(guards = "interop.fitsInFloat(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static Object doFloat(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asFloat(value);
        }

        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doFloat"})
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            return (float) toDouble(value, interop, exception);
        }

        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static Object doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            // Booleans become 1.0f or 0.0f.
            return (float) toBoolean(value, interop, exception);
        }

        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    @GenerateUncached
    @GenerateAOT
    abstract static class ToDouble extends ConvertTypeNode {

        @Specialization
        static Object doPrimitive(NFIType type, double value) {
            return value;
        }

        @Specialization(guards = "interop.fitsInDouble(value)", limit = "3", replaces = "doPrimitive", rewriteOn = UnsupportedMessageException.class)
        static Object doDouble(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) throws UnsupportedMessageException {
            return interop.asDouble(value);
        }

        @Specialization(guards = "interop.isNumber(value)", limit = "3", replaces = {"doPrimitive", "doDouble"})
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            return toDouble(value, interop, exception);
        }

        @Specialization(guards = "interop.isBoolean(value)", limit = "3")
        static Object doBoolean(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop, @Cached BranchProfile exception) throws UnsupportedTypeException {
            return (double) toBoolean(value, interop, exception);
        }

        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    /**
     * A number becomes an FP80Number, which the backend serializes; serializable values pass.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class ToFP80 extends ConvertTypeNode {

        /**
         * Declared before doSerializable, so a value that is both a number and serializable is
         * wrapped.
         */
        @Specialization(guards = "interop.isNumber(value)", limit = "3")
        static Object doNumber(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) {
            return new LongDoubleUtil.FP80Number(value);
        }

        /**
         * Values that are already serializable go to the backend unchanged.
         */
        @Specialization(guards = "serialize.isSerializable(value)", limit = "3")
        static Object doSerializable(NFIType type, Object value, @CachedLibrary("value") SerializableLibrary serialize) {
            return value;
        }

        /**
         * Anything that is neither a number nor serializable is rejected.
         */
        @Fallback
        static Object doFail(NFIType type, Object value) throws UnsupportedTypeException {
            throw fail(value);
        }
    }

    /**
     * The backend's 80-bit buffer becomes a number (FP80Buffer); anything else passes.
     */
    @GenerateUncached
    @GenerateAOT
    abstract static class FromFP80 extends ConvertTypeNode {

        /**
         * Only a buffer that is not already a number is wrapped; limit 1 caches one
         * receiver-specific interop library.
         */
        @Specialization(guards = {"interop.hasBufferElements(value)", "!interop.isNumber(value)"}, limit = "1")
        static Object doBuffer(NFIType type, Object value, @CachedLibrary("value") InteropLibrary interop) {
            return new LongDoubleUtil.FP80Buffer(value);
        }

        /**
         * Numbers and all other non-buffer values are returned unchanged.
         */
        @Fallback
        static Object doOther(NFIType type, Object value) {
            return value;
        }
    }
}
