package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

public interface Component extends FormalParameterContainer {
    /**
     * The application the component belongs to, or null for a project's component.
     */
    @Nullable
    Application getApplication();
}
