/*
 * Supplies the InteropLibrary implementation for GuestFunction, registered with LibraryExport in a
 * static initializer. Both cached and uncached lookups return one shared Uncached instance that is
 * never adopted into a node tree. Its execute runs the function's body with the call's arguments.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.nfi.NFITestBase.GuestFunction;

@GeneratedBy(GuestFunction.class)
final class GuestFunctionGen {

    private GuestFunctionGen() {
    }

    static {
        // Runs once, when the class is initialized. The export is registered only after that
        // point.
        LibraryExport.register(GuestFunction.class, new InteropLibraryExports());
    }

    @GeneratedBy(GuestFunction.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private static final Uncached UNCACHED = new Uncached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, GuestFunction.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // Even the cached path shares the single uncached object, and isAdoptable returning
            // false keeps it from becoming a node child.
            return UNCACHED;
        }

        @GeneratedBy(GuestFunction.class)
        private static final class Uncached extends InteropLibrary {

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean accepts(Object receiver) {
                return receiver instanceof GuestFunction;
            }

            @Override
            public boolean isExecutable(Object receiver) {
                return true;
            }

            @Override
            public Object execute(Object receiver, Object... arguments) {
                try {
                    return ((GuestFunction) receiver).body().run(arguments);
                } catch (Exception e) {
                    // sneaky rethrows the body's checked or unchecked exception unchanged rather
                    // than wrapping it. That is why a callback's exception reaches the caller as
                    // the same object, which job10 asserts with assertSame.
                    throw NFITestBase.sneaky(e);
                }
            }
        }
    }
}
