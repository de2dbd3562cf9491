// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.interop;

public interface TruffleObject {
}
