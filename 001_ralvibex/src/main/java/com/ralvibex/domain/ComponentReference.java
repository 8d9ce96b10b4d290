package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A component an application tier holds, by its name and the name of its application (none for a
 * master component of the project).
 */
public final class ComponentReference {
    @NotNull private final String m_componentName;
    @Nullable private final String m_applicationName;

    public ComponentReference(@NotNull String componentName, @Nullable String applicationName) {
        m_componentName = componentName;
        m_applicationName = applicationName;
    }

    @NotNull
    public String getComponentName() {
        return m_componentName;
    }

    @Nullable
    public String getApplicationName() {
        return m_applicationName;
    }
}
