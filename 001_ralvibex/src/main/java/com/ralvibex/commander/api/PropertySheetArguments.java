/*
 * Declares the optional arguments an API call can use to find a property sheet. A caller can give
 * the sheet's primary key, a FindObjects object id, a system object, a context entity, or the
 * names of its container and enclosing objects, plus a property path. Every getter is @Nullable,
 * so any argument the caller leaves out comes back as null, and a consumer has to check which
 * locators are present. Most container-name getters also carry @Expand and @OptionalName. The id,
 * path, system-object and context-object getters use their own types and validation annotations
 * instead.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.domain.SystemObjectName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNameOrId;
import com.ralvibex.validation.OptionalObject;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface PropertySheetArguments extends Arguments {

    /**
     * Identifies the sheet directly by UUID instead of through container names. The job locator
     * further down instead takes a name or an id in one String.
     */
    @ApiArgument(description = "The primary key of the property sheet which owns the property.")
    @Nullable @OptionalId UUID getPropertySheetId();

    /**
     * The name-based locators from here on each return null when absent. A caller fills in the
     * ones that describe its container and leaves the rest null, so many of them are usually null
     * together.
     */
    @ApiArgument(description = "The name of the application  tier container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getApplicationTierName();

    @ApiArgument(description = "The name of the project container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getProjectName();

    @ApiArgument(description = "The name of the artifact container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getArtifactName();

    @ApiArgument(description = "The name of the task which owns property sheet.")
    @Expand @Nullable @OptionalName String getTaskName();

    @ApiArgument(description = "The name of the environment container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getEnvironmentName();

    @ApiArgument(description = "The name of the state definition container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getStateDefinitionName();

    @ApiArgument(description = "The name of the workflow definition container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getWorkflowDefinitionName();

    @ApiArgument(description = "The name of the credential container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getCredentialName();

    @ApiArgument(description = "The name of the flow state  container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getFlowRuntimeStateName();

    @ApiArgument(description = "The name of the pipeline container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getPipelineName();

    @ApiArgument(description = "The name of the flow container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getFlowName();

    @ApiArgument(description = "The name of the component container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getComponentName();

    @ApiArgument(description = "The name of the flow runtime container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getFlowRuntimeName();

    @ApiArgument(description = "The name of the release container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getReleaseName();

    @ApiArgument(description = "The name of the workspace container of the property sheet.")
    @Expand @Nullable @OptionalName String getWorkspaceName();

    @ApiArgument(description = "The name of the notifier container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getNotifierName();

    @ApiArgument(description = "The name of the state container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getStateName();

    @ApiArgument(description = "The name of the transition definition container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getTransitionDefinitionName();

    @ApiArgument(description = "The name of the transition container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getTransitionName();

    @ApiArgument(description = "The name of the snapshot container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getSnapshotName();

    @ApiArgument(description = "The name of the flow state  container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getFlowStateName();

    @ApiArgument(description = "The name of the repository container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getRepositoryName();

    @ApiArgument(description = "The name of the plugin container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getPluginName();

    @ApiArgument(description = "The name of the resource container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getResourceName();

    @ApiArgument(description = "The name of the group container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getGroupName();

    @ApiArgument(description = "The name of the resource pool container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getResourcePoolName();

    @ApiArgument(description = "The name of the flow transition container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getFlowTransitionName();

    @ApiArgument(description = "The name of the step container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getStepName();

    @ApiArgument(description = "The name of the procedure container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getProcedureName();

    @ApiArgument(description = "The name of the stage container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getStageName();

    @ApiArgument(description = "The name of the environment tier container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getEnvironmentTierName();

    @ApiArgument(description = "The name of the environment template tier container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getEnvironmentTemplateTierName();

    /**
     * The job step is found by primary key and is typed as UUID, like getPropertySheetId. Its job
     * is found through getJobId, which accepts a name or an id.
     */
    @ApiArgument(description = "The primary key of the job-step container of the property sheet which owns the property.")
    @Nullable @OptionalId UUID getJobStepId();

    @ApiArgument(description = "The name of the workflow container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getWorkflowName();

    @ApiArgument(description = "The name of the gateway container of the property sheet.")
    @Expand @Nullable @OptionalName String getGatewayName();

    @ApiArgument(description = "The name of the schedule container of the property sheet.")
    @Expand @Nullable @OptionalName String getScheduleName();

    @ApiArgument(description = "The name of the application container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getApplicationName();

    @ApiArgument(description = "Property path string.")
    @Nullable @OptionalClob(code = "InvalidPropertyName") String getPath();

    /**
     * Works together with getProcessStepName: a process-step container needs both names, while a
     * process container needs this one alone.
     */
    @ApiArgument(description = "The name of the process, if the container is a process or process step.")
    @Expand @Nullable @OptionalName String getProcessName();

    @ApiArgument(description = "The name of the process step, if the container is a process step.")
    @Expand @Nullable @OptionalName String getProcessStepName();

    @ApiArgument(description = "The name of the artifactVersion container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getArtifactVersionName();

    @ApiArgument(description = "The object id as returned by FindObjects.")
    @Nullable @OptionalName String getObjectId();

    @ApiArgument(description = "The name of the environment template  container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getEnvironmentTemplateName();

    @ApiArgument(description = "The primary key or name of the job container of the property sheet which owns the property.")
    @Nullable @OptionalNameOrId String getJobId();

    /**
     * Returns a SystemObjectName value rather than a String. It is validated by the nested
     * SystemObjectName.Optional annotation instead of the name or id annotations used elsewhere.
     */
    @ApiArgument(description = "The system object.")
    @Nullable @SystemObjectName.Optional SystemObjectName getSystemObjectName();

    @ApiArgument(description = "The name of the zone container of the property sheet.")
    @Expand @Nullable @OptionalName String getZoneName();

    @ApiArgument(description = "The name of the user container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getUserName();

    @ApiArgument(description = "The name of the resource template container of the property sheet which owns the property.")
    @Expand @Nullable @OptionalName String getResourceTemplateName();

    /**
     * The generic getter name stands for an emailConfig container, as its description states. It
     * is validated and expanded like the other container names.
     */
    @ApiArgument(description = "The name of the emailConfig container that owns the property.")
    @Expand @Nullable @OptionalName String getConfigName();

    @Nullable
    @OptionalObject(type=ProtectedEntity.class)
    Entity getContextObject();
}
