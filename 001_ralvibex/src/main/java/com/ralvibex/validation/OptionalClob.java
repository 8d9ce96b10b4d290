/*
 * Maps to the TEXT kind without a pattern attribute, so only the length bounds 0 to
 * Integer.MAX_VALUE apply.
 */
package com.ralvibex.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An optional string of any length.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OptionalClob {
    String code() default "InvalidArgument";
}
