package com.ralvibex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How an operation appears in the DSL: the DSL {@link #method()}, the arguments it takes by
 * position, the child objects it may nest, and the API that {@link #create()}s the object when it
 * is not the operation's own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DslMapping {
    String method();

    String[] positionalArguments() default {};

    String description() default "";

    String[] children() default {};

    String create() default "";
}
