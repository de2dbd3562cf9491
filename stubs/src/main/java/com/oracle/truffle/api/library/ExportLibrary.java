// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.library;

import java.lang.annotation.Repeatable;

@Repeatable(ExportLibrary.Repeat.class)
public @interface ExportLibrary {

    Class<? extends Library> value();

    String delegateTo() default "";

    @interface Repeat {

        ExportLibrary[] value();
    }
}
