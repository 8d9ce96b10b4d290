package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.Nullable;

/**
 * Whom an access control entry is for.
 */
public enum PrincipalType {
    user, group;

    /**
     * The prefix of the users the server keeps for projects, e.g. "project: Default".
     */
    public static final String PROJECT_PRINCIPAL_PREFIX = "project: ";

    public static boolean isProjectPrincipal(@Nullable String name) {
        return name != null && name.startsWith(PROJECT_PRINCIPAL_PREFIX);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Required {
    }
}
