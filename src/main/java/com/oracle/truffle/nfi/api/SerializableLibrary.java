package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Values that can write their native representation into a buffer, such as fp80 numbers.
 */
@GenerateLibrary
public abstract class SerializableLibrary extends Library {

    protected SerializableLibrary() {
    }

    /**
     * Whether the receiver can be serialized.
     */
    public boolean isSerializable(Object receiver) {
        // Receivers without an export report false, which makes ToFP80 reject them.
        return false;
    }

    /**
     * Writes the receiver's native bytes into buffer, an object with interop buffer elements.
     */
    public void serialize(Object receiver, Object buffer) throws UnsupportedMessageException {
        // The default throws, so only exporting types can serialize.
        throw UnsupportedMessageException.create();
    }
}
