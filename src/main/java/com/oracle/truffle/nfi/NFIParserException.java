package com.oracle.truffle.nfi;

/**
 * A syntax error in an nfi source. The message names the position and what was expected there.
 * Like an unknown type name, guest languages see it as a parse error.
 */
final class NFIParserException extends NFIUnsupportedTypeException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes the finished message, position included, as the parser builds it.
     */
    NFIParserException(String message) {
        super(message);
    }
}
