/*
 * Declares what a procedure step offers by combining many capability interfaces. It adds setters
 * for the step's id, name, owning procedure, command, description, time limit and tracking flag,
 * and getters for the attached credentials, working directory and workspace name.
 */
package com.ralvibex.domain;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of a procedure.
 */
public interface ProcedureStep extends ProtectedEntity, Named, Step, PropertySheetContainer, ParameterAttachable,
        ActualParameterContainer, Impersonatable, Credentiable, ProjectRelative, EmailNotifierContainer {
    /**
     * The credentials attached to the step, which its command may read.
     */
    @NotNull
    List<PersistentCredential> getAttachedCredentials();

    /**
     * ProcedureStepImpl stores the argument as a ProcedureImpl, so any other Procedure type fails
     * the cast there.
     */
    void setProcedure(@NotNull Procedure procedure);

    void setName(@NotNull String name);

    void setId(@NotNull UUID id);

    void setCommand(@Nullable String command);

    @Nullable
    String getWorkingDirectory();

    @Nullable
    String getWorkspaceName();

    void setDescription(@Nullable String description);

    void setTimeLimit(@Nullable String timeLimit);

    void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits);

    void setTracked(boolean tracked);

    boolean isTransient();
}
