// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryFactory;

import java.nio.ByteOrder;

@GeneratedBy(InteropLibrary.class)
final class InteropLibraryGen extends LibraryFactory<InteropLibrary> {

    private static final InteropLibraryGen INSTANCE = new InteropLibraryGen();

    static {
        LibraryFactory.register(InteropLibrary.class, INSTANCE);
    }

    private InteropLibraryGen() {
        super(InteropLibrary.class);
    }

    /**
     * The limit argument is ignored in this stub, and each message sent through the returned
     * library looks the receiver's library up again through dispatch. The framework's cached
     * dispatch instead keeps up to limit specialized libraries for the receivers it has already
     * seen.
     */
    @Override
    protected InteropLibrary createDispatchImpl(int limit) {
        return new Dispatch(true);
    }

    @Override
    protected InteropLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected InteropLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    /**
     * Accepts every receiver and sends each message to the receiver's uncached library.
     */
    @GeneratedBy(InteropLibrary.class)
    private static final class Dispatch extends InteropLibrary {

        private final boolean adoptable;

        Dispatch(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public boolean isNull(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isNull(receiver);
        }

        @Override
        public boolean isBoolean(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isBoolean(receiver);
        }

        @Override
        public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asBoolean(receiver);
        }

        @Override
        public boolean isString(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isString(receiver);
        }

        @Override
        public String asString(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asString(receiver);
        }

        @Override
        public boolean isNumber(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isNumber(receiver);
        }

        @Override
        public boolean fitsInByte(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInByte(receiver);
        }

        @Override
        public boolean fitsInShort(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInShort(receiver);
        }

        @Override
        public boolean fitsInInt(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInInt(receiver);
        }

        @Override
        public boolean fitsInLong(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInLong(receiver);
        }

        @Override
        public boolean fitsInFloat(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInFloat(receiver);
        }

        @Override
        public boolean fitsInDouble(Object receiver) {
            return INSTANCE.dispatch(this, receiver).fitsInDouble(receiver);
        }

        @Override
        public byte asByte(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asByte(receiver);
        }

        @Override
        public short asShort(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asShort(receiver);
        }

        @Override
        public int asInt(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asInt(receiver);
        }

        @Override
        public long asLong(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asLong(receiver);
        }

        @Override
        public float asFloat(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asFloat(receiver);
        }

        @Override
        public double asDouble(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asDouble(receiver);
        }

        @Override
        public boolean isPointer(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isPointer(receiver);
        }

        @Override
        public long asPointer(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).asPointer(receiver);
        }

        @Override
        public boolean isExecutable(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isExecutable(receiver);
        }

        @Override
        public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).execute(receiver, arguments);
        }

        @Override
        public boolean hasMembers(Object receiver) {
            return INSTANCE.dispatch(this, receiver).hasMembers(receiver);
        }

        @Override
        public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).getMembers(receiver, includeInternal);
        }

        @Override
        public boolean isMemberReadable(Object receiver, String member) {
            return INSTANCE.dispatch(this, receiver).isMemberReadable(receiver, member);
        }

        @Override
        public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
            return INSTANCE.dispatch(this, receiver).readMember(receiver, member);
        }

        @Override
        public boolean isMemberInvocable(Object receiver, String member) {
            return INSTANCE.dispatch(this, receiver).isMemberInvocable(receiver, member);
        }

        @Override
        public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
            return INSTANCE.dispatch(this, receiver).invokeMember(receiver, member, arguments);
        }

        @Override
        public boolean hasArrayElements(Object receiver) {
            return INSTANCE.dispatch(this, receiver).hasArrayElements(receiver);
        }

        @Override
        public long getArraySize(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).getArraySize(receiver);
        }

        @Override
        public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
            return INSTANCE.dispatch(this, receiver).readArrayElement(receiver, index);
        }

        @Override
        public boolean isArrayElementReadable(Object receiver, long index) {
            return INSTANCE.dispatch(this, receiver).isArrayElementReadable(receiver, index);
        }

        @Override
        public boolean hasBufferElements(Object receiver) {
            return INSTANCE.dispatch(this, receiver).hasBufferElements(receiver);
        }

        @Override
        public long getBufferSize(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).getBufferSize(receiver);
        }

        @Override
        public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return INSTANCE.dispatch(this, receiver).readBufferByte(receiver, byteOffset);
        }

        @Override
        public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return INSTANCE.dispatch(this, receiver).readBufferShort(receiver, order, byteOffset);
        }

        @Override
        public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return INSTANCE.dispatch(this, receiver).readBufferLong(receiver, order, byteOffset);
        }

        @Override
        public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            INSTANCE.dispatch(this, receiver).writeBufferShort(receiver, order, byteOffset, value);
        }

        @Override
        public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            INSTANCE.dispatch(this, receiver).writeBufferLong(receiver, order, byteOffset, value);
        }

        @Override
        public Object toDisplayString(Object receiver, boolean allowSideEffects) {
            return INSTANCE.dispatch(this, receiver).toDisplayString(receiver, allowSideEffects);
        }

        @Override
        public boolean isException(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isException(receiver);
        }

        @Override
        public ExceptionType getExceptionType(Object receiver) throws UnsupportedMessageException {
            return INSTANCE.dispatch(this, receiver).getExceptionType(receiver);
        }
    }

    /**
     * For receivers without an export: the InteropLibrary base bodies answer.
     */
    @GeneratedBy(InteropLibrary.class)
    private static final class Default extends InteropLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            return receiver == null ? receiverClass == null : receiver.getClass() == receiverClass;
        }
    }
}
