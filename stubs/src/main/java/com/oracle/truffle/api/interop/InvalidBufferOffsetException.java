// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public final class InvalidBufferOffsetException extends InteropException {

    private static final long serialVersionUID = 1L;

    private InvalidBufferOffsetException(String message) {
        super(message);
    }

    public static InvalidBufferOffsetException create(long byteOffset, long length) {
        return new InvalidBufferOffsetException("Invalid buffer access: offset " + byteOffset + ", length " + length + ".");
    }
}
