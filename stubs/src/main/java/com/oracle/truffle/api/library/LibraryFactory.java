// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

import java.util.Arrays;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A library's factory, registered by the library's companion class (the library's name + "Gen").
 */
public abstract class LibraryFactory<T extends Library> {

    private static final Map<Class<?>, LibraryFactory<?>> FACTORIES = new ConcurrentHashMap<>();
    private static final Object NO_EXPORT = new Object();
    private static boolean eagerExportsRegistered;

    private final Class<T> libraryClass;
    // Per receiver class: its export or NO_EXPORT.
    private final Map<Class<?>, Object> exports = new ConcurrentHashMap<>();
    // Per receiver class (Void.class for null): the shared default library.
    private final Map<Class<?>, T> defaults = new ConcurrentHashMap<>();
    private volatile T uncached;

    protected LibraryFactory(Class<T> libraryClass) {
        this.libraryClass = libraryClass;
    }

    protected static <T extends Library> void register(Class<T> libraryClass, LibraryFactory<T> factory) {
        FACTORIES.put(libraryClass, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Library> LibraryFactory<T> resolve(Class<T> libraryClass) {
        LibraryFactory<?> factory = FACTORIES.get(libraryClass);
        if (factory == null) {
            initialize(libraryClass.getName() + "Gen", libraryClass.getClassLoader());
            factory = FACTORIES.get(libraryClass);
            if (factory == null) {
                throw new IllegalArgumentException("no library factory registered for " + libraryClass.getName());
            }
        }
        return (LibraryFactory<T>) factory;
    }

    /**
     * An adoptable library that accepts every receiver and forwards each message to
     * getUncached(receiver).
     */
    protected abstract T createDispatchImpl(int limit);

    /**
     * The same as createDispatchImpl, but shared and not adoptable.
     */
    protected abstract T createUncachedDispatch();

    /**
     * The library's own default bodies, for receivers of exactly this class (null: the null
     * receiver) that have no export.
     */
    protected abstract T createDefault(Class<?> receiverClass);

    public final T create(Object receiver) {
        LibraryExport<T> export = lookup(receiver);
        return export != null ? export.createCached(receiver) : createDefault(receiver == null ? null : receiver.getClass());
    }

    public final T createDispatched(int limit) {
        T dispatch = createDispatchImpl(limit);
        dispatch.dispatchLimit = limit;
        return dispatch;
    }

    /**
     * The library a dispatching library forwards to: a cached library that accepts the receiver,
     * a new cached one while fewer than the limit are held, else the uncached one.
     */
    @SuppressWarnings("unchecked")
    protected final T dispatch(Library dispatch, Object receiver) {
        if (dispatch.dispatchLimit > 0 && dispatch.isAdoptable()) {
            synchronized (dispatch) {
                for (Library cached : dispatch.dispatchCache) {
                    if (cached.accepts(receiver)) {
                        return (T) cached;
                    }
                }
                if (dispatch.dispatchCache.length < dispatch.dispatchLimit) {
                    T cached = dispatch.adopt(create(receiver));
                    Library[] newCache = Arrays.copyOf(dispatch.dispatchCache, dispatch.dispatchCache.length + 1);
                    newCache[newCache.length - 1] = cached;
                    dispatch.dispatchCache = newCache;
                    return cached;
                }
            }
        }
        return getUncached(receiver);
    }

    public final T getUncached() {
        if (uncached == null) {
            synchronized (this) {
                if (uncached == null) {
                    uncached = createUncachedDispatch();
                }
            }
        }
        return uncached;
    }

    public final T getUncached(Object receiver) {
        LibraryExport<T> export = lookup(receiver);
        if (export != null) {
            return export.createUncached(receiver);
        }
        Class<?> receiverClass = receiver == null ? null : receiver.getClass();
        return defaults.computeIfAbsent(receiver == null ? Void.class : receiverClass, k -> createDefault(receiverClass));
    }

    /**
     * The export for the receiver's class or its nearest superclass. Each class's "Gen" companion
     * (same package, simple name + "Gen") is initialized first, which registers its exports.
     */
    @SuppressWarnings("unchecked")
    private LibraryExport<T> lookup(Object receiver) {
        if (receiver == null) {
            return null;
        }
        registerEagerExports();
        Class<?> receiverClass = receiver.getClass();
        Object found = exports.get(receiverClass);
        if (found == null) {
            found = NO_EXPORT;
            for (Class<?> c = receiverClass; c != null; c = c.getSuperclass()) {
                if (!c.getSimpleName().isEmpty()) {
                    String packageName = c.getPackageName();
                    initialize((packageName.isEmpty() ? "" : packageName + ".") + c.getSimpleName() + "Gen", c.getClassLoader());
                }
                LibraryExport<?> export = LibraryExport.lookup(libraryClass, c);
                if (export != null) {
                    found = export;
                    break;
                }
            }
            exports.put(receiverClass, found);
        }
        return found == NO_EXPORT ? null : (LibraryExport<T>) found;
    }

    private static synchronized void registerEagerExports() {
        if (!eagerExportsRegistered) {
            eagerExportsRegistered = true;
            for (EagerExportProvider provider : ServiceLoader.load(EagerExportProvider.class)) {
                provider.ensureRegistered();
            }
        }
    }

    private static void initialize(String className, ClassLoader loader) {
        try {
            Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            // no such companion
        }
    }
}
