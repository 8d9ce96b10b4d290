/*
 * Declares an edge between two steps of one process, held as entity references, with a required
 * branch type and optional branch condition settings. Only the branch fields have setters, so the
 * process, source and target stay fixed once the edge exists.
 */
package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a step of a process, the target, wait for another, the source.
 */
public interface ProcessDependency extends Entity {
    @NotNull
    Process getProcess();

    @NotNull
    EntityReference getSource();

    @NotNull
    EntityReference getTarget();

    @NotNull
    BranchType getBranchType();

    void setBranchType(@NotNull BranchType branchType);

    @Nullable
    BranchConditionType getBranchConditionType();

    void setBranchConditionType(@Nullable BranchConditionType branchConditionType);

    @Nullable
    String getBranchCondition();

    void setBranchCondition(@Nullable String branchCondition);

    void setBranchConditionName(@Nullable String branchConditionName);
}
