/*
 * Declares accessors for a workflow definition; description, project name and name template may be
 * null, while getPropertySheetId carries no nullability annotation.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface WorkflowDefinition extends Audited, Entity, Named
{

    @NonNls
    @Nullable
    String getDescription();

    @NonNls
    @Nullable
    String getProjectName();

    Long getPropertySheetId();

    @NonNls
    @Nullable
    String getWorkflowNameTemplate();
}
