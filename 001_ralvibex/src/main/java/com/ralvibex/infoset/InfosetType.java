package com.ralvibex.infoset;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are rendered, as an element of {@link #name()} (by default the
 * class name, less an "Impl" or "Result" ending, in lower camel case). An unwrapped type's
 * properties go directly into the enclosing element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InfosetType {
    String name() default "";

    String description() default "";

    boolean unwrap() default false;
}
