/*
 * Registers NFIClosure's InteropLibrary implementation with the library framework in a static
 * initializer. Every lookup, cached or uncached, gets the single stateless Lib, whose messages
 * cast the receiver and delegate to NFIClosure; execute runs behind a Truffle boundary and
 * supplies the uncached IndirectCallNode.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.nodes.IndirectCallNode;

/**
 * Written by hand in the shape of the generated exports: InteropLibrary for NFIClosure. Closures
 * are called from native code only, so one shared uncached instance serves every use.
 */
@GeneratedBy(NFIClosure.class)
final class NFIClosureGen {

    static {
        LibraryExport.register(NFIClosure.class, new InteropLibraryExports());
    }

    private NFIClosureGen() {
    }

    @GeneratedBy(NFIClosure.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * One instance suffices because Lib keeps no state of its own; everything it needs comes
         * from the receiver.
         */
        private static final Lib SHARED = new Lib();

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFIClosure.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFIClosure;
            return SHARED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFIClosure;
            return SHARED;
        }

        @GeneratedBy(NFIClosure.class)
        private static final class Lib extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                // A shared instance cannot belong to one node tree, so it refuses adoption.
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                // Any NFIClosure is accepted, so one call site may see many closures without
                // switching instances.
                return receiver instanceof NFIClosure;
            }

            @Override
            public boolean isExecutable(Object receiver) {
                return ((NFIClosure) receiver).isExecutable();
            }

            @Override
            @TruffleBoundary
            public Object execute(Object receiver, Object... args) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
                // This shared object has no node in which to cache an IndirectCallNode, so it
                // passes the uncached one.
                return ((NFIClosure) receiver).execute(args, IndirectCallNode.getUncached());
            }
        }
    }
}
