package com.oracle.truffle.nfi;

import com.oracle.truffle.api.exception.AbstractTruffleException;

/**
 * A syntax error in an nfi source. The message names the position and what was expected there.
 */
final class NFIParserException extends AbstractTruffleException {

    private static final long serialVersionUID = 1L;

    NFIParserException(String message) {
        super(message, null);
    }
}
