// Stand-in for the native backend (not the real one): the export companion of JNASignature, written by hand.
package com.oracle.truffle.nfi.backend.jna;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureBuilderLibrary;
import com.oracle.truffle.nfi.backend.spi.NFIBackendSignatureLibrary;

@GeneratedBy(JNASignature.class)
final class JNASignatureGen {

    private JNASignatureGen() {
    }

    static {
        LibraryExport.register(JNASignature.class, new NFIBackendSignatureBuilderLibraryExports(), new NFIBackendSignatureLibraryExports());
    }

    @GeneratedBy(JNASignature.class)
    private static final class NFIBackendSignatureBuilderLibraryExports extends LibraryExport<NFIBackendSignatureBuilderLibrary> {

        // The export keeps no state, so one non-adoptable instance serves cached and uncached use.
        private static final Export EXPORT = new Export();

        private NFIBackendSignatureBuilderLibraryExports() {
            super(NFIBackendSignatureBuilderLibrary.class, JNASignature.class, false, false, 0);
        }

        @Override
        protected NFIBackendSignatureBuilderLibrary createUncached(Object receiver) {
            assert receiver instanceof JNASignature;
            return EXPORT;
        }

        @Override
        protected NFIBackendSignatureBuilderLibrary createCached(Object receiver) {
            assert receiver instanceof JNASignature;
            return EXPORT;
        }

        @GeneratedBy(JNASignature.class)
        private static final class Export extends NFIBackendSignatureBuilderLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNASignature;
            }

            @Override
            public void addArgument(Object receiver, Object type) {
                ((JNASignature) receiver).addArgument(type);
            }

            @Override
            public void setReturnType(Object receiver, Object type) {
                ((JNASignature) receiver).setReturnType(type);
            }

            @Override
            public void makeVarargs(Object receiver) {
                ((JNASignature) receiver).makeVarargs();
            }

            @Override
            public Object build(Object receiver) {
                return ((JNASignature) receiver).build();
            }
        }
    }

    @GeneratedBy(JNASignature.class)
    private static final class NFIBackendSignatureLibraryExports extends LibraryExport<NFIBackendSignatureLibrary> {

        private static final Export EXPORT = new Export();

        private NFIBackendSignatureLibraryExports() {
            super(NFIBackendSignatureLibrary.class, JNASignature.class, false, false, 0);
        }

        @Override
        protected NFIBackendSignatureLibrary createUncached(Object receiver) {
            assert receiver instanceof JNASignature;
            return EXPORT;
        }

        @Override
        protected NFIBackendSignatureLibrary createCached(Object receiver) {
            assert receiver instanceof JNASignature;
            return EXPORT;
        }

        @GeneratedBy(JNASignature.class)
        private static final class Export extends NFIBackendSignatureLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof JNASignature;
            }

            @Override
            public Object call(Object receiver, Object functionPointer, Object... args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
                return ((JNASignature) receiver).call(functionPointer, args);
            }

            @Override
            public Object createClosure(Object receiver, Object executable) {
                return ((JNASignature) receiver).createClosure(executable);
            }
        }
    }
}
