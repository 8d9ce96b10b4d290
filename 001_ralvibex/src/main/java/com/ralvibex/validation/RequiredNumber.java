package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A required number of at least {@link #min()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiredNumber {
    String code() default "InvalidArgument";

    long min() default Long.MIN_VALUE;
}
