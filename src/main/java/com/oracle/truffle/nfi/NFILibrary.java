/*
 * Exposes a fixed name-to-function map through interop: a member is readable and invocable exactly
 * when the map has its name, and invoking it reads the stored function and executes it with the
 * given arguments. NFIRootNode fills the map with symbols already bound to their signatures, in
 * block order.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.Map;

/**
 * The result of a library source with a block of functions: its members are those functions,
 * already bound to their signatures.
 */
@ExportLibrary(InteropLibrary.class)
final class NFILibrary implements TruffleObject {

    private final Map<String, Object> functions;

    NFILibrary(Map<String, Object> functions) {
        this.functions = functions;
    }

    @ExportMessage
    @SuppressWarnings("static-method")
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    boolean isMemberReadable(String member) {
        return functions.containsKey(member);
    }

    @ExportMessage
    Object readMember(String member) throws UnknownIdentifierException {
        Object function = functions.get(member);
        // A missing name raises UnknownIdentifierException, which invokeMember passes on before
        // anything is executed.
        if (function == null) {
            throw UnknownIdentifierException.create(member);
        }
        return function;
    }

    @ExportMessage
    boolean isMemberInvocable(String member) {
        return functions.containsKey(member);
    }

    @ExportMessage
    Object invokeMember(String member, Object[] args,
                    @CachedLibrary(limit = "3") InteropLibrary executables) throws UnknownIdentifierException, UnsupportedTypeException, ArityException, UnsupportedMessageException {
        // The cached library covers up to three distinct function objects at this call site.
        return executables.execute(readMember(member), args);
    }

    @ExportMessage
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        // Example: functions sin and cos display as NFILibrary[sin, cos], in map order.
        return "NFILibrary" + functions.keySet();
    }
}
