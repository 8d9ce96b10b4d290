/*
 * Adds to the credential arguments twelve optional, expandable names, one for each kind of object
 * a credential can go to; each may be null when not given.
 */
package com.ralvibex.commander.api;

import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Names a credential of the project and the object it is attached to or detached from.
 */
public interface AttachCredentialArguments extends CredentialArguments {
    @Expand @Nullable @OptionalName String getApplicationName();

    @Expand @Nullable @OptionalName String getComponentName();

    @Expand @Nullable @OptionalName String getProcessName();

    @Expand @Nullable @OptionalName String getProcessStepName();

    @Expand @Nullable @OptionalName String getProcedureName();

    @Expand @Nullable @OptionalName String getStepName();

    @Expand @Nullable @OptionalName String getScheduleName();

    @Expand @Nullable @OptionalName String getWorkflowDefinitionName();

    @Expand @Nullable @OptionalName String getStateDefinitionName();

    @Expand @Nullable @OptionalName String getPipelineName();

    @Expand @Nullable @OptionalName String getStageName();

    @Expand @Nullable @OptionalName String getTaskName();
}
