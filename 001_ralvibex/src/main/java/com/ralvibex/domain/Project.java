package com.ralvibex.domain;

import com.ralvibex.persistence.Path;
import com.ralvibex.persistence.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project: the container of procedures, schedules, credentials and the other objects its users
 * author.
 */
public interface Project extends ProtectedEntity, Named, PropertySheetContainer, Impersonatable, BackgroundDeletable,
        ComponentContainer, StageContainer, DeployerContainer {
    void setDescription(@Nullable String description);

    /**
     * The project's path, "/projects/P".
     *
     * @param revision the revision to see it at, null for now, the only one kept
     */
    @NotNull
    default Path getCanonicalPath(@Nullable Integer revision) {
        return Paths.project(getName());
    }

    void setWorkspaceName(@Nullable String workspaceName);

    void setResourceName(@Nullable String resourceName);

    @Nullable
    String getResourceName();

    @Nullable
    String getWorkspaceName();

    /**
     * Whether the changes of the project's objects are recorded.
     */
    boolean isTracked();

    void setTracked(boolean tracked);

    /**
     * Sets the revision from which the project's change history can be used; -1 while tracking
     * is being turned on, -2 while it is being turned off.
     */
    void setFirstUsableRevision(int firstUsableRevision);

    /**
     * Whether the project waits for the background deleter.
     */
    boolean isMarkedForDelete();

    void setDeleted(@Nullable Byte deleted);

    @Nullable
    Procedure getProcedure(@NotNull String name);

    @Nullable
    Schedule getSchedule(@NotNull String name);

    /**
     * The project's application of that name (not a revision a snapshot keeps), or null.
     */
    @Nullable
    Application getApplication(@NotNull String name);

    @Nullable
    PersistentCredential getCredential(@NotNull String name);

    @Nullable
    EnvironmentTemplate getEnvironmentTemplate(@NotNull String name);

    @Nullable
    ResourceTemplate getResourceTemplate(@NotNull String name);

    @Nullable
    Pipeline getPipeline(@NotNull String name);

    @Nullable
    Release getRelease(@NotNull String name);

    @Nullable
    WorkflowDefinition getWorkflowDefinition(@NotNull String name);

    /**
     * The plugin the project belongs to, or null for a project of its own.
     */
    @Nullable
    Plugin getPlugin();

    void setPlugin(@Nullable Plugin plugin);

    /**
     * The project's property of that name, or null.
     */
    @Nullable
    Property<?> getProperty(@NotNull String name);
}
