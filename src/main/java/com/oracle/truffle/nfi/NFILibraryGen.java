/*
 * Registers NFILibrary's InteropLibrary implementation with the library framework from the static
 * initializer. Cached and uncached lookups both answer one Uncached instance, so every message
 * runs behind a Truffle boundary, asserts that the receiver is accepted, casts it and calls the
 * matching NFILibrary method. invokeMember fills NFILibrary's library parameter with the uncached
 * InteropLibrary, so executing the bound function also uses uncached dispatch.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;

@GeneratedBy(NFILibrary.class)
final class NFILibraryGen {

    /**
     * Used only by the assertion in accepts.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Gives invokeMember the uncached InteropLibrary that NFILibrary uses to execute the looked-up
     * function.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    private NFILibraryGen() {
    }

    static {
        LibraryExport.register(NFILibrary.class, new InteropLibraryExports());
    }

    @GeneratedBy(NFILibrary.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFILibrary.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFILibrary;
            // One object serves every receiver because Uncached takes all its data from the
            // receiver argument.
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFILibrary;
            // No per-node state: call sites share the uncached instance.
            return UNCACHED;
        }

        /**
         * Set when this nested class is initialized, which happens before the registering
         * constructor runs, so createUncached and createCached never answer null.
         */
        private static final Uncached UNCACHED = new Uncached();

        /**
         * DenyReplace, together with isAdoptable returning false, keeps this shared instance from
         * being replaced or adopted by any node.
         */
        @GeneratedBy(NFILibrary.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // With assertions on, an NFILibrary receiver for which DynamicDispatchLibrary
                // answers a dispatch class fails here; the answer itself only checks the
                // receiver's class.
                assert !(receiver instanceof NFILibrary) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof NFILibrary;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver) {
                // With assertions on, a receiver of another class fails here rather than at the
                // cast below; the same check opens every delegating method.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFILibrary) receiver).hasMembers();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFILibrary) receiver).isMemberReadable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver, String member) throws UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFILibrary) receiver).readMember(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInvocable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((NFILibrary) receiver).isMemberInvocable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Exceptions from NFILibrary, such as UnknownIdentifierException for a missing
                // name, reach the caller unchanged.
                return ((NFILibrary) receiver).invokeMember(member, arguments, INTEROP_LIBRARY_.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // allowSideEffects is passed on, although NFILibrary does not use it.
                return ((NFILibrary) receiver).toDisplayString(allowSideEffects);
            }
        }
    }
}
