package com.ralvibex.commander.dao;

import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentReference;
import com.ralvibex.domain.Credentiable;
import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowRuntimeTransition;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.ParameterAttachable;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.ZoneReferenceable;
import com.ralvibex.util.CollectionHolder;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the references between objects that a copy or an import meets before the objects they name
 * are all made: each is registered, by the object and the name it refers to, in a holder kept for
 * the copy, and the references are all fixed up at the end.
 */
public interface CloneHelper {
    /**
     * Points each registered reference at the object it names, now that the objects copied or
     * imported with the holder are all stored.
     */
    void fixupReferences(@NotNull CollectionHolder holder) throws InterruptedException;

    /**
     * The tier holds the component the reference names, in the tier's project (and application).
     */
    void registerApplicationTierToComponentReference(@NotNull CollectionHolder holder, @NotNull ApplicationTier tier,
            @NotNull ComponentReference componentReference);

    /**
     * The object has the credential of that name (or path) attached, resolved in its project.
     */
    void registerAttachedCredential(@NotNull CollectionHolder holder, @NotNull Credentiable credentiable,
            @NotNull @NonNls String credentialName);

    /**
     * The step has the formal parameter of that name of its procedure or process attached.
     */
    void registerAttachedParameter(@NotNull CollectionHolder holder, @NotNull ParameterAttachable container,
            @NotNull @NonNls String parameterName);

    /**
     * The component refers to the master component that the map's "masterComponentName" and
     * "masterComponentProjectName" name.
     */
    void registerComponentReferences(@NotNull CollectionHolder holder, @NotNull Component component,
            @NotNull Map<String, String> masterComponentInfo);

    /**
     * The item refers to the application, snapshot, process and components of its names.
     */
    void registerDeploymentHistoryItem(@NotNull CollectionHolder holder, @NotNull DeploymentHistoryItem historyItem);

    /**
     * The tier has the resource template of the mapping, with its count, and no other.
     */
    void registerEnvironmentTemplateTierToEnvTemplTierResourceTemplMapping(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier tier,
            @NotNull EnvTemplTierResourceTemplMapping envTemplTierResourceTemplMapping);

    /**
     * The tier has the resource.
     */
    void registerEnvironmentTemplateTierToResource(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier tier, @NotNull Resource resource);

    /**
     * The tier has the resource template of that name of its project.
     */
    void registerEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier environmentTemplateTier, @NotNull String resourceTemplateName);

    /**
     * The tier has the resource.
     */
    void registerEnvironmentTierToResource(@NotNull CollectionHolder holder, @NotNull EnvironmentTier tier,
            @NotNull Resource resource);

    /**
     * The tier has the resource pool of that name.
     */
    void registerEnvironmentTierToResourcePool(@NotNull CollectionHolder holder, @NotNull EnvironmentTier tier,
            @NotNull String resourcePoolName);

    /**
     * The subscription is the group's of that name.
     */
    void registerEventSubscriptionToGroup(@NotNull CollectionHolder holder, @NotNull EventSubscription subscription,
            @NotNull @NonNls String groupName);

    /**
     * The subscription is the user's of that name.
     */
    void registerEventSubscriptionToUser(@NotNull CollectionHolder holder, @NotNull EventSubscription subscription,
            @NotNull @NonNls String userName);

    /**
     * The state of a run is that of the flow state of that name of the run's flow.
     */
    void registerFlowRuntimeStateToFlowStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeState flowRuntimeState, @NotNull String flowStateName);

    /**
     * The state of a run started what the map's "outcome", "jobName", "processId" and
     * "flowRuntimeName" tell.
     */
    void registerFlowRuntimeStateToTaskInfoReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeState flowRuntimeState, @NotNull Map<String, String> taskInfo);

    /**
     * The transition a run took goes to its state of that name.
     */
    void registerFlowRuntimeTransitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeTransition flowRuntimeTransition, @NotNull String targetState);

    /**
     * The transition goes to the state of that name of its flow.
     */
    void registerFlowTransitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowTransition flowTransition, @NotNull String targetState);

    /**
     * The object runs as the credential of that name (or path), resolved in its project.
     */
    void registerImpersonationCredential(@NotNull CollectionHolder holder, @NotNull Impersonatable impersonatable,
            @NotNull @NonNls String credentialName);

    /**
     * The step runs on the tier of that name of its process's application.
     */
    void registerProcessStepToApplicationTierReference(@NotNull CollectionHolder holder, @NotNull ProcessStep step,
            @NotNull String tierName);

    /**
     * The release runs its pipeline, of its pipeline name, of the project of that name.
     */
    void registerRelease(@NotNull CollectionHolder holder, @NotNull Release release,
            @Nullable String pipelineProjectName);

    /**
     * The tier's resource template makes the count, given as text, of resources.
     */
    void registerResourceCountForEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier environmentTemplateTier, @NotNull String resourceCount);

    /**
     * The workflow state ran the job of that name.
     */
    void registerStateJobReference(@NotNull CollectionHolder holder, @NotNull State state,
            @NotNull @NonNls String jobName);

    /**
     * The workflow was started by the state of that path.
     */
    void registerStateReference(@NotNull CollectionHolder holder, @NotNull Workflow workflow,
            @NotNull String stateName);

    /**
     * The workflow state ran the workflow of that name of its project.
     */
    void registerStateWorkflowReference(@NotNull CollectionHolder holder, @NotNull State state,
            @NotNull @NonNls String workflowName);

    /**
     * The transition definition goes to the state definition of that name of its workflow
     * definition.
     */
    void registerTransitionDefinitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull TransitionDefinition transitionDefinition, @NotNull String targetState);

    /**
     * The transition goes to the state of that name of its workflow.
     */
    void registerTransitionToTargetStateReference(@NotNull CollectionHolder holder, @NotNull Transition transition,
            @NotNull String targetState);

    /**
     * The object is in the zone of that name.
     */
    void registerZoneReferenceable(@NotNull CollectionHolder holder, @NotNull ZoneReferenceable container,
            @NotNull @NonNls String zoneName);
}
