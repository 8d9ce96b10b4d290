/*
 * Bounds are compared after converting the value to long, so 2.9 with min 3 fails, while 3.5 with
 * max 3 passes.
 */
package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An optional number between {@link #min()} and {@link #max()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OptionalNumber {
    String code() default "InvalidArgument";

    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;

    String message() default "";
}
