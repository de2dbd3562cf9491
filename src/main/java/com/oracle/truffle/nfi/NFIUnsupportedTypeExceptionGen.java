/*
 * Makes every NFIUnsupportedTypeException an interop exception object, with its exception type
 * taken from the receiver itself. Only isException and getExceptionType are answered here, beyond
 * accepts and isAdoptable. One stateless instance serves both cached and uncached requests, so
 * nothing is ever adopted into a caller's tree. Registration runs in the static initializer, when
 * the class is loaded.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.nodes.DenyReplace;

/**
 * Holds no instances or fields of its own; only the static registration and the nested export
 * matter.
 */
@GeneratedBy(NFIUnsupportedTypeException.class)
final class NFIUnsupportedTypeExceptionGen {

    private NFIUnsupportedTypeExceptionGen() {
    }

    static {
        // Binds the export to the NFIUnsupportedTypeException class, so interop lookups on such a
        // receiver reach the Uncached instance.
        LibraryExport.register(NFIUnsupportedTypeException.class, new InteropLibraryExports());
    }

    @GeneratedBy(NFIUnsupportedTypeException.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Created once, when the export class initializes. It keeps no state, so a single instance
         * can answer for every receiver.
         */
        private static final Uncached UNCACHED = new Uncached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, NFIUnsupportedTypeException.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof NFIUnsupportedTypeException;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof NFIUnsupportedTypeException;
            // No per-receiver state, so the cached export shares the uncached instance.
            return UNCACHED;
        }

        /**
         * DenyReplace forbids node replacement on this class, as a single instance shared outside
         * any node tree must never be swapped out.
         */
        @GeneratedBy(NFIUnsupportedTypeException.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @Override
            public boolean isAdoptable() {
                // Never adopted, so the same instance can be returned to every call site without
                // ever being given a parent.
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof NFIUnsupportedTypeException;
            }

            @Override
            public boolean isException(Object receiver) {
                // The assertion checks that callers used accepts first; every accepted receiver is
                // an exception.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return true;
            }

            @Override
            public ExceptionType getExceptionType(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The receiver itself decides its exception type; the cast fails for any other
                // receiver.
                return ((NFIUnsupportedTypeException) receiver).getExceptionType();
            }
        }
    }
}
