// Stand-in for the native backend (not the real one): the export companion of JNALibrary, written by hand.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.LibraryExport;

@GeneratedBy(JNALibrary.class)
final class JNALibraryGen {

    private JNALibraryGen() {
    }

    static {
        LibraryExport.register(JNALibrary.class, new InteropLibraryExports());
    }

    @GeneratedBy(JNALibrary.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        // The export keeps no state, so one non-adoptable instance serves cached and uncached use.
        private static final Export EXPORT = new Export();

        private InteropLibraryExports() {
            super(InteropLibrary.class, JNALibrary.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof JNALibrary;
            return EXPORT;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof JNALibrary;
            return EXPORT;
        }

        @GeneratedBy(JNALibrary.class)
        private static final class Export extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNALibrary;
            }

            @Override
            public boolean hasMembers(Object receiver) {
                return ((JNALibrary) receiver).hasMembers();
            }

            @Override
            public boolean isMemberReadable(Object receiver, String member) {
                return ((JNALibrary) receiver).isMemberReadable(member);
            }

            @Override
            public Object readMember(Object receiver, String member) throws UnknownIdentifierException {
                return ((JNALibrary) receiver).readMember(member);
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                return ((JNALibrary) receiver).toDisplayString(allowSideEffects);
            }
        }
    }
}
