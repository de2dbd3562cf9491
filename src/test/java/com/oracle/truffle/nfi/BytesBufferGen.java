/*
 * Exports InteropLibrary for the test type BytesBuffer, so that the array returned by bytes() acts
 * as an interop buffer of byte, short and long values. Cached and uncached lookups both receive
 * one shared library object that holds no state. Every read and write goes through the helper at.
 * That helper checks the range and yields a ByteBuffer view of the array in the requested order,
 * so writes land directly in the array.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.nfi.NFITestBase.BytesBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@GeneratedBy(BytesBuffer.class)
final class BytesBufferGen {

    private BytesBufferGen() {
    }

    static {
        LibraryExport.register(BytesBuffer.class, new InteropLibraryExports());
    }

    @GeneratedBy(BytesBuffer.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private static final Uncached UNCACHED = new Uncached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, BytesBuffer.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // The cached case also gets the shared object, and because that object reports not
            // adoptable it is not made a child node.
            return UNCACHED;
        }

        @GeneratedBy(BytesBuffer.class)
        private static final class Uncached extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                // Any BytesBuffer instance is accepted, and the casts in the other messages rely
                // on that.
                return receiver instanceof BytesBuffer;
            }

            @Override
            public boolean hasBufferElements(Object receiver) {
                return true;
            }

            @Override
            public long getBufferSize(Object receiver) {
                return ((BytesBuffer) receiver).bytes().length;
            }

            @Override
            public byte readBufferByte(Object receiver, long byteOffset) throws InvalidBufferOffsetException {
                // A single byte has no order, so little-endian is passed only to satisfy the
                // helper's parameter.
                return at(receiver, byteOffset, 1, ByteOrder.LITTLE_ENDIAN).get();
            }

            @Override
            public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
                return at(receiver, byteOffset, 2, order).getShort();
            }

            @Override
            public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
                return at(receiver, byteOffset, 8, order).getLong();
            }

            @Override
            public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws InvalidBufferOffsetException {
                at(receiver, byteOffset, 2, order).putShort(value);
            }

            @Override
            public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws InvalidBufferOffsetException {
                at(receiver, byteOffset, 8, order).putLong(value);
            }

            private static ByteBuffer at(Object receiver, long byteOffset, int length, ByteOrder order) throws InvalidBufferOffsetException {
                byte[] bytes = ((BytesBuffer) receiver).bytes();
                // This rejects any range that would run past the end. With a 10-byte array, a long
                // (8 bytes) fits at offset 2 because 2 > 10 - 8 is false, but it does not fit at
                // offset 3. An array shorter than the value makes the right side negative, so
                // every offset fails.
                if (byteOffset < 0 || byteOffset > bytes.length - length) {
                    throw InvalidBufferOffsetException.create(byteOffset, length);
                }
                // The check bounds the offset by the array length, so the int cast keeps its
                // value. wrap sets the position to the offset, so the relative get and put act
                // there.
                return ByteBuffer.wrap(bytes, (int) byteOffset, length).order(order);
            }
        }
    }
}
