package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.Nullable;

/**
 * When a resource template's hook runs: before or after the provisioning of a pool from the
 * template, or before or after its tear-down. A container holds at most one hook of each type.
 */
public enum HookType {
    PRE_PROVISIONING, POST_PROVISIONING, PRE_TEARDOWN, POST_TEARDOWN;

    /**
     * Whether the type is one a hook may have: any but none.
     */
    public static boolean isValid(@Nullable HookType hookType) {
        return hookType != null;
    }

    /**
     * Whether a hook of the type runs before the work it belongs to.
     */
    public boolean isPre() {
        return this == PRE_PROVISIONING || this == PRE_TEARDOWN;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidHookType";
    }
}
