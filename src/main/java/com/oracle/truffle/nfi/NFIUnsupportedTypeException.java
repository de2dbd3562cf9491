/*
 * Exception whose message is the unsupported type string; it is exported to interop so guest code
 * sees it as a parse error.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.exception.AbstractTruffleException;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

@ExportLibrary(InteropLibrary.class)
class NFIUnsupportedTypeException extends AbstractTruffleException {

    private static final long serialVersionUID = 1L;

    NFIUnsupportedTypeException(String type) {
        // Passes null as the location node, so no source location is attached.
        super(type, null);
    }

    @ExportMessage
    @SuppressWarnings("static-method")
    ExceptionType getExceptionType() {
        return ExceptionType.PARSE_ERROR;
    }

}
