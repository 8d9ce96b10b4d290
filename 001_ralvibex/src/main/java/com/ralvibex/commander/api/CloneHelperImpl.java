/*
 * Defers cross-reference resolution while entities are being cloned or imported, by recording now
 * what should link to what and resolving those links later. The register methods each add a pair,
 * an entity plus a target name or info map, to a named collection in a caller-supplied
 * CollectionHolder. Later, fixupReferences walks those collections in a fixed order. For each
 * entry it reloads the source entity by class and id through the Dao, finds the target by name
 * through a factory or the entity locator, and sets the link. The holder is the only state carried
 * between the register phase and the fixup phase.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.commander.dao.CloneHelper;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.EntityRevisionFactory;
import com.ralvibex.commander.dao.EnvTemplTierResourceTemplMappingFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierFactory;
import com.ralvibex.commander.dao.EnvironmentTierFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowStateFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentReference;
import com.ralvibex.domain.Credentiable;
import com.ralvibex.domain.DeploymentDetailsItem;
import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.domain.EventSubscriptionImpl;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowRuntimeTransition;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowTaskInfo;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.ParameterAttachable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.User;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowAction;
import com.ralvibex.domain.Zone;
import com.ralvibex.domain.ZoneReferenceable;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionHolder;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.ToStringSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless apart from its injected collaborators: all pending work lives in the CollectionHolder
 * passed to each call, so one instance can serve many clone operations provided each uses its own
 * holder.
 */
public class CloneHelperImpl extends ToStringSupport implements CloneHelper {

    final private static Log log = LogFactory.getLog(CloneHelperImpl.class);

    @Lazywired
    protected AclManager m_aclManager;

    @Lazywired
    private CredentialFactory m_credentialFactory;
    @Lazywired
    private ComponentFactory m_componentFactory;
    /**
     * Used by nearly every fixup to reload the registered entity by runtime class and id, so links
     * are set on the instance held by the current session rather than on the object captured at
     * registration time; also resolves jobs, groups and users by name.
     */
    @Lazywired
    private Dao m_dao;
    /**
     * Resolves targets from specifiers that chain a parent entity with a child name, such as a
     * workflow plus a state name; used with both loadRequired and loadOptional.
     */
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private EntityRevisionFactory m_entityRevisionFactory;
    @Lazywired
    private EnvironmentTierFactory m_environmentTierFactory;
    @Lazywired
    private EnvTemplTierResourceTemplMappingFactory m_envTemplTierResourceTemplMappingFactory;
    @Lazywired
    private EnvironmentTemplateTierFactory m_environmentTemplateTierFactory;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private PipelineFactory m_pipelineFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    /**
     * Evaluates workflow action paths against the current context, returning whatever object the
     * path names.
     */
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    /**
     * Opens an entity session for each running workflow collected in the holder.
     */
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private ZoneFactory m_zoneFactory;
    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;

    @Lazywired
    private FlowStateFactory m_flowStateFactory;

    @Lazywired
    private ApplicationFactory m_applicationFactory;

    @Lazywired
    private ProcessFactory m_processFactory;

