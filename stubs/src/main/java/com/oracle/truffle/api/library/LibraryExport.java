// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.utilities.FinalBitSet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One library's export for one receiver class. Registered exports are indexed by (library class,
 * receiver class); the register key is not used.
 */
public abstract class LibraryExport<T extends Library> {

    private static final Map<List<Class<?>>, LibraryExport<?>> EXPORTS = new ConcurrentHashMap<>();

    private final Class<? extends T> libraryClass;
    private final Class<?> receiverClass;

    // The two flags and the priority are metadata that nothing here reads.
    protected LibraryExport(Class<? extends T> libraryClass, Class<?> receiverClass, boolean isDefaultExport, boolean isAOT, int priority) {
        this.libraryClass = libraryClass;
        this.receiverClass = receiverClass;
    }

    protected abstract T createUncached(Object receiver);

    protected abstract T createCached(Object receiver);

    public static void register(Class<?> key, LibraryExport<?>... exports) {
        for (LibraryExport<?> export : exports) {
            EXPORTS.put(List.of(export.libraryClass, export.receiverClass), export);
        }
    }

    static LibraryExport<?> lookup(Class<?> libraryClass, Class<?> receiverClass) {
        return EXPORTS.get(List.of(libraryClass, receiverClass));
    }

    protected static FinalBitSet createMessageBitSet(LibraryFactory<?> factory, String... messageNames) {
        return new FinalBitSet(messageNames);
    }

    /**
     * The export answers for itself: InteropLibrary's base bodies forward the messages it does not
     * list to its delegate.
     */
    protected static <T extends Library> T createDelegate(LibraryFactory<T> factory, T delegate) {
        return delegate;
    }

    public interface DelegateExport {

        FinalBitSet getDelegateExportMessages();

        Object readDelegateExport(Object receiver);

        Library getDelegateExportLibrary(Object delegate);
    }
}
