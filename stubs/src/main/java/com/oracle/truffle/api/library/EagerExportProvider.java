// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

public interface EagerExportProvider {

    void ensureRegistered();

    String getLibraryClassName();
}
