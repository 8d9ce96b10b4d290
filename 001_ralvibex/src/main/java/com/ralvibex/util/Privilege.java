package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

public enum Privilege {
    read, modify, execute, changePermissions;

    /**
     * Reading needs read; creating, updating and deleting need modify.
     */
    @NotNull
    public static Privilege fromCrudMode(@NotNull CrudMode mode) {
        return mode == CrudMode.READ || mode == CrudMode.NONE ? read : modify;
    }
}
