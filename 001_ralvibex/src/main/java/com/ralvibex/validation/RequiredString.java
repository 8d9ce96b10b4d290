package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A required, non-empty string of {@link #min()} to {@link #max()} characters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiredString {
    String code() default "InvalidArgument";

    int min() default 0;

    int max() default Integer.MAX_VALUE;
}