    /**
     * Runs every fixup once, in this order, over whatever the holder collected; the holder must be
     * fully populated before the call. Collections that were never registered are walked like any
     * others, so for them a fixup does no work. Credential, parameter, impersonation and zone
     * collections are cleared after use, while the others stay in the holder.
     */
    @Override
    public void fixupReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        fixupImpersonationCredentials(holder);
        fixupApplicationTierToComponentReferences(holder);
        fixupComponentToMasterComponentReferences(holder);
        fixupEnvironmentTierToResource(holder);
        fixupEnvironmentTierToResourcePool(holder);
        fixupEnvironmentTemplateTierToResource(holder);
        fixupEnvironmentTemplateTierToEnvTemplTierResourceTemplMapping(holder);
        fixupEnvironmentTemplateTierToResourceTemplate(holder);
        fixupFlowRuntimeStateToFlowStateReferences(holder);
        fixupFlowRuntimeStateToTaskInfoReferences(holder);
        fixupFlowRuntimeTransitionToTargetStateReferences(holder);
        fixupFlowTransitionToTargetStateReferences(holder);
        fixupReleasePipeline(holder);
        // Must follow the two resource-template fixups above, because it updates the resource
        // count on a mapping of the tier and logs an error when the tier has none.
        fixupResourceCountForEnvironmentTemplateTierToResourceTemplate(holder);
        fixupEventSubscriptionToGroupReferences(holder);
        fixupEventSubscriptionToUserReferences(holder);
        fixupAttachedCredentials(holder);
        fixupAttachedParameters(holder);
        fixupStateJobReferences(holder);
        fixupStateWorkflowReferences(holder);
        fixupTransitionDefinitionToTargetStateReferences(holder);
        fixupTransitionToTargetStateReferences(holder);
        fixupWorkflowStateReferences(holder);
        fixupWorkflowActionReferences(holder);
        // Reads the running-workflow collection that the holder was given directly; no register
        // method in this class adds to it.
        fixupRunningWorkflows(holder);
        fixupZoneReferences(holder);
        fixupProcessStepToApplicationTierReference(holder);
        // Runs last; it links history items to applications, processes and components by name,
        // which needs those entities to be findable by then.
        fixupDeploymentHistoryItem(holder);
    }

    /**
     * Queued under applicationTierToComponentReference; the reference's component and application
     * names are resolved later against the tier's owning project and revision.
     */
    @Override
    public void registerApplicationTierToComponentReference(@NotNull CollectionHolder holder,
            @NotNull ApplicationTier tier, @NotNull ComponentReference componentReference)
    {
        holder.addToCollection(ArgumentName.applicationTierToComponentReference,
            new Pair<ApplicationTier, ComponentReference>(tier, componentReference));
    }

    /**
     * Only the credential name or path is stored; fixupAttachedCredentials resolves it, scoped to
     * the owning project when the entity is project-relative.
     */
    @Override
    public void registerAttachedCredential(@NotNull CollectionHolder holder,
            @NotNull Credentiable credentiable, @NotNull @NonNls String credentialName)
    {
        holder.addToCollection(ArgumentName.attachedCredentials,
            new Pair<Credentiable, String>(credentiable, credentialName));
    }

    /**
     * The parameter name is later looked up on the procedure or process that owns the step; other
     * ParameterAttachable kinds are silently ignored at fixup time.
     */
    @Override
    public void registerAttachedParameter(@NotNull CollectionHolder holder, @NotNull ParameterAttachable container,
            @NotNull @NonNls String parameterName)
    {
        holder.addToCollection(ArgumentName.attachedParameters, new Pair<ParameterAttachable, String>(container,
                parameterName));
    }

    /**
     * The map is read for the keys masterComponentName and masterComponentProjectName; unless both
     * are present, no master link is made.
     */
    @Override
    public void registerComponentReferences(@NotNull CollectionHolder holder,
        @NotNull Component component, @NotNull Map<String, String> masterComponentInfo)
    {
        holder.addToCollection(ArgumentName.masterComponentForReferenceComponent,
            new Pair<Component, Map<String, String>>(component, masterComponentInfo));
    }

    /**
     * Stored without a pair: the fixup derives everything from the item's own environment,
     * application, snapshot and process names.
     */
    @Override
    public void registerDeploymentHistoryItem(@NotNull CollectionHolder holder,
            @NotNull DeploymentHistoryItem historyItem)
    {
        holder.addToCollection(ArgumentName.deploymentHistoryItem, historyItem);
    }

    /**
     * The mapping carries the resource template name and count; at fixup the tier's existing
     * mappings are deleted and this one is re-added by template lookup.
     */
    @Override
    public void registerEnvironmentTemplateTierToEnvTemplTierResourceTemplMapping(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier tier, @NotNull EnvTemplTierResourceTemplMapping envTemplTierResourceTemplMapping)
    {
        holder.addToCollection(ArgumentName.environmentTemplateTierToEnvTemplTierResourceTemplMapping,
            new Pair<EnvironmentTemplateTier, EnvTemplTierResourceTemplMapping>(tier, envTemplTierResourceTemplMapping));
    }

    @Override
    public void registerEnvironmentTemplateTierToResource(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier tier, @NotNull Resource resource)
    {
        holder.addToCollection(ArgumentName.environmentTemplateTierToResource,
            new Pair<EnvironmentTemplateTier, Resource>(tier, resource));
    }

    /**
     * Unlike the mapping variant, this path adds the template with no resource count; the count
     * may be set afterwards by the separate count registration.
     */
    @Override
    public void registerEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier environmentTemplateTier, @NotNull String resourceTemplateName)
    {
        holder.addToCollection(ArgumentName.environmentTemplateTierToResourceTemplate,
            new Pair<EnvironmentTemplateTier, String>(environmentTemplateTier, resourceTemplateName));
    }

    @Override
    public void registerEnvironmentTierToResource(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTier tier, @NotNull Resource resource)
    {
        holder.addToCollection(ArgumentName.environmentTierToResource,
            new Pair<EnvironmentTier, Resource>(tier, resource));
    }

    /**
     * The pool is looked up by name alone, with no project scope, when the fixup runs.
     */
    @Override
    public void registerEnvironmentTierToResourcePool(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTier tier, @NotNull String resourcePoolName)
    {
        holder.addToCollection(ArgumentName.environmentTierToResourcePool,
            new Pair<EnvironmentTier, String>(tier, resourcePoolName));
    }

    /**
     * Stored under the groupName key; user subscriptions use the separate userName key, so the
     * same subscription can be registered for both.
     */
    @Override
    public void registerEventSubscriptionToGroup(@NotNull CollectionHolder holder,
            @NotNull EventSubscription subscription, @NotNull @NonNls String groupName)
    {
        holder.addToCollection(ArgumentName.groupName, new Pair<EventSubscription, String>(subscription, groupName));
    }

    /**
     * At fixup only subscriptions that already have an id are linked; transient ones are skipped
     * without error.
     */
    @Override
    public void registerEventSubscriptionToUser(@NotNull CollectionHolder holder,
            @NotNull EventSubscription subscription, @NotNull @NonNls String userName)
    {
        holder.addToCollection(ArgumentName.userName, new Pair<EventSubscription, String>(subscription, userName));
    }

    /**
     * The name is resolved against the flow that the runtime state's flow runtime belongs to;
     * entries for transient states are skipped.
     */
    @Override
    public void registerFlowRuntimeStateToFlowStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeState flowRuntimeState, @NotNull String flowStateName)
    {
        holder.addToCollection(ArgumentName.flowRuntimeStateToFlowStateReferences,
            new Pair<FlowRuntimeState, String>(flowRuntimeState, flowStateName));
    }

    /**
     * Keys read at fixup are outcome, jobName, processId and flowRuntimeName; without outcome
     * nothing is attached.
     */
    @Override
    public void registerFlowRuntimeStateToTaskInfoReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeState flowRuntimeState, @NotNull Map<String, String> taskInfo)
    {
        holder.addToCollection(ArgumentName.flowRuntimeStateToTaskInfoReferences,
                new Pair<FlowRuntimeState, Map<String, String>>(flowRuntimeState, taskInfo));
    }

    /**
     * The target is another runtime state of the same flow runtime, found by name through the
     * entity locator.
     */
    @Override
    public void registerFlowRuntimeTransitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowRuntimeTransition flowRuntimeTransition, @NotNull String targetState)
    {
        holder.addToCollection(ArgumentName.flowRuntimeTransitionToTargetStateReferences,
            new Pair<FlowRuntimeTransition, String>(flowRuntimeTransition, targetState));
    }

    @Override
    public void registerFlowTransitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull FlowTransition flowTransition, @NotNull String targetState)
    {
        holder.addToCollection(ArgumentName.flowTransitionToTargetStateReferences,
            new Pair<FlowTransition, String>(flowTransition, targetState));
    }

    @Override
    public void registerImpersonationCredential(@NotNull CollectionHolder holder,
            @NotNull Impersonatable impersonatable, @NotNull @NonNls String credentialName)
    {
        holder.addToCollection(ArgumentName.impersonationCredentials,
            new Pair<Impersonatable, String>(impersonatable, credentialName));
    }

    /**
     * The tier name is resolved within the application that owns the step's process.
     */
    @Override
    public void registerProcessStepToApplicationTierReference(@NotNull CollectionHolder holder,
            @NotNull ProcessStep step, @NotNull String tierName)
    {
        holder.addToCollection(ArgumentName.processStepToApplicationTierReference,
            new Pair<ProcessStep, String>(step, tierName));
    }

    /**
     * A null project name is allowed and means the release is left without a pipeline; the
     * pipeline name itself comes from the release when the fixup runs.
     */
    @Override
    public void registerRelease(@NotNull CollectionHolder holder, @NotNull Release release, @Nullable String pipelineProjectName) {
        holder.addToCollection(ArgumentName.releasePipeline,
                new Pair<Release, String>(release, pipelineProjectName));
    }

    /**
     * The count stays a string until fixup; text Integer.valueOf cannot parse yields a logged
     * error and a null count.
     */
    @Override
    public void registerResourceCountForEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder,
            @NotNull EnvironmentTemplateTier environmentTemplateTier, @NotNull String resourceCount)
    {
        holder.addToCollection(ArgumentName.environmentTemplateTierToResourceTemplateCount,
            new Pair<EnvironmentTemplateTier, String>(environmentTemplateTier, resourceCount));
    }

    @Override
    public void registerStateJobReference(@NotNull CollectionHolder holder, @NotNull State state,
            @NotNull @NonNls String jobName)
    {
        holder.addToCollection(ArgumentName.stateJobReferences, new Pair<State, String>(state, jobName));
    }

    /**
     * Queued as a workflow-state reference; the fixup uses the name as a path to find the state
     * that becomes the workflow's calling state.
     */
    @Override
    public void registerStateReference(@NotNull CollectionHolder holder, @NotNull Workflow workflow,
            @NotNull String stateName)
    {
        holder.addToCollection(ArgumentName.workflowStateReferences, new Pair<Workflow, String>(workflow, stateName));
    }

    /**
     * Resolved as a sub-workflow in the state's owning project; a missing workflow sets null
     * rather than failing.
     */
    @Override
    public void registerStateWorkflowReference(@NotNull CollectionHolder holder, @NotNull State state,
            @NotNull @NonNls String workflowName)
    {
        holder.addToCollection(ArgumentName.stateWorkflowReferences, new Pair<State, String>(state, workflowName));
    }

    /**
     * The target state definition is looked up in the same workflow definition as the transition's
     * source state definition.
     */
    @Override
    public void registerTransitionDefinitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull TransitionDefinition transitionDefinition, @NotNull String targetState)
    {
        holder.addToCollection(ArgumentName.transitionDefinitionToTargetStateReferences,
            new Pair<TransitionDefinition, String>(transitionDefinition, targetState));
    }

    @Override
    public void registerTransitionToTargetStateReference(@NotNull CollectionHolder holder,
            @NotNull Transition transition, @NotNull String targetState)
    {
        holder.addToCollection(ArgumentName.transitionToTargetStateReferences,
            new Pair<Transition, String>(transition, targetState));
    }

    /**
     * The zone is resolved by name only; unresolved names are logged as warnings and leave the
     * zone unchanged.
     */
    @Override
    public void registerZoneReferenceable(@NotNull CollectionHolder holder, @NotNull ZoneReferenceable container,
            @NotNull @NonNls String zoneName)
    {
        holder.addToCollection(ArgumentName.zoneReferences, new Pair<ZoneReferenceable, String>(container, zoneName));
    }

    /**
     * Links each imported application tier to its component. If the reference names an application
     * that differs from the one the tier belongs to, the tier's own application name is used
     * instead. The lookup is scoped by project, optional application and the tier's revision id.
     */
    void fixupApplicationTierToComponentReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<ApplicationTier, ComponentReference>> refs = holder.getCollection(
                ArgumentName.applicationTierToComponentReference);

        for (Pair<ApplicationTier, ComponentReference> entry : refs) {
            ApplicationTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            // Asserts check only under -ea; without them a missing id or reload failure shows up
            // as a later exception instead.
            ApplicationTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            final Application importedApp = loaded.getApplication();

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String targetName = entry.getSecond().getComponentName();
            final String projectName = loaded.getOwningProject().getName();
            String appName = entry.getSecond().getApplicationName();

            if (!StringUtil.isEmpty(appName) && !appName.equals(importedApp.getName())) {
                // If Application name provided for the reference does not match imported application name
                // use name of an imported application
                appName = importedApp.getName();
            }

            // Empty application names become null so the lookup is not narrowed by application;
            // the revision id keeps it within the tier's own revision.
            Component component = m_componentFactory.findByName(projectName, targetName, StringUtil.isEmpty(appName) ? null : appName, loaded.getRevisionId());

            if (component == null) {
                // For component web in project P with application B, the message reads: Component
                // 'web' does not exist in Project 'P' Application 'B'; with no application the
                // suffix is dropped.
                String appMessage = StringUtil.isEmpty(appName) ? "" : (" Application '" + appName + "'");

                // Unlike most fixups, which log and continue, an unresolved component aborts the
                // whole fixup pass by throwing.
                throw EcException.code(ErrorCodes.NoSuchComponent)
                        .message("Component '%s' does not exist in Project '%s'" + appMessage, targetName, projectName)
                        .build();
            }

            loaded.addComponent(component);
        }
    }

    /**
     * Attaches named credentials to their entities; an unresolved name is only warned about, so
     * that entity keeps no credential from this entry.
     */
    void fixupAttachedCredentials(@NotNull CollectionHolder holder) {
        final Collection<Pair<Credentiable, String>> credentials = holder.getCollection(ArgumentName.attachedCredentials);

        for (Pair<Credentiable, String> entry : credentials) {
            Credentiable credentiable = entry.getFirst();
            // The reloaded entity is also what resolveCredentialName inspects, so the project
            // scope comes from the session's copy.
            credentiable = m_dao.get(credentiable.getClass(), credentiable.getId());
            assert credentiable != null;
            final String credName = entry.getSecond();

            final PersistentCredential credential = resolveCredentialName(credentiable, credName);
            if (credential == null) {
                log.warn("Unable to resolve attached credential name %s", credName);
            }
            else {
                credentiable.attachCredential(credential);
            }
        }

        // Clearing prevents the same credentials from being attached again if this collection is
        // processed a second time.
        credentials.clear();
    }

    /**
     * Attaches the formal parameter with the registered name from the step's owning procedure or
     * process; other ParameterAttachable kinds find no container and are skipped.
     */
    void fixupAttachedParameters(@NotNull CollectionHolder holder) {
        final Collection<Pair<ParameterAttachable, String>> parameters =
            holder.getCollection(ArgumentName.attachedParameters);

        for (Pair<ParameterAttachable, String> entry : parameters) {
            ParameterAttachable step = entry.getFirst();
            step = m_dao.get(step.getClass(), step.getId());
            assert step != null;

            final String paramName = entry.getSecond();
            FormalParameterContainer container = null;

            if (step instanceof ProcedureStep) {
                container = ((ProcedureStep) step).getProcedure();
            }
            else if (step instanceof ProcessStep) {
                container = ((ProcessStep) step).getProcess();
            }

            if (container != null) {
                final FormalParameter param = container.getFormalParameter(paramName);
                // The parameter is expected to exist on the container by the time fixup runs; a
                // null here would reach attachParameter when assertions are off.
                assert param != null;
                step.attachParameter(param);
            }
        }

        parameters.clear();
    }

    /**
     * Points reference components at their master component, found by project and component name,
     * and keeps the stored key in sync with the master's UUID.
     */
    void fixupComponentToMasterComponentReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<Component, Map<String, String>>> refs = holder.getCollection(
            ArgumentName.masterComponentForReferenceComponent);


        for (Pair<Component, Map<String, String>> entry : refs) {
            Component component = entry.getFirst();
            assert component.hasId() : component + " must not be transient";
            Component loaded = m_dao.get(component.getClass(), component.getId());
            assert loaded != null : "Object not in session: " + component;

            Component masterComponent = null;
            String masterComponentName = null;
            String masterComponentProjectName = null;
            final Map<String, String> masterComponentInfo = entry.getSecond();

            if (masterComponentInfo.containsKey("masterComponentName")) {
                masterComponentName = masterComponentInfo.get("masterComponentName");
            }

            if (masterComponentInfo.containsKey("masterComponentProjectName")) {
                masterComponentProjectName = masterComponentInfo.get("masterComponentProjectName");
            }

            // Both names must be present; for example a map holding only masterComponentName
            // leaves masterComponent null and nothing is changed.
            if (masterComponentName != null && masterComponentProjectName != null) {
                masterComponent = m_componentFactory.findByName(masterComponentProjectName, masterComponentName);
            }

            if (loaded != null && masterComponent != null) {
                loaded.setRefComponent(masterComponent);

                // The comparison ignores case, so a key differing from the master UUID only in
                // letter case is left as it was; any other difference rewrites it.
                final String masterComponentUUID = masterComponent.getUUID().toString();
                if (!masterComponentUUID.equalsIgnoreCase(loaded.getRefComponentKey())) {
                    loaded.setRefComponentKey(masterComponent.getUUID().toString());
                }

            }
        }
    }

    /**
     * Fills in id references on deployment history items from the names they were imported with.
     * The head application is looked up first; if a snapshot name resolves to an entity revision,
     * that revision's application is used for process and component lookups. Items whose head
     * application is not found are left unchanged.
     */
    void fixupDeploymentHistoryItem(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<DeploymentHistoryItem> historyItems = holder.getCollection(ArgumentName.deploymentHistoryItem);
        for (DeploymentHistoryItem parsedHistoryItem : historyItems) {
            final DeploymentHistoryItem historyItem = m_dao.get(parsedHistoryItem.getClass(), parsedHistoryItem.getId());
            assert historyItem != null;
            final String projectName = historyItem.getEnvironment().getProject().getName();
            // A null third argument asks for the application without revision scoping, recorded
            // below as the head application id.
            final Application headApplication = m_applicationFactory.findByName(projectName, historyItem.getApplicationName(), null);

            if (headApplication != null) {
                historyItem.setHeadApplicationId(headApplication.getUUID());
                Application application = headApplication;

                UUID revisionId;
                if (historyItem.getSnapshotName() != null) {
                    final Snapshot snapshot = headApplication.getSnapshot(historyItem.getSnapshotName());
                    if (snapshot != null && snapshot.getEntityRevision() != null) {
                        revisionId = snapshot.getEntityRevision().getUUID();
                        // The application variable is replaced even when this lookup returns null,
                        // which then suppresses the process and component lookups below.
                        application = m_applicationFactory.findByProjectAndRevisionId(projectName, revisionId);
                        if (application != null) {
                            historyItem.setApplicationId(application.getUUID());
                        }
                    }
                }

                // Covers both a missing snapshot and a failed revision lookup: for example,
                // snapshot s1 absent makes the application id equal the head application id.
                if (historyItem.getApplicationId() == null) {
                    historyItem.setApplicationId(historyItem.getHeadApplicationId());
                }

                com.ralvibex.domain.Process applicationProcess = null;
                // The process is taken from the snapshot's application when one was found,
                // otherwise from the head application.
                if (historyItem.getApplicationProcessName() != null) {
                    applicationProcess = application != null ? application.getProcess(historyItem.getApplicationProcessName()) : null;
                }

                if (applicationProcess != null) {
                    historyItem.setApplicationProcessId(applicationProcess.getUUID());
                }

                // Each details item is matched by component name; the component process id is set
                // only when both component and named process exist.
                for (DeploymentDetailsItem detailsItem : historyItem.getDeploymentDetailsItems()) {
                    final Component component = application != null ?
                        application.getComponent(detailsItem.getComponentName()) : null;

                    if (component != null) {
                        detailsItem.setComponentId(component.getUUID());
                        final com.ralvibex.domain.Process componentProcess = component.getProcess(detailsItem.getComponentProcessName());
                        if (componentProcess != null) {
                            detailsItem.setComponentProcessId(componentProcess.getUUID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds each template tier's resource template mapping from the registered mapping: the
     * tier's current mappings are deleted, then the mapping's template is found by name in the
     * tier's project and added back with its resource count.
     */
    void fixupEnvironmentTemplateTierToEnvTemplTierResourceTemplMapping(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTemplateTier, EnvTemplTierResourceTemplMapping>> refs = holder.getCollection(
                ArgumentName.environmentTemplateTierToEnvTemplTierResourceTemplMapping);

        for (Pair<EnvironmentTemplateTier, EnvTemplTierResourceTemplMapping> entry : refs) {
            EnvironmentTemplateTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";

            EnvironmentTemplateTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            // Remove all ResourceTemplateMappings; the following code will only add the deleted one back in.
            if (!CollectionUtil.isEmpty(tier.getResourceTemplateMappings())) {
                // The mappings are read from the registered tier object rather than the reloaded
                // one.
                for (EnvTemplTierResourceTemplMapping envTemplTierResourceTemplMapping : tier.getResourceTemplateMappings()) {
                    m_envTemplTierResourceTemplMappingFactory.delete(envTemplTierResourceTemplMapping);
                }
            }

            final EnvTemplTierResourceTemplMapping envTemplTierResourceTemplMapping = entry.getSecond();
            final ResourceTemplate resourceTemplate =
                    m_resourceTemplateFactory.findByName(loaded.getOwningProject().getName(),
                            envTemplTierResourceTemplMapping.getResourceTemplateName());
            // A missing template is logged and skipped, so that tier is left without the mappings
            // deleted above.
            if (resourceTemplate == null) {
                log.error("Couldn't locate resource template \"%s\" to add to Environment Template Tier:%s!",
                                envTemplTierResourceTemplMapping.getResourceTemplateName(), loaded.getName());
                continue;
            }

            final Integer resourceCount = envTemplTierResourceTemplMapping.getResourceCount();
            // The final true flag is passed here and in the name-only template fixup alike.
            m_environmentTemplateTierFactory.addResourceTemplate(loaded, resourceTemplate, resourceCount, true);
        }
    }

    /**
     * The resource object is passed as registered, without reloading it through the Dao.
     */
    void fixupEnvironmentTemplateTierToResource(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTemplateTier, Resource>> refs = holder.getCollection(
            ArgumentName.environmentTemplateTierToResource);

        for (Pair<EnvironmentTemplateTier, Resource> entry : refs) {
            EnvironmentTemplateTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            EnvironmentTemplateTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            final Resource resource = entry.getSecond();
            m_environmentTemplateTierFactory.addResource(loaded, resource);
        }
    }

    /**
     * Adds a resource template found by name in the tier's project, with a null count;
     * fixupResourceCountForEnvironmentTemplateTierToResourceTemplate may set the count afterwards.
     */
    void fixupEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTemplateTier, String>> refs = holder.getCollection(
            ArgumentName.environmentTemplateTierToResourceTemplate);

        for (Pair<EnvironmentTemplateTier, String> entry : refs) {
            EnvironmentTemplateTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            EnvironmentTemplateTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            final String resourceTemplateName = entry.getSecond();
            final ResourceTemplate resourceTemplate =
                    m_resourceTemplateFactory.findByName(loaded.getOwningProject().getName(), resourceTemplateName);
            if (resourceTemplate == null) {
                log.error("Couldn't locate resource template \"%s\" to add to Environment Template Tier:%s!",
                        resourceTemplateName, loaded.getName());
                continue;
            }

            m_environmentTemplateTierFactory.addResourceTemplate(loaded, resourceTemplate, null, true);
        }
    }

    /**
     * Attaches resources to environment tiers, reloading the resource by its class and id before
     * adding it.
     */
    void fixupEnvironmentTierToResource(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTier, Resource>> refs = holder.getCollection(
            ArgumentName.environmentTierToResource);

        for (Pair<EnvironmentTier, Resource> entry : refs) {
            EnvironmentTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            EnvironmentTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            Resource resource = m_dao.load(entry.getSecond().getClass(), entry.getSecond().getId());
            m_environmentTierFactory.addResource(loaded, resource);
        }
    }


    /**
     * Attaches the named resource pool to each environment tier; unknown pool names are logged as
     * errors and skipped.
     */
    void fixupEnvironmentTierToResourcePool(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTier, String>> refs = holder.getCollection(
            ArgumentName.environmentTierToResourcePool);

        for (Pair<EnvironmentTier, String> entry : refs) {
            EnvironmentTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            EnvironmentTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            final String resourcePoolName = entry.getSecond();
            final ResourcePool resourcePool = m_resourcePoolFactory.findByName(resourcePoolName);
            if (resourcePool == null) {
                log.error("Couldn't locate resource pool \"%s\" to add to EnvironmentTier:%s!", resourcePoolName, tier.getName());
                continue;
            }

            m_environmentTierFactory.addResourcePool(loaded, resourcePool);
        }
    }

    /**
     * Links subscriptions to groups by name; each subscription is reloaded as
     * EventSubscriptionImpl whatever its registered runtime class.
     */
    void fixupEventSubscriptionToGroupReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EventSubscription, String>> refs = holder.getCollection(ArgumentName.groupName);

        for (Pair<EventSubscription, String> entry : refs) {
            EventSubscription subscription = entry.getFirst();
            assert subscription.hasId() : subscription + " must not be transient";
            subscription = m_dao.get(EventSubscriptionImpl.class, subscription.getId());
            assert subscription != null;

            final String groupName = entry.getSecond();
            // Whatever findEntityByName returns for the group type is cast and stored, with no
            // check here for a missing group.
            subscription.setGroup((Group) m_dao.findEntityByName(Type.group, groupName));
        }
    }

    /**
     * Same as the group variant, but for users, and transient subscriptions are skipped instead of
     * asserted against.
     */
    void fixupEventSubscriptionToUserReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EventSubscription, String>> refs = holder.getCollection(ArgumentName.userName);

        for (Pair<EventSubscription, String> entry : refs) {
            EventSubscription subscription = entry.getFirst();

            // Only persistent subscriptions are reloaded and associated with the user.
            if (subscription.isTransient()) {
                continue;
            }

            subscription = m_dao.get(EventSubscriptionImpl.class, subscription.getId());
            assert subscription != null;

            final String userName = entry.getSecond();
            subscription.setUser((User) m_dao.findEntityByName(Type.user, userName));
        }
    }

    /**
     * Sets each persisted runtime state's flow state by name within its runtime's flow, then links
     * the stage when a stage name, project and pipeline name are all present.
     */
    void fixupFlowRuntimeStateToFlowStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<FlowRuntimeState, String>> refs = holder.getCollection(
            ArgumentName.flowRuntimeStateToFlowStateReferences);

        for (Pair<FlowRuntimeState, String> entry : refs) {
            FlowRuntimeState flowRuntimeState = entry.getFirst();
            if (flowRuntimeState.isTransient()) {
                continue;
            }

            FlowRuntimeState loaded = m_dao.get(flowRuntimeState.getClass(), flowRuntimeState.getId());
            assert loaded != null : "Object not in session: " + flowRuntimeState;

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String flowStateName = entry.getSecond();
            // getFlowState is given the raw name; whatever it returns, including null, is set on
            // the state.
            final FlowState flowState = loaded.getFlowRuntime().getFlow().getFlowState(flowStateName);

            loaded.setFlowState(flowState);

            // Fix reference from FlowRuntimeState to Stage
            String stageName = loaded.getStageName();

            if (stageName != null && loaded.getFlowRuntime() != null) {
                String pipelineName = loaded.getFlowRuntime().getPipelineName();
                Project project = loaded.getFlowRuntime().getProject();

                if (project != null & !StringUtil.isEmpty(pipelineName)) {
                    Pipeline pipeline = project.getPipeline(pipelineName);
                    // For stage build in pipeline main, the stage is set only when project P has
                    // pipeline main and that pipeline has stage build; otherwise the stage link is
                    // left alone.
                    Stage stage = pipeline != null ? pipeline.getStage(stageName) : null;
                    if (stage != null) {
                        loaded.setStage(stage);
                    }
                }
            }
        }
    }

    /**
     * Builds a FlowTaskInfo from each persisted runtime state's info map and installs it on that
     * state. The outcome must be the name of a JobOutcome constant; job and flow runtime are found
     * by name, the process by id, each only when its key holds a non-null value.
     */
    void fixupFlowRuntimeStateToTaskInfoReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<FlowRuntimeState, Map<String, String>>> refs = holder.getCollection(
                ArgumentName.flowRuntimeStateToTaskInfoReferences);
        // One list is reused across entries but swapped for a fresh one after each assignment, so
        // each state receives its own list holding one info.
        List<FlowTaskInfo> flowTaskInfos = new ArrayList<FlowTaskInfo>();
        FlowTaskInfo flowTaskInfo;
        final Context<?> context = ContextStack.getCurrentContext();
        String outcome = null;

        for (Pair<FlowRuntimeState, Map<String, String>> entry : refs) {
            FlowRuntimeState flowRuntimeState = entry.getFirst();
            FlowRuntimeState loaded;

            if (!flowRuntimeState.isTransient()) {
                loaded = m_dao.get(flowRuntimeState.getClass(), flowRuntimeState.getId());
                assert loaded != null : "Object not in session: " + flowRuntimeState;

                final String projectName = loaded.getFlowRuntime().getProject().getName();
                assert context != null;

                Map<String, String> taskInfos = entry.getSecond();
                outcome = null;
                String jobName;
                String processId;
                Job jobLoaded;
                com.ralvibex.domain.Process process;
                FlowRuntime flowRuntime;
                String flowRuntimeName;

                if (taskInfos.containsKey("outcome")) {
                    outcome = taskInfos.get("outcome");
                }

                if (outcome != null) {
                    flowTaskInfo = new FlowTaskInfo();
                    // JobOutcome.valueOf throws IllegalArgumentException for text that is not
                    // exactly a constant name, which stops the fixup pass.
                    flowTaskInfo.setOutcome(JobOutcome.valueOf(outcome));

                    if (taskInfos.containsKey("jobName")) {
                        jobName = taskInfos.get("jobName");

                        if (jobName != null) {
                            // The job is found by name alone, while the flow runtime below is
                            // scoped to the state's project.
                            jobLoaded = m_jobFactory.findByName(jobName);
                            flowTaskInfo.setJob(jobLoaded);
                        }
                    }

                    if (taskInfos.containsKey("processId")) {
                        processId = taskInfos.get("processId");

                        if (processId != null) {
                            process = (com.ralvibex.domain.Process) m_processFactory.findById(processId);
                            flowTaskInfo.setProcess(process);
                        }
                    }

                    if (taskInfos.containsKey("flowRuntimeName")) {
                        flowRuntimeName = taskInfos.get("flowRuntimeName");

                        if (flowRuntimeName != null) {
                            flowRuntime = m_flowRuntimeFactory.findByName(projectName, flowRuntimeName);
                            flowTaskInfo.setFlowRuntime(flowRuntime);
                        }
                    }

                    flowTaskInfos.add(flowTaskInfo);
                }

                // Entries without an outcome add nothing, leaving the list empty, so the state's
                // existing task infos are not replaced.
                if (flowTaskInfos.size() > 0) {
                    loaded.setFlowTaskInfos(flowTaskInfos);
                    flowTaskInfos = new ArrayList<FlowTaskInfo>();
                }
            }
        }
    }

    /**
     * Resolves each persisted runtime transition's target, a sibling runtime state in the same
     * flow runtime as the transition's source state, via loadRequired.
     */
    void fixupFlowRuntimeTransitionToTargetStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<FlowRuntimeTransition, String>> refs = holder.getCollection(
            ArgumentName.flowRuntimeTransitionToTargetStateReferences);

        for (Pair<FlowRuntimeTransition, String>  entry : refs) {
            FlowRuntimeTransition flowRuntimeTransition = entry.getFirst();
            FlowRuntimeTransition loaded;

            if (!flowRuntimeTransition.isTransient()) {
                loaded = m_dao.get(flowRuntimeTransition.getClass(), flowRuntimeTransition.getId());
                assert loaded != null : "Object not in session: " + flowRuntimeTransition;

                final Context<?> context = ContextStack.getCurrentContext();
                assert context != null;

                final String targetName = entry.getSecond();
                final FlowRuntimeState targetState = m_entityLocator.loadRequired(context,
                        Type.flowRuntimeState.specifier(Type.flowRuntime.specifier(loaded.getFlowRuntimeState().getFlowRuntime()), targetName));

                loaded.setTargetFlowRuntimeState(targetState);
            }
        }
    }

    /**
     * Resolves each persisted flow transition's target state by name within the flow that owns the
     * transition's source state.
     */
    void fixupFlowTransitionToTargetStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<FlowTransition, String>> refs = holder.getCollection(
            ArgumentName.flowTransitionToTargetStateReferences);

        for (Pair<FlowTransition, String>  entry : refs) {
            FlowTransition transition = entry.getFirst();
            FlowTransition loaded;

            if (!transition.isTransient()) {
                loaded = m_dao.get(transition.getClass(), transition.getId());
                assert loaded != null : "Object not in session: " + transition;

                final Context<?> context = ContextStack.getCurrentContext();
                assert context != null;

                final String targetName = entry.getSecond();
                final FlowState targetState = m_entityLocator.loadRequired(context,
                        Type.flowState.specifier(Type.flow.specifier(loaded.getFlowState().getFlow()), targetName));

                loaded.setTargetFlowState(targetState);
            }
        }
    }

    /**
     * Sets impersonation credentials by name, scoped to the owning project when the entity is
     * project-relative; unresolved names are warned about and left unset.
     */
    void fixupImpersonationCredentials(@NotNull CollectionHolder holder) {
        final Collection<Pair<Impersonatable, String>> impersonations = holder.getCollection(
            ArgumentName.impersonationCredentials);

        for (Pair<Impersonatable, String> entry : impersonations) {
            Impersonatable impersonatable = entry.getFirst();
            assert impersonatable.hasId() : impersonatable + " must not be transient";
            Impersonatable loaded = m_dao.get(impersonatable.getClass(), impersonatable.getId());
            assert loaded != null : "Object not loaded in session: " + impersonatable;
            final String credName = entry.getSecond();

            final PersistentCredential credential = resolveCredentialName(loaded, credName);
            if (credential == null) {
                log.warn("Unable to resolve impersonation credential name %s", credName);
            }
            else {
                loaded.setImpersonationCredential(credential);
            }
        }

        // Clearing the collection keeps a repeated pass from applying these credentials twice.
        impersonations.clear();
    }

    /**
     * Links process steps to an application tier by name, searched within the application that
     * owns the step's process.
     */
    void fixupProcessStepToApplicationTierReference(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<ProcessStep, String>> refs = holder.getCollection(
            ArgumentName.processStepToApplicationTierReference);

        for (Pair<ProcessStep, String> entry : refs) {
            ProcessStep step = entry.getFirst();
            assert step.hasId() : step + " must not be transient";
            ProcessStep loaded = m_dao.get(step.getClass(), step.getId());
            assert loaded != null : "Object not in session: " + step;

            final String tierName = entry.getSecond();

            final Application application = loaded.getProcess().getApplication();
            assert application != null;

            // The lookup result, including null, is stored, so an unknown tier name clears the
            // step's tier.
            ApplicationTier tier = m_applicationTierFactory.findByAppId(application.getUUID(), tierName);
            loaded.setApplicationTier(tier);
        }
    }

    /**
     * Attaches each release to its pipeline, found from the registered project name and the
     * release's own pipeline name; a missing name or pipeline leaves the release unchanged.
     */
    void fixupReleasePipeline(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<Release, String>> refs = holder.getCollection(
                ArgumentName.releasePipeline);

        for (Pair<Release, String> entry : refs) {
            Release release = entry.getFirst();
            Release loaded = m_dao.get(release.getClass(), release.getId());
            assert loaded != null;

            String pipelineProjectName = entry.getSecond();

            String pipelineName = loaded.getPipelineName();

            if (pipelineProjectName != null && pipelineName != null) {
                Pipeline pipeline = m_pipelineFactory.findByName(pipelineProjectName, pipelineName);
                if (pipeline != null) {
                    loaded.attachPipeline(pipeline);
                }
            }
        }
    }

    /**
     * Applies registered resource counts to template tiers. The string is parsed as an integer;
     * for example "3" sets 3, while "three" logs an error and sets null. Only the first mapping,
     * taken in the iteration order of the tier's mapping set, receives the count.
     */
    void fixupResourceCountForEnvironmentTemplateTierToResourceTemplate(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<EnvironmentTemplateTier, String>> refs = holder.getCollection(
            ArgumentName.environmentTemplateTierToResourceTemplateCount);

        for (Pair<EnvironmentTemplateTier, String> entry : refs) {
            EnvironmentTemplateTier tier = entry.getFirst();
            assert tier.hasId() : tier + " must not be transient";
            EnvironmentTemplateTier loaded = m_dao.get(tier.getClass(), tier.getId());
            assert loaded != null : "Object not in session: " + tier;

            Integer resourceTemplateResourceCount = null;
            try {
                resourceTemplateResourceCount = Integer.valueOf(entry.getSecond());
            } catch (NumberFormatException nfe) {
                log.error("Couldn't assign resource template count \"%s\" to Environment Template Tier:%s!",
                        entry.getSecond(), tier.getName());
            }

            // The mapping set is read from the registered tier object; an empty or null set is
            // logged and that entry skipped.
            Set<EnvTemplTierResourceTemplMapping> resTemplateMappingSet = CollectionUtil.nullToEmpty(tier.getResourceTemplateMappings());
            if (resTemplateMappingSet.isEmpty()) {
                log.error("Couldn't assign resource count. Expected to find a resource template in Environment Template Tier:%s!",
                        tier.getName());
                continue;
            }

            final List<EnvTemplTierResourceTemplMapping> resourceTemplateMappingList = new ArrayList<EnvTemplTierResourceTemplMapping>(resTemplateMappingSet);
            final EnvTemplTierResourceTemplMapping resourceTemplateMapping = resourceTemplateMappingList.get(0);
            resourceTemplateMapping.setResourceCount(resourceTemplateResourceCount);
        }
    }

    /**
     * Opens an entity session for each collected running workflow, authenticated as the principal
     * of the workflow's project.
     */
    void fixupRunningWorkflows(@NotNull CollectionHolder holder) {
        final Collection<Workflow> workflows = holder.getCollection(ArgumentName.runningWorkflows);

        for (Workflow workflow : workflows) {
            final List<Authentication> authentications = new ArrayList<Authentication>();
            authentications.add(m_projectFactory.createProjectPrincipalAuthentication(workflow.getProject()));
            m_sessionManager.createEntitySession(authentications, workflow);
        }
    }

    /**
     * Links workflow states to jobs looked up by name, storing the result unchecked as with the
     * group and user lookups.
     */
    void fixupStateJobReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<State, String>> refs = holder.getCollection(ArgumentName.stateJobReferences);

        for (Pair<State, String> entry : refs) {
            State state = entry.getFirst();
            assert state.hasId() : state + " must not be transient";
            state = m_dao.get(state.getClass(), state.getId());
            assert state != null;

            final String jobName = entry.getSecond();
            state.setJob((Job) m_dao.findEntityByName(Type.job, jobName));
        }
    }

    /**
     * Links states to sub-workflows by name within the state's owning project, using loadOptional
     * so a missing workflow sets null.
     */
    void fixupStateWorkflowReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<State, String>> refs = holder.getCollection(ArgumentName.stateWorkflowReferences);

        for (Pair<State, String> entry : refs) {
            State state = entry.getFirst();
            assert state.hasId() : state + " must not be transient";
            state = m_dao.get(state.getClass(), state.getId());
            assert state != null;

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String workflowName = entry.getSecond();
            final Workflow workflow = m_entityLocator.loadOptional(
                context, Type.workflow.specifier(Type.project.specifier(state.getOwningProject()), workflowName));

            state.setSubworkflow(workflow);
        }
    }

    /**
     * Resolves each transition definition's target state definition by name within the source
     * state definition's workflow definition, via loadRequired.
     */
    void fixupTransitionDefinitionToTargetStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<TransitionDefinition, String>> refs = holder.getCollection(
            ArgumentName.transitionDefinitionToTargetStateReferences);

        for (Pair<TransitionDefinition, String> entry : refs) {
            TransitionDefinition transition = entry.getFirst();
            assert transition.hasId() : transition + " must not be transient";
            TransitionDefinition loaded = m_dao.get(transition.getClass(), transition.getId());
            assert loaded != null : "Object not in session: " + transition;

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String targetName = entry.getSecond();
            final StateDefinition targetState = m_entityLocator.loadRequired(context,
                    Type.stateDefinition.specifier(Type.workflowDefinition.specifier(loaded.getStateDefinition().getWorkflowDefinition()), targetName));

            loaded.setTargetState(targetState);
        }
    }

    /**
     * Resolves each workflow transition's target state by name within the workflow of the
     * transition's source state, via loadRequired.
     */
    void fixupTransitionToTargetStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<Transition, String>> refs = holder.getCollection(
            ArgumentName.transitionToTargetStateReferences);

        for (Pair<Transition, String> entry : refs) {
            Transition transition = entry.getFirst();
            assert transition.hasId() : transition + " must not be transient";
            transition = m_dao.get(transition.getClass(), transition.getId());
            assert transition != null;

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String targetName = entry.getSecond();
            final State targetState = m_entityLocator.loadRequired(context,
                    Type.state.specifier(Type.workflow.specifier(transition.getState().getWorkflow()), targetName));

            transition.setTargetState(targetState);
        }
    }

    /**
     * Resolves each collected workflow action's path to a job or sub-workflow. Relative paths are
     * first made absolute under the workflow's project and saved back on the action, so later
     * readers see the absolute form.
     */
    void fixupWorkflowActionReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<WorkflowAction> actions = holder.getCollection(ArgumentName.workflowActions);

        for (WorkflowAction action : actions) {
            String path = action.getActionPath();
            assert path != null;

            // A path such as deploy becomes the project's canonical path extended by
            // workflow(deploy); paths that start with a slash are kept.
            if (!path.startsWith("/")) {
                path = action.getWorkflow().getProject().getCanonicalPath(null).workflow(path).toString();
                action.setActionPath(path);
            }

            try {
                final Context<?> context = ContextStack.getCurrentContext();
                assert context != null;

                final Object result = m_propertyAccessor.createLookup().setPath(path).getObject(context);

                // Objects other than a Job or a Workflow leave the action's references untouched.
                if (result instanceof Job) {
                    final Job job = (Job) result;
                    action.setJob(job);
                }
                else if (result instanceof Workflow) {
                    final Workflow subworkflow = (Workflow) result;
                    action.setSubworkflow(subworkflow);
                }
            }
            catch (PropertyException ignored) {
                // Unresolvable paths are ignored and only logged at debug level, so the action
                // keeps its path with no job or sub-workflow set.
                if (log.isDebugEnabled()) {
                    log.debug("Unable to resolve workflow action path '%s' for '%s'", path, action);
                }
            }
        }
    }

    /**
     * Sets each workflow's calling state from a state located by path rather than by a parent
     * specifier; loadOptional lets an unknown path set null.
     */
    void fixupWorkflowStateReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<Workflow, String>> refs = holder.getCollection(ArgumentName.workflowStateReferences);

        for (Pair<Workflow, String> entry : refs) {
            Workflow workflow = entry.getFirst();
            assert workflow.hasId() : workflow + " must not be transient";
            workflow = m_dao.get(workflow.getClass(), workflow.getId());
            assert workflow != null;

            final Context<?> context = ContextStack.getCurrentContext();
            assert context != null;

            final String stateName = entry.getSecond();
            final State state = m_entityLocator.loadOptional(
                context, Type.state.specifier(null, ArgumentName.path, stateName));

            workflow.setCallingState(state);
        }
    }

    /**
     * Sets the zone on each registered entity; unknown zone names are warned about and leave the
     * zone unchanged.
     */
    void fixupZoneReferences(@NotNull CollectionHolder holder) throws InterruptedException {
        final Collection<Pair<ZoneReferenceable, String>> zoneRefs = holder.getCollection(ArgumentName.zoneReferences);

        for (Pair<ZoneReferenceable, String> entry : zoneRefs) {
            ZoneReferenceable zoneRef = entry.getFirst();
            zoneRef = m_dao.get(zoneRef.getClass(), zoneRef.getId());
            assert zoneRef != null;

            final String zoneName = entry.getSecond();
            final Zone zone = resolveZoneName(zoneName);
            if (zone == null) {
                log.warn("Unable to resolve referenced zone name %s", zoneName);
            }
            else {
                zoneRef.setZone(zone);
            }
        }
        // Cleared after processing, like the credential collections, so entries are applied once.
        zoneRefs.clear();
    }

    /**
     * Scopes the credential lookup to the owning project only for ProjectRelative objects; any
     * other object passes a null project name to the factory.
     */
    @Nullable
    PersistentCredential resolveCredentialName(@NotNull Object obj, @NotNull @NonNls String credPath) {
        String projectName = null;

        if (obj instanceof ProjectRelative) {
            projectName = ((ProjectRelative) obj).getOwningProject().getName();
        }

        return m_credentialFactory.findCredentialByPath(credPath, projectName);
    }

    /**
     * Zone names are global here; no project scope is applied.
     */
    @Nullable
    Zone resolveZoneName(@NotNull @NonNls String zoneName) throws InterruptedException {
        return m_zoneFactory.findByName(zoneName);
    }
}
