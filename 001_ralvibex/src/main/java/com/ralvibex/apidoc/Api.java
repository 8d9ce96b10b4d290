package com.ralvibex.apidoc;

import com.ralvibex.util.CrudMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the API an operation offers. The API's name is the operation bean's request name unless
 * {@link #name()} gives one; an operation class serving several modes carries one per mode in
 * {@link Apis}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {
    String description() default "";

    CrudMode mode() default CrudMode.NONE;

    String name() default "";

    Hidden hidden() default Hidden.none;

    boolean wrap() default false;

    String[] xpath() default {};

    int locator() default 0;

    int minRequiredArgs() default 0;

    String[] auxArgs() default {};

    String envRequired() default "";

    String[] envArgTrans() default {};
}
