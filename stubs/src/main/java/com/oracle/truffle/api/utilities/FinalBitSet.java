// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.utilities;

import java.util.Set;

/**
 * Here: the names of the messages a delegating export answers itself.
 */
public final class FinalBitSet {

    private final Set<String> names;

    public FinalBitSet(String... names) {
        this.names = Set.of(names);
    }

    public boolean contains(String name) {
        return names.contains(name);
    }
}
