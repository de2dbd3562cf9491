// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

public @interface ExportMessage {

    String name() default "";

    Class<? extends Library> library() default Library.class;
}
