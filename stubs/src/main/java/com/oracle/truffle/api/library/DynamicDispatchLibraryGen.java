// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(DynamicDispatchLibrary.class)
final class DynamicDispatchLibraryGen extends LibraryFactory<DynamicDispatchLibrary> {

    private static final DynamicDispatchLibraryGen INSTANCE = new DynamicDispatchLibraryGen();

    static {
        LibraryFactory.register(DynamicDispatchLibrary.class, INSTANCE);
    }

    private DynamicDispatchLibraryGen() {
        super(DynamicDispatchLibrary.class);
    }

    /**
     * The limit argument is ignored here, and LibraryFactory.createDispatched stores it on the
     * result afterwards, unlike the generated Truffle factory, which passes the limit into the
     * cached dispatch it builds.
     */
    @Override
    protected DynamicDispatchLibrary createDispatchImpl(int limit) {
        return new Dispatch(true);
    }

    @Override
    protected DynamicDispatchLibrary createUncachedDispatch() {
        return new Dispatch(false);
    }

    @Override
    protected DynamicDispatchLibrary createDefault(Class<?> receiverClass) {
        return new Default(receiverClass);
    }

    @GeneratedBy(DynamicDispatchLibrary.class)
    private static final class Dispatch extends DynamicDispatchLibrary {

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
        public Class<?> dispatch(Object receiver) {
            return INSTANCE.dispatch(this, receiver).dispatch(receiver);
        }
    }

    @GeneratedBy(DynamicDispatchLibrary.class)
    private static final class Default extends DynamicDispatchLibrary {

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
