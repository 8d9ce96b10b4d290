/*
 * Declares what a release note lets callers change: its name, its text and the project name it
 * records.
 */
package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note kept on a release.
 */
public interface Note extends ProtectedEntity, Named {
    void setName(@NotNull String name);

    @Nullable
    String getNote();

    void setNote(@Nullable String note);

    void setProjectName(@Nullable String projectName);

    boolean isTransient();
}
