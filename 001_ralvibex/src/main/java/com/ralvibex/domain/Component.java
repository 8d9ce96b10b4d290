package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployable component: a master component of a project, or a component of an application,
 * which may refer to a master component instead of holding processes of its own. Its plugin
 * describes its content.
 */
public interface Component extends Credentiable, Named, FormalParameterContainer, ProcessContainer,
        PropertySheetContainer, ActualParameterContainer, Impersonatable, ProjectRelative, Described {
    /**
     * The application the component belongs to, or null for a project's component.
     */
    @Nullable
    Application getApplication();

    @NotNull
    Project getProject();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getProject();
    }

    @Nullable
    Property<?> getProperty(@NotNull String name);

    /**
     * The name as shown to users: with its application's name for an application's component.
     */
    @NotNull
    String getPrettyName();

    /**
     * The master component this one refers to, or null.
     */
    @Nullable
    Component getRefComponent();

    void setRefComponent(@Nullable Component refComponent);

    /**
     * The id, as text, of the master component this one was made to refer to, or null.
     */
    @Nullable
    String getRefComponentKey();

    void setRefComponentKey(@Nullable String refComponentKey);

    @Nullable
    String getRefComponentName();

    @Nullable
    String getRefComponentProjectName();

    @Nullable
    String getPluginKey();

    void setPluginKey(@Nullable String pluginKey);

    @Nullable
    String getPluginName();

    void setPluginName(@Nullable String pluginName);

    /**
     * Sets the artifact name shown with the component, not stored.
     */
    void setArtifactName(@Nullable String artifactName);

    /**
     * Sets the artifact version shown with the component, not stored.
     */
    void setArtifactVersion(@Nullable String artifactVersion);

    boolean isTransient();
}
