// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.utilities;

import java.lang.ref.WeakReference;

public final class TruffleWeakReference<T> extends WeakReference<T> {

    public TruffleWeakReference(T referent) {
        super(referent);
    }
}
