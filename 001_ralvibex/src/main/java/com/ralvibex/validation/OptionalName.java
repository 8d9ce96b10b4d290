package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An optional name: {@link #min()} to 255 characters, no leading or trailing whitespace, and
 * matching {@link #pattern()} when one is given. {@link #message()} may use {min} and {max}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OptionalName {
    String code() default "InvalidName";

    int min() default 1;

    String pattern() default "";

    String message() default "";
}
