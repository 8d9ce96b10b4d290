package com.ralvibex.infoset;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is rendered. The element is named after the property unless
 * {@link #name()} says otherwise. An unwrapped collection repeats its items' elements without a
 * wrapping element, each named {@link #childName()} when given; {@link #valueProperty()} renders
 * each value as that property of it instead of as a whole object. A property with {@link #views()}
 * is rendered only in a rendering seen through one of them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Infoset {
    String name() default "";

    boolean unwrap() default false;

    String childName() default "";

    String valueProperty() default "";

    Class<?>[] views() default {};
}
