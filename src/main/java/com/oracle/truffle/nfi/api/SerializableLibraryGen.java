/*
 * Supplies dispatching and default implementations of the serialization library and registers
 * itself with LibraryFactory during class initialization. Both dispatch variants share one
 * forwarding class. The adoptable flag separates the cached form, which can join a node tree, from
 * the uncached one. A Default instance serves one exact receiver class with the base bodies, so
 * isSerializable returns false and serialize throws UnsupportedMessageException.
 */
package com.oracle.truffle.nfi.api;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Library factory for SerializableLibrary.
 * Dispatch forwards every message to the library that LibraryFactory.dispatch picks for the
 * receiver; Default gives receivers without an export the library's default bodies.
 */
@GeneratedBy(SerializableLibrary.class)
final class SerializableLibraryGen extends LibraryFactory<SerializableLibrary> {

    private static final SerializableLibraryGen INSTANCE = new SerializableLibraryGen();

    static {
        // Registration follows the INSTANCE assignment, so the registered factory is never null.
        LibraryFactory.register(SerializableLibrary.class, INSTANCE);
    }

    private SerializableLibraryGen() {
        super(SerializableLibrary.class);
    }

    @Override
    protected SerializableLibrary createDispatchImpl(int limit) {
        // The limit is not used; this object keeps no receiver cache and asks INSTANCE.dispatch on
        // each message.
        return new Dispatch(true);
    }

    @Override
    protected SerializableLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected SerializableLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(SerializableLibrary.class)
    private static final class Dispatch extends SerializableLibrary {

        private final boolean adoptable;

        Dispatch(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Any receiver is accepted, since the target library is looked up per call.
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public boolean isSerializable(Object receiver) {
            return INSTANCE.dispatch(this, receiver).isSerializable(receiver);
        }

        @Override
        public void serialize(Object receiver, Object buffer) throws UnsupportedMessageException {
            // The buffer is forwarded untouched together with the receiver that chose the library.
            INSTANCE.dispatch(this, receiver).serialize(receiver, buffer);
        }
    }

    @GeneratedBy(SerializableLibrary.class)
    private static final class Default extends SerializableLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Matches only the exact class: subclasses are refused, and null passes only when
            // receiverClass is null.
            return (receiver == null ? null : receiver.getClass()) == receiverClass;
        }
    }
}
