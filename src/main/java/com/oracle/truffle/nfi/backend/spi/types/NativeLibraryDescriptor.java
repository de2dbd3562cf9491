package com.oracle.truffle.nfi.backend.spi.types;

import java.util.List;

/**
 * What to load: a file name (null for the default library) and the load flags.
 */
public final class NativeLibraryDescriptor {

    private final String filename;
    /**
     * The list is kept as given, without a copy, so later changes to the caller's list show
     * through getFlags.
     */
    private final List<String> flags;

    public NativeLibraryDescriptor(String filename, List<String> flags) {
        this.filename = filename;
        this.flags = flags;
    }

    public String getFilename() {
        return filename;
    }

    public List<String> getFlags() {
        return flags;
    }

    /**
     * True for the process's own symbols.
     */
    public boolean isDefaultLibrary() {
        // Only null selects the default library; any non-null name is loaded as a file.
        return filename == null;
    }
}
