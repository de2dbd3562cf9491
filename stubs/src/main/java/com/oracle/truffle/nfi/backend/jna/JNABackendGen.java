// Stand-in for the native backend (not the real one): the export companion of JNABackend, written by hand.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.nfi.backend.spi.NFIBackendLibrary;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

@GeneratedBy(JNABackend.class)
final class JNABackendGen {

    private JNABackendGen() {
    }

    static {
        LibraryExport.register(JNABackend.class, new NFIBackendLibraryExports());
    }

    @GeneratedBy(JNABackend.class)
    private static final class NFIBackendLibraryExports extends LibraryExport<NFIBackendLibrary> {

        // The export keeps no state, so one non-adoptable instance serves cached and uncached use.
        private static final Export EXPORT = new Export();

        private NFIBackendLibraryExports() {
            super(NFIBackendLibrary.class, JNABackend.class, false, false, 0);
        }

        @Override
        protected NFIBackendLibrary createUncached(Object receiver) {
            assert receiver instanceof JNABackend;
            return EXPORT;
        }

        @Override
        protected NFIBackendLibrary createCached(Object receiver) {
            assert receiver instanceof JNABackend;
            return EXPORT;
        }

        @GeneratedBy(JNABackend.class)
        private static final class Export extends NFIBackendLibrary {

            /**
             * Not adoptable, so inserting this shared export into a node tree leaves its parent
             * unset, unlike generated cached exports, which are adopted per node.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNABackend;
            }

            @Override
            public Object getSimpleType(Object receiver, NativeSimpleType type) {
                return ((JNABackend) receiver).getSimpleType(type);
            }

            @Override
            public Object getArrayType(Object receiver, NativeSimpleType type) {
                return ((JNABackend) receiver).getArrayType(type);
            }

            @Override
            public Object getEnvType(Object receiver) {
                return ((JNABackend) receiver).getEnvType();
            }

            @Override
            public Object createSignatureBuilder(Object receiver) {
                return ((JNABackend) receiver).createSignatureBuilder();
            }
        }
    }
}
