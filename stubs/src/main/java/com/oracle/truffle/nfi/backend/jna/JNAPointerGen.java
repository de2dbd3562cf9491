// Stand-in for the native backend (not the real one): the export companion of JNAPointer, written by hand.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.nfi.backend.spi.BackendNativePointerLibrary;

@GeneratedBy(JNAPointer.class)
final class JNAPointerGen {

    private JNAPointerGen() {
    }

    static {
        LibraryExport.register(JNAPointer.class, new InteropLibraryExports(), new BackendNativePointerLibraryExports());
    }

    @GeneratedBy(JNAPointer.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        // The export keeps no state, so one non-adoptable instance serves cached and uncached use.
        private static final Export EXPORT = new Export();

        private InteropLibraryExports() {
            super(InteropLibrary.class, JNAPointer.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof JNAPointer;
            return EXPORT;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof JNAPointer;
            return EXPORT;
        }

        @GeneratedBy(JNAPointer.class)
        private static final class Export extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNAPointer;
            }

            @Override
            public boolean isPointer(Object receiver) {
                return ((JNAPointer) receiver).isPointer();
            }

            @Override
            public long asPointer(Object receiver) {
                return ((JNAPointer) receiver).asPointer();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                return ((JNAPointer) receiver).toDisplayString(allowSideEffects);
            }
        }
    }

    @GeneratedBy(JNAPointer.class)
    private static final class BackendNativePointerLibraryExports extends LibraryExport<BackendNativePointerLibrary> {

        private static final Export EXPORT = new Export();

        private BackendNativePointerLibraryExports() {
            super(BackendNativePointerLibrary.class, JNAPointer.class, false, false, 0);
        }

        @Override
        protected BackendNativePointerLibrary createUncached(Object receiver) {
            assert receiver instanceof JNAPointer;
            return EXPORT;
        }

        @Override
        protected BackendNativePointerLibrary createCached(Object receiver) {
            assert receiver instanceof JNAPointer;
            return EXPORT;
        }

        @GeneratedBy(JNAPointer.class)
        private static final class Export extends BackendNativePointerLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNAPointer;
            }

            @Override
            public boolean isPointer(Object receiver) {
                return ((JNAPointer) receiver).isPointer();
            }

            @Override
            public long asPointer(Object receiver) {
                return ((JNAPointer) receiver).asPointer();
            }
        }
    }
}
