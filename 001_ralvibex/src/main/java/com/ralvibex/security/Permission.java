package com.ralvibex.security;

import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The privilege an operation needs on an object of {@link #type()}, by default the object the
 * operation acts on; for a system object, {@link #systemType()} names which one. {@link #modes()}
 * limits it to some modes; empty means all.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Permission {
    Privilege privilege();

    Class<?> type() default Object.class;

    String systemType() default "";

    CrudMode[] modes() default {};
}
