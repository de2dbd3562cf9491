// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.dsl;

public @interface Specialization {

    String[] guards() default {};

    String limit() default "";

    String[] replaces() default {};

    Class<? extends Throwable>[] rewriteOn() default {};
}
