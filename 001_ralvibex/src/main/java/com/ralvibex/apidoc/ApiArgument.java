package com.ralvibex.apidoc;

import com.ralvibex.util.CrudMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents an argument getter. {@link #name()} renames the argument's element;
 * {@link #alternatName()} names the element repeated for each entry of a collection or map.
 * {@link #requiredModes()}, when given, replaces the Required/Optional annotation in deciding the
 * modes in which the argument must be present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiArgument {
    String description() default "";

    int position() default 0;

    CrudMode[] modes() default {};

    CrudMode[] requiredModes() default {};

    String alternatName() default "";

    String name() default "";
}
