package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An optional string of {@link #min()} to {@link #max()} characters, matching {@link #pattern()}
 * when one is given. {@link #message()} may use {min} and {max}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OptionalString {
    String code() default "InvalidArgument";

    int min() default 0;

    int max() default Integer.MAX_VALUE;

    String pattern() default "";

    String message() default "";
}
