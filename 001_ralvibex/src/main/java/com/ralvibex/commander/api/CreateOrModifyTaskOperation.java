/*
 * Creates or modifies one task inside a task container (a pipeline stage or a gate) from a single
 * argument object. validateArguments checks which argument combinations each task type allows.
 * perform then resolves the container, rejects duplicate names, loads or creates the task and
 * passes it to updateTaskProperties. That method applies the arguments in a fixed order: plain
 * fields, a task-type switch that rewrites the flow state's sub-references and actual parameters,
 * environment settings, tier counts, position in the flow, the approval notifier, ACLs, approvers,
 * credentials and instruction. Most of these writes go to the task's flow state, and a newly
 * created task is stored only after all of them have succeeded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.FlowStateTierMapFactory;
import com.ralvibex.commander.dao.FlowTransitionFactory;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.commander.dao.WorkflowDefinitionFactory;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateTierMap;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PrincipalReference;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.domain.TaskProcessType;
import com.ralvibex.domain.TaskType;
import com.ralvibex.domain.TransitionDirection;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.notifier.EmailNotifierFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.subscriptions.EventSubscriptionFactory;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ralvibex.domain.TaskType.PLUGIN;
import static com.ralvibex.domain.TaskType.PROCEDURE;
import static com.ralvibex.domain.TaskType.PROCESS;
import static com.ralvibex.errors.ErrorCodes.DuplicateTask;
import static com.ralvibex.errors.ErrorCodes.InvalidArgument;
import static com.ralvibex.errors.ErrorCodes.InvalidTaskDependencyArguments;
import static com.ralvibex.errors.ErrorCodes.InvalidTaskProcessType;
import static com.ralvibex.errors.ErrorCodes.InvalidTaskType;
import static com.ralvibex.errors.ErrorCodes.MissingArgument;
import static com.ralvibex.errors.ErrorCodes.NoSuchApplication;
import static com.ralvibex.errors.ErrorCodes.NoSuchEnvironment;
import static com.ralvibex.errors.ErrorCodes.NoSuchEnvironmentTemplate;
import static com.ralvibex.errors.ErrorCodes.NoSuchFlowState;
import static com.ralvibex.errors.ErrorCodes.NoSuchPlugin;
import static com.ralvibex.errors.ErrorCodes.NoSuchProcedure;
import static com.ralvibex.errors.ErrorCodes.NoSuchProcess;
import static com.ralvibex.errors.ErrorCodes.NoSuchProject;
import static com.ralvibex.errors.ErrorCodes.NoSuchSnapshot;
import static com.ralvibex.errors.ErrorCodes.NoSuchStateDefinition;
import static com.ralvibex.errors.ErrorCodes.NoSuchTask;
import static com.ralvibex.errors.ErrorCodes.NoSuchWorkflowDefinition;
import static com.ralvibex.errors.ErrorCodes.NonStartableState;
import static org.apache.commons.lang3.BooleanUtils.toBoolean;
import static org.apache.commons.lang3.StringUtils.equalsIgnoreCase;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.trimToEmpty;

/**
 * Applies a task definition to a task container, creating a new task or modifying an existing one.
 */
@Apis({
        // One class serves both the create and update modes. The helpers below branch on
        // getMode(): a unique name is required only on create, and a default predecessor is chosen
        // only for a new task.
        @Api(
                description = "Creates a new task for a task container.",
                mode = CrudMode.CREATE
        ),
        @Api(
                description = "Modifies an existing task.",
                mode = CrudMode.UPDATE
        )
})
@RestMappings({
        // POST and PUT share the same path, which names the project, pipeline, stage and task the
        // operation works on.
        @RestMapping(value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks/{taskName}",
                method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks/{taskName}",
                method = HttpMethod.PUT)
})
@DslMapping(
        method = "task",
        positionalArguments = {"taskName"}
)
@Permissions({
        // Creating needs modify privilege on the enclosing Stage, because no task exists yet to
        // hold a privilege. Modifying needs modify privilege on the Task itself.
        @Permission(modes = {CrudMode.CREATE}, privilege = Privilege.modify, type = Stage.class),
        @Permission(modes = {CrudMode.UPDATE}, privilege = Privilege.modify, type = Task.class)
})
public class CreateOrModifyTaskOperation extends AbstractTaskOperation<CreateOrModifyTaskArguments, Task> {
    // The collaborators below are annotated @Lazywired and are not set by the constructor.
    // m_entityLocator, m_taskFactory, m_dao, m_actualParameterFactory and m_jobFactory are used
    // but not declared here, so they come from the superclass chain.
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private EmailNotifierFactory m_emailNotifierFactory;
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private EventSubscriptionFactory m_eventSubscriptionFactory;
    @Lazywired
    private FlowStateTierMapFactory m_flowStateTierMapFactory;
    @Lazywired
    private FlowTransitionFactory m_flowTransitionFactory;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private ProcedureFactory m_procedureFactory;
    @Lazywired
    private ProcessFactory m_processFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private SnapshotFactory m_snapshotFactory;
    @Lazywired
    private WorkflowDefinitionFactory m_workflowDefinitionFactory;

    // Hands the argument class to the superclass and does no other setup.
    public CreateOrModifyTaskOperation() {
        super(CreateOrModifyTaskArguments.class);
    }

    // Runs the inherited perform first, then resolves the container, checks the name, loads or
    // creates the task, applies every argument and reports the task as the result.
    @Override
    public void perform(@NotNull final OperationContext<CreateOrModifyTaskArguments, Task> context) throws InterruptedException {
        super.perform(context);

        final CreateOrModifyTaskArguments args = context.getArguments();
        // The container is resolved before the name check because validateTask inspects the
        // container's existing tasks for duplicates.
        final TaskContainer taskContainer = m_entityLocator.loadRequiredContainer(context);

        // The name check runs before the task is loaded or created, so a duplicate name on create,
        // or a clashing newName on update, stops the call before any task is built or changed.
        validateTask(context, taskContainer);

        // Load task (or create a new one)
        Task task = m_entityLocator.load(context);
        // A null result means no task of that name exists yet. The factory then builds one with
        // the requested name and type, and that task is still transient when updateTaskProperties
        // writes to it.
        if (task == null) {
            task = m_taskFactory.create(taskContainer, args.getTaskName(), args.getTaskType());
        }

        updateTaskProperties(context, taskContainer, task);

        // Only a newly created task needs an explicit store; a loaded task is changed in place.
        // Because the store follows updateTaskProperties, it is not reached when any of those
        // updates throws.
        if (task.isTransient()) {
            m_dao.store(task);
        }

        // The outcome carries the same task instance that was loaded or created, with all updates
        // applied.
        context.setOutcome(new SuccessWithResult<>(task));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyTaskArguments, Task> context) throws InterruptedException {
        // The inherited argument checks run before the task-specific rules below.
        super.validateArguments(context);

        final CreateOrModifyTaskArguments args = context.getArguments();

        // Sub-procedure, sub-process and sub-workflow definition exclude one another, and blank
        // strings are not counted. For example, a non-blank sub-procedure together with a
        // non-blank sub-workflow definition counts two and fails, while a sub-procedure with a
        // whitespace-only sub-process counts one and passes.
        if (!atmostOnePresent(args.getSubprocedure(), args.getSubprocess(), args.getSubworkflowDefinition())) {
            throw EcException.code(InvalidArgument).message("Provide either sub-project/sub-pluginKey and sub-procedure or " +
                    "sub-process or subworkflow but not both.").build();
        }

        // An instruction is allowed only for types outside this list, such as MANUAL. A null task
        // type also passes, because none of the comparisons match.
        if ((TaskType.APPROVAL == args.getTaskType() || TaskType.DEPLOYER == args.getTaskType() ||
                TaskType.PLUGIN == args.getTaskType() ||
                TaskType.PROCEDURE == args.getTaskType() || TaskType.PROCESS == args.getTaskType()
                || TaskType.WORKFLOW == args.getTaskType()) && StringUtils.isNotBlank(args.getInstruction())) {
            throw EcException.code(InvalidArgument).message("Invalid argument 'instruction' for taskType " +
                    "'APPROVAL | DEPLOYER | PLUGIN | PROCEDURE | PROCESS | WORKFLOW'")
                    .build();
        }

        // The per-type validators run in this order, and each throws on its first failed check.
        // Only the first problem found is reported, even when the arguments break several rules.
        validateGateTask(args);
        validatePluginTaskArguments(args);
        validateProcedureTaskArguments(args);
        validateApplicationProcessTaskArguments(args);
        validateWorkflowTaskArguments(args);

    }

    /**
     * Segregates approvers into Users and Groups
     *
     * @param usersOrGroups Collection of approvers(Users and Groups)
     * @return Map of principal type to the names of that type
     * @throws InterruptedException
     */
    private Map<PrincipalType, Collection<String>> classifyInToUserAndGroups(Collection<String> usersOrGroups) throws InterruptedException {
        // Each name is tried as a group first. A name that resolves to a group is filed under
        // group using the name the directory returns; every other name is assumed to be a user,
        // without a lookup. A key is added only when at least one name falls under it, so callers
        // get null for an absent type. Example: with input [g1, u1] where only g1 is a group, the
        // result is {group: [g1], user: [u1]}. Duplicate input names stay duplicated.
        final Map<PrincipalType, Collection<String>> segregatedMap = new HashMap<>();
        for (final String approver : usersOrGroups) {
            final Group group = m_directoryManager.findGroup(approver);
            if (group != null) {
                if (!segregatedMap.containsKey(PrincipalType.group)) {
                    segregatedMap.put(PrincipalType.group, new ArrayList<>());
                }
                segregatedMap.get(PrincipalType.group).add(group.getName());
            } else {
                if (!segregatedMap.containsKey(PrincipalType.user)) {
                    segregatedMap.put(PrincipalType.user, new ArrayList<>());
                }
                segregatedMap.get(PrincipalType.user).add(approver);

            }
        }

        return segregatedMap;
    }

    /**
     * Clears the all the referenced entity names from the parent task and flowState
     *
     * @param task Task on which perform is performed
     */
    private void clearTaskAttributes(Task task) {
        // Called only when a task switches to a different PROCEDURE, PLUGIN, PROCESS, WORKFLOW or
        // DEPLOYER type. It drops the previous type's references before the new type's values are
        // written, and it requires the task to have a flow state.
        final FlowState flowState = task.getFlowState();
        assert flowState != null;

        // Clear the referenced entity names
        flowState.setSubproject(null);
        flowState.setSubapplication(null);
        flowState.setSubprocess(null);
        flowState.setSubprocedure(null);
        flowState.setSnapshotName(null);
        flowState.setEnvironmentTemplateName(null);
        flowState.setEnvironmentName(null);

        // Clear the workflow related parameters
        flowState.setSubworkflowDefinition(null);
        flowState.setSubworkflowStartingState(null);

        // Clear the deployer task related parameter
        flowState.setDeployerTask(false);

        // The task and its flow state each hold their own actual-parameter sheet. Both are
        // emptied, each followed by a DAO flush, before the new type writes its parameters through
        // updateProcedure, updateProcess or updateWorkflow.
        PropertySheet actualParameters = task.getActualParameters();
        if (actualParameters != null) {
            actualParameters.clear();
            m_dao.flush();
        }
        if (task.getFlowState() != null) {
            actualParameters = task.getFlowState().getActualParameters();
            if (actualParameters != null) {
                actualParameters.clear();
                m_dao.flush();
            }
        }

        // The deploy content root is looked up under the DeployProperties key on both the task and
        // its flow state. The cast assumes any property found under that key is a
        // PropertySheetProperty; a property of another kind would raise ClassCastException.
        PropertySheetProperty deployContentRoot = ((PropertySheetProperty)
                task.getProperty(DeployProperties.DEPLOY_CONTENT_ROOT_PROP.toString()));
        if (deployContentRoot != null) {
            deployContentRoot.clear();
            m_dao.flush();
        }
        if (task.getFlowState() != null) {
            deployContentRoot = ((PropertySheetProperty)
                    task.getFlowState().getProperty(DeployProperties.DEPLOY_CONTENT_ROOT_PROP.toString()));
            if (deployContentRoot != null) {
                deployContentRoot.clear();
                m_dao.flush();
            }
        }
    }

    /**
     * Creates or updates the default email notifier
     *
     * @param context                  OperationContext
     * @param task                     Task on which perform is performed
     * @param segregatedApproversMap   Collection of Users and Groups
     * @throws InterruptedException
     */
    private void createOrUpdateDefaultEmailNotifier(final OperationContext<CreateOrModifyTaskArguments, Task> context,
                                                    final Task task,
                                                    final Map<PrincipalType, Collection<String>> segregatedApproversMap)
            throws InterruptedException {

        // Called with an empty map when no approvers were passed; the map is then never read,
        // because the early return or the approver checks skip it.
        final CreateOrModifyTaskArguments args = context.getArguments();

        // Nothing to do when neither approvers nor a notification template are given
        if (CollectionUtil.isEmpty(args.getApprovers()) && args.getNotificationTemplate() == null) {
            return;
        }

        // Only the flow state holds this notifier, under the task's default notifier name, so a
        // task without a flow state gets no notifier. A null lookup result makes
        // createOrUpdateNotifier build a new notifier.
        final FlowState flowState = task.getFlowState();
        if (flowState != null) {
            // Create or reuse flow state notifier
            final String flowStateNotifierName = task.getDefaultNotifierName();
            final EmailNotifier flowStateNotifier = flowState.getEmailNotifier(flowStateNotifierName);

            createOrUpdateNotifier(context, task, flowState, flowStateNotifier, flowStateNotifierName, segregatedApproversMap);

        }
    }

    /**
     * Creates or update a notifier for a task
     *
     * @param context                  OperationContext
     * @param task                     Task on which perform is performed
     * @param container                NotifierContainer
     * @param notifier                 Notifier present for the Notifier Container
     * @param notifierName             Notifier name of the Notifier Container
     * @param segregatedApproversMap   Collection of Users and Groups
     * @throws InterruptedException
     */
    private void createOrUpdateNotifier(OperationContext<CreateOrModifyTaskArguments, Task> context,
                                        Task task, EmailNotifierContainer container,
                                        EmailNotifier notifier, String notifierName, Map<PrincipalType, Collection<String>> segregatedApproversMap) throws InterruptedException {
        // Builds the formatting template from the notification template name, then either creates
        // a notifier with subscriptions or updates the template and subscriptions of an existing
        // one.
        final CreateOrModifyTaskArguments args = context.getArguments();

        // Setup the email notifier formatting template
        final String notificationTemplate = args.getNotificationTemplate();
        // A template alone is accepted only if approvers exist, either in the arguments or already
        // stored on the task. This lets an update change just the template of a task that already
        // has approvers.
        if (notificationTemplate != null && CollectionUtil.isEmpty(args.getApprovers()) &&
                CollectionUtil.isEmpty(task.getApprovers())) {
            throw EcException.code(MissingArgument).message("Missing argument 'approvers' when the notification template is provided").build();
        }
        // params starts as the bare template name. It is replaced by a formatted subject/body
        // reference only for gate tasks or MANUAL tasks; for any other type the raw name becomes
        // the formatting template.
        String params = notificationTemplate;
        // Append dollar properties based on template name
        if (!StringUtil.isEmpty(notificationTemplate)) {
            final StringBuilder paramBuilder = new StringBuilder();
            if (task.getGate() != null || args.getTaskType() == TaskType.MANUAL
                    || task.getTaskType() == TaskType.MANUAL) {
                // Both %s placeholders receive the template name. A template named t yields a
                // subject reference ending in /t/subject and a body reference ending in /t/body,
                // separated by the line-break sequence built from StringUtil's LF and CR.
                // try-with-resources closes the Formatter after its text has been copied into
                // params.
                try (Formatter formatter = new Formatter(paramBuilder)) {
                    formatter.format(
                            "Subject:$[/server/ec_deploy/ec_pipelineNotifierTemplates/%s/subject]" +
                                    StringUtil.LF + StringUtil.CR + StringUtil.LF + StringUtil.CR + StringUtil.LF +
                                    StringUtil.LF +
                                    "$[/server/ec_deploy/ec_pipelineNotifierTemplates/%s/body]",
                            notificationTemplate, notificationTemplate
                    );
                    params = paramBuilder.toString();
                }
            }
        }
        // Create notifier for approval task
        if (notifier == null) {
            // The factory call comes before the template check below, so a blank template still
            // throws, but only after this call has run.
            notifier = m_emailNotifierFactory.create(context, container, notifierName, context.getUserName());
            // Always notify on start
            notifier.setEventType(EventType.onStart);
            // params is null or blank here only when no template was given. Because of the early
            // return in createOrUpdateDefaultEmailNotifier, that means approvers were passed for a
            // task with no notifier yet, and the call fails with MissingArgument.
            if (params != null && !StringUtils.isBlank(params)) {
                notifier.setFormattingTemplate(params);
            } else {
                throw EcException.code(MissingArgument).message("Please provide 'notificationTemplate'.").build();
            }
            // Create subscriptions
            if (!CollectionUtil.isEmpty(args.getApprovers()) && !segregatedApproversMap.isEmpty()) {
                // Either list may be null when no name of that type was given, because
                // classifyInToUserAndGroups only adds keys for the types it found.
                m_eventSubscriptionFactory.createEventSubscriptions(notifier,
                        segregatedApproversMap.get(PrincipalType.user), segregatedApproversMap.get(PrincipalType.group));
            }
            // Modify notifier for approval task
        } else {
            // On update, an empty params keeps the existing template. Subscriptions change only
            // when new approvers are passed, so omitting approvers leaves the current
            // subscriptions in place.
            if (!StringUtil.isEmpty(params)) {
                notifier.setFormattingTemplate(params);
            }
            // Modify subscriptions
            if (!CollectionUtil.isEmpty(args.getApprovers()) && !segregatedApproversMap.isEmpty()) {
                m_eventSubscriptionFactory.modifyEventSubscriptions(notifier,
                        segregatedApproversMap.get(PrincipalType.user), segregatedApproversMap.get(PrincipalType.group));
            }
        }


    }

    /**
     * Overwrites the ACL entries for each of the approvers
     *
     * @param approvers     Collection of Approvers
     * @param principalType User or Group principalType
     * @param flowState     FlowState for which ACL is set
     * @throws InterruptedException
     */
    private void overwriteAclEntries(Collection<String> approvers,
                                     PrincipalType principalType,
                                     FlowState flowState) throws InterruptedException {
        // Every approver of the given type is written to the flow state's ACL through
        // overwriteAclEntry with the same pair of privilege sets, EXECUTE_ONLY followed by NONE.
        // An empty collection writes nothing.
        for (String approver : approvers) {
            m_aclManager.overwriteAclEntry(flowState, principalType,
                    approver, Privileges.EXECUTE_ONLY, Privileges.NONE);
        }
    }

    /**
     * Removes according to the updated list of approvers
     *
     * @param approvers     Collection of approvers
     * @param principalType Type of user - USER/GROUP
     * @param flowState     Flow state for an approval task
     */
    private void removeOldApprovers(Collection<String> approvers, PrincipalType principalType, FlowState flowState) {
        // Collects the names of existing ACL entries whose principal has the given type, then
        // deletes each one missing from the new list. Example: with user entries u1 and u2 and new
        // users [u2, u3], only u1 is deleted, and overwriteAclEntries adds u3 afterwards. Names
        // match by equals, so a difference in case counts as a different principal. A flow state
        // without an ACL or entries deletes nothing.
        List<String> oldApprovers = new ArrayList<>();
        if (flowState.getAcl() != null && flowState.getAcl().getAclEntries() != null) {
            final SortedMap<PrincipalReference, AclEntry> aclEntries = flowState.getAcl().getAclEntries();
            oldApprovers.addAll(aclEntries.keySet().stream()
                    .filter(p -> p.getType() == principalType)
                    .map(PrincipalReference::getName)
                    .collect(Collectors.toList()));
        }
        // The deletions run over the copied name list, not while the entry map is being streamed,
        // so the map does not change during its own iteration.
        oldApprovers.stream()
                .filter(oldApprover -> !approvers.contains(oldApprover))
                .forEach(oldApprover -> m_aclManager.deleteAclEntry(flowState, principalType, oldApprover));
    }

    /**
     * Update ACL entries for Users or Groups
     * @param context                   Perform Operation Context
     * @param task                      Task for which perform is run
     * @param segregatedUserOrGroupMap  Segregated users and groups
     * @throws InterruptedException
     */
    private void updateAclEntriesForApprovers(final OperationContext<CreateOrModifyTaskArguments, Task> context,
                                             final Task task, Map<PrincipalType, Collection<String>> segregatedUserOrGroupMap) throws InterruptedException {
        final CreateOrModifyTaskArguments args = context.getArguments();

        // Set the Acls for approval task
        if (!CollectionUtil.isEmpty(args.getApprovers()) && (args.getGateType() != null
                || args.getTaskType() == TaskType.MANUAL || task.getTaskType() == TaskType.MANUAL)) {

            // Set ACL for the update/modify here
            if (task.getFlowState() != null) {
                // Each principal type is handled only when the new list contains names of that
                // type. A list made only of users leaves existing group entries in place, and a
                // list made only of groups leaves user entries in place.
                if (!CollectionUtil.isEmpty(segregatedUserOrGroupMap.get(PrincipalType.user))) {
                    removeOldApprovers(CollectionUtil.nullToEmpty(segregatedUserOrGroupMap.get(PrincipalType.user)), PrincipalType.user, task.getFlowState());
                    // Removal runs before the overwrite, so names kept from the old list are
                    // rewritten with the approval privileges right after stale entries are gone.
                    overwriteAclEntries(CollectionUtil.nullToEmpty(segregatedUserOrGroupMap.get(PrincipalType.user)), PrincipalType.user, task.getFlowState());
                }
                if (!CollectionUtil.isEmpty(segregatedUserOrGroupMap.get(PrincipalType.group))) {
                    removeOldApprovers(CollectionUtil.nullToEmpty(segregatedUserOrGroupMap.get(PrincipalType.group)), PrincipalType.group, task.getFlowState());
                    overwriteAclEntries(CollectionUtil.nullToEmpty(segregatedUserOrGroupMap.get(PrincipalType.group)), PrincipalType.group, task.getFlowState());
                }
                // Turn off inheritance
                m_aclManager.setInheriting(task.getFlowState(), false);
            }
        }
    }

    /**
     * Update actual parameters for the Task. The task is modified for all the specified actual parameters
     *
     * @param task               Task for which actual parameters are set
     * @param actualParametersMap Map of all the actual parameters set
     * @throws InterruptedException
     */
    private void updateActualParametersOnTask(
            @NotNull final Task task,
            @NotNull final Map<String, String> actualParametersMap,
            final boolean clearActuals)
            throws InterruptedException {
        // Delegates to the inherited actual-parameter factory, passing the clear flag and the new
        // map, and stores the sheet it returns back on the flow state. The task's own sheet is not
        // touched, and a task without a flow state is left unchanged.
        if (task.getFlowState() != null) {
            final PropertySheet actualParameters = m_actualParameterFactory.handleActualParameters(task.getFlowState(),
                    clearActuals, actualParametersMap);
            task.getFlowState().setActualParameters(actualParameters);
        }
    }

    /**
     * Update credential references for the flow state of the task
     *
     * @param task               Task on which perform is performed
     * @param runtimeCredentials Attached runtime credentials
     */
    private void updateCredentialReferences(Task task, Collection<RuntimeCredential> runtimeCredentials) {

        // Rebuilds the flow state's credential reference map from three sources in priority order:
        // runtime credentials, then attached credentials, then the previous references for any
        // name not yet present.
        final FlowState flowState = task.getFlowState();
        assert flowState != null;

        // Populate a map of new credential references
        final Map<String, EntityReference> credentialMap = new HashMap<>();
        // Attached credentials from the task's own project are keyed by plain name. Those from any
        // other project are keyed by their canonical path, so a credential c of the owning project
        // maps as c, while a foreign one maps under its full path.
        final Set<PersistentCredential> attachedCredentials = CollectionUtil.nullToEmpty(flowState.getAttachedCredentials());
        for (final PersistentCredential credential : attachedCredentials) {
            String credentialName = credential.getName();
            if (!task.getOwningProject().equals(credential.getProject())) {
                credentialName = credential.getCanonicalPath(null).toString();
            }
            credentialMap.put(credentialName, new EntityReference(credential));
        }

        // Keys are assigned to every runtime credential before the next loop builds
        // EntityReferences from them.
        runtimeCredentials.forEach(m_dao::assignKey);
        for (final RuntimeCredential credential : runtimeCredentials) {
            // Runtime credentials are put after the attached ones, so a runtime credential
            // replaces an attached credential that has the same map key.
            credentialMap.put(credential.getName(), new EntityReference(credential));
        }

        // Existing references are added only for names not already present, so a new attached or
        // runtime credential with the same name wins. For example, an existing "db" entry is
        // replaced when a runtime credential named "db" is passed.
        if (flowState.getCredentialReferences() != null) {
            flowState.getCredentialReferences().forEach(credentialMap::putIfAbsent);
        }

        // Set the credential references for the flowstate
        flowState.setCredentialReferences(credentialMap);

        // Set the runtime credential owner to the flow state directly. This is needed for runtime credentials to be
        // deleted along with the flowstate during task deletion.
        for (final RuntimeCredential runtimeCredential : runtimeCredentials) {
            runtimeCredential.setOwner(new EntityReference(flowState));
            // Each runtime credential is stored only after its owner is set, so the stored record
            // already points at this flow state.
            m_dao.store(runtimeCredential);
        }
    }

    /**
     * Update FlowStateTierMap references for a Task
     *
     * @param args      CreateOrModifyTaskArguments containing tier details
     * @param flowState FlowState of a Task
     * @throws InterruptedException
     */
    private void updateFlowStateTierMapping(@NotNull final CreateOrModifyTaskArguments args,
                                            @NotNull final FlowState flowState) throws InterruptedException {
        // Each entry maps a tier name to a resource count string. An existing mapping for that
        // tier on this flow state is modified, and a missing one is created. The count is trimmed
        // before parsing, so " 3 " becomes 3, while a blank or non-numeric value throws
        // NumberFormatException from Integer.valueOf. Tiers absent from the map keep their stored
        // mappings, and a null map changes nothing.
        if (args.getTierResourceCounts() != null) {
            for (final Map.Entry<String, String> tierResourceCountEntry : args.getTierResourceCounts().entrySet()) {
                final FlowStateTierMap flowStateTierMap =
                        m_flowStateTierMapFactory.findByName(flowState.getUUID(), tierResourceCountEntry.getKey());
                if (flowStateTierMap == null) {
                    m_flowStateTierMapFactory.create(flowState, tierResourceCountEntry.getKey(),
                            Integer.valueOf(trimToEmpty(tierResourceCountEntry.getValue())));
                } else {
                    m_flowStateTierMapFactory.modifyTierResourceCount(flowState, tierResourceCountEntry.getKey(),
                            Integer.valueOf(trimToEmpty(tierResourceCountEntry.getValue())));
                }
            }
        }
    }

    /**
     * Sets the flow state parameters for the Procedure related task
     *
     * @param task                  Task for which perform is performed
     * @param projectName           Project name
     * @param procedureName         Procedure name
     * @param actualParams          Actual parameters
     */
    private void updateProcedure(@NotNull final Task task,
                                 @Nullable String projectName,
                                 String pluginKey,
                                 @NotNull final String procedureName,
                                 final Map<String, String> actualParams,
                                 final boolean clearActuals)
            throws InterruptedException {
        // For a plugin task, the project is the one named after the promoted plugin for the key.
        // Otherwise the project is looked up by the given name. The PROCEDURE and PLUGIN cases
        // each pass exactly one of the two values.
        Project project = null;
        if (pluginKey != null) {
            final Plugin plugin = m_pluginFactory.findPromotedPlugin(pluginKey);
            if (plugin != null) {
                project = m_projectFactory.findByName(plugin.getName());
            }
        } else if (projectName != null) {
            project = m_projectFactory.findByName(projectName);
        }
        // A missing project is reported as NoSuchProject when a project name was passed, and as
        // NoSuchPlugin when only a plugin key was. The second case covers both an unknown key and
        // a plugin whose project cannot be found.
        if (project == null && projectName != null) {
            throw EcException.code(NoSuchProject).message("No such project '%s'", projectName).build();
        }
        if (project == null && pluginKey != null) {
            throw EcException.code(NoSuchPlugin).message("No such plugin '%s'", pluginKey).build();
        }
        // From here on, projectName holds the resolved project's name; for a plugin task that is
        // the plugin's name.
        projectName = project.getName();

        final Procedure procedure = m_procedureFactory.findByName(projectName, procedureName);
        if (procedure == null) {
            throw EcException.code(NoSuchProcedure).message("No such procedure '%s' in project '%s'.",
                    procedureName, projectName).build();
        }

        assert task.getFlowState() != null;
        // The flow state records the plugin key for plugin tasks and the project name for
        // procedure tasks; a single call sets only one of them.
        if (pluginKey != null) {
            task.getFlowState().setSubpluginKey(pluginKey);
        } else {
            task.getFlowState().setSubproject(projectName);
        }
        task.getFlowState().setSubprocedure(procedureName);

        // Parameters are validated against the procedure's formal parameters before anything is
        // written to the actual-parameter sheet. A rejected map therefore leaves that sheet
        // unchanged, although the sub-references above have already been set.
        validateParameters(procedure, procedureName, actualParams);
        updateActualParametersOnTask(task, actualParams, clearActuals);
    }

    /**
     * Sets the flow state parameters for the Process related task
     *
     * @param task         Task object
     * @param args         CreateOrModifyArguments
     * @param actualParams Actual parameters
     * @throws InterruptedException
     */
    private void updateProcess(@NotNull final Task task,
                               final CreateOrModifyTaskArguments args,
                               final Map<String, String> actualParams,
                               final boolean clearActuals)
            throws InterruptedException {
        final String projectName = args.getSubproject();
        final String applicationName = args.getSubapplication();
        final String snapshotName = args.getSnapshotName();
        final String processName = args.getSubprocess();

        final FlowState taskFlowState = task.getFlowState();
        assert taskFlowState != null;

        assert projectName != null;
        final Project project = m_projectFactory.findByName(projectName);
        if (project == null) {
            throw EcException.code(NoSuchProject).message("No such project '%s'", projectName).build();
        }

        com.ralvibex.domain.Process process = null;
        // The flag is read here, after updateTaskProperties has already applied any advancedMode
        // argument to the flow state.
        final boolean isAdvancedMode = task.isAdvancedMode();
        if (StringUtil.isNotEmpty(applicationName)) {
            Application application = m_applicationFactory.findByName(projectName, applicationName, null);
            // In advanced mode an application process is neither looked up nor checked: only the
            // names are recorded, and process stays null.
            if (isAdvancedMode) {
                assert processName != null;
            }
            else {
                UUID revisionId = null;
                // With a snapshot, the application is swapped for its revision at that snapshot,
                // so the process is found as it existed in the snapshot. An unknown snapshot
                // leaves revisionId null, and the current application is used instead.
                if (snapshotName != null) {
                    assert application != null;
                    final Snapshot snapshot = m_snapshotFactory.findByName(application, snapshotName);
                    if (snapshot != null) {
                        revisionId = snapshot.getEntityRevision().getUUID();
                    }

                    if (revisionId != null) {
                        application = m_applicationFactory.findByRevisionId(revisionId);
                    }
                }

                assert application != null;
                assert processName != null;
                // Application processes are looked up by application UUID and revision. Project
                // processes, in the else branch, are looked up by project name alone.
                process = m_processFactory.findByName(null, application.getUUID(), revisionId, processName);
                if (process == null) {
                    throw EcException.code(NoSuchProcess).message("No such process '%s' in application '%s'.",
                            processName, applicationName).build();
                }
            }
            taskFlowState.setSubapplication(applicationName);
        }
        else {
            assert processName != null;
            process = m_processFactory.findByName(projectName, null, null, processName);
            if (process == null) {
                throw EcException.code(NoSuchProcess).message("No such process '%s' in project '%s'.",
                        processName, projectName).build();
            }
        }

        // Project and process names are written in every mode, including advanced mode, where they
        // were not checked.
        taskFlowState.setSubproject(projectName);
        taskFlowState.setSubprocess(processName);

        // A snapshot value of "null", in any letter case, clears the stored snapshot. A blank or
        // missing value keeps it, and any other value replaces it.
        if (isClearArgument(snapshotName)) {
            taskFlowState.setSnapshotName(null);
        }
        else if (StringUtils.isNotBlank(snapshotName)) {
            taskFlowState.setSnapshotName(args.getSnapshotName());
        }

        // Skipping parameter validation in advanced mode also keeps the null process of the
        // advanced application path away from validateParameters.
        if (!isAdvancedMode) {
            validateParameters(process, processName, actualParams);
        }
        updateActualParametersOnTask(task, actualParams, clearActuals);
    }

    /**
     * Update dependency information for the taskContainer and task
     *
     * @param args          CreateOrModifyArguments
     * @param taskContainer Container of the task
     * @param task          Task on which operation is performed
     * @throws InterruptedException
     */
    private void updateTaskDependencies(@NotNull CreateOrModifyTaskArguments args,
                                        @NotNull final TaskContainer taskContainer,
                                        @NotNull final Task task) throws InterruptedException {

        final String afterTaskName = args.getAfterTask();
        final String beforeTaskName = args.getBeforeTask();

        // The task's own flow state is required before any ordering, whichever of the two
        // arguments was given.
        if (task.getFlowState() == null) {
            throw EcException.code(NoSuchFlowState)
                    .message("No such flow state exists for the task '%s'", task.getName())
                    .build();
        }
        // At most one of beforeTask and afterTask may be given; when neither is, the default below
        // may apply.
        if (beforeTaskName != null && afterTaskName != null) {
            throw EcException.code(InvalidTaskDependencyArguments).message("Invalid task dependency arguments. " +
                    "Please provide one of either parameters '--beforeTask' or '--afterTask'.").build();
        }

        // The comparison ignores case, so a task named Build cannot be placed after build. A null
        // argument never matches.
        if (task.getName().equalsIgnoreCase(afterTaskName) || task.getName().equalsIgnoreCase(beforeTaskName)) {
            throw EcException.code(InvalidTaskDependencyArguments)
                    .message("Invalid task dependency argument. A task cannot be dependent on itself.")
                    .build();
        }

        String taskName = afterTaskName;
        // If no afterTaskName or beforeTaskName is provided, then set afterTaskName to the previous task of the newly created task.
        if (getMode() == CrudMode.CREATE && taskName == null && beforeTaskName == null) {
            taskName = getDefaultAfterTaskName(taskContainer.getFlow());
        }

        FlowState sourceFlowState = null;
        FlowState targetFlowState = null;
        TransitionDirection transitionDirection = null;
        // Handle 'afterTask'
        if (taskName != null) {
            // afterTask makes the named task's state the source and this task's state the target
            // of the transition.
            final Task afterTask = taskContainer.getTask(taskName);
            if (afterTask == null) {
                throw EcException.code(NoSuchTask).message("No such --afterTask '%s'", taskName).build();
            }

            if (afterTask.getFlowState() == null) {
                throw EcException.code(NoSuchFlowState)
                        .message("No such flow state exists for the task '%s'",
                                afterTask.getName())
                        .build();
            }

            sourceFlowState = afterTask.getFlowState();
            targetFlowState = task.getFlowState();

            transitionDirection = TransitionDirection.AFTER;
        }
        // Handle 'beforeTask'
        else if (beforeTaskName != null) {
            final Task beforeTask = taskContainer.getTask(beforeTaskName);
            if (beforeTask == null) {
                throw EcException.code(NoSuchTask).message("No such --beforeTask '%s'", beforeTaskName).build();
            }

            if (beforeTask.getFlowState() == null) {
                throw EcException.code(NoSuchFlowState)
                        .message("No such flow state exists for the task '%s'",
                                beforeTask.getName())
                        .build();
            }

            // For beforeTask the roles swap: this task's state becomes the source and the named
            // task's state the target.
            sourceFlowState = task.getFlowState();
            targetFlowState = beforeTask.getFlowState();

            transitionDirection = TransitionDirection.BEFORE;
        }

        if (sourceFlowState != null) {
            assert taskContainer.getFlow() != null;
            // The flow state list is reordered first and the transition written second. With the
            // arguments as passed here, AFTER places this task's state directly behind the named
            // task, and BEFORE places it directly in front.
            reOrderTaskFlowStates(taskContainer.getFlow(), targetFlowState, sourceFlowState, transitionDirection);
            m_flowTransitionFactory.createOrModifyFlowTransition(sourceFlowState,
                    targetFlowState, transitionDirection);
        }
    }

    /**
     * Updates the properties for a task
     *
     * @param context       OperationContext
     * @param taskContainer TaskContainer to which task belongs
     * @param task          Task object of the operation
     * @throws InterruptedException
     */
    private void updateTaskProperties(final OperationContext<CreateOrModifyTaskArguments, Task> context,
                                      final TaskContainer taskContainer, final Task task) throws InterruptedException {
        final CreateOrModifyTaskArguments args = context.getArguments();

        final String taskName = args.getTaskName();
        final String description = args.getDescription();
        // Stays false unless the advancedMode argument is given, so the environment check further
        // down ignores an advanced flag stored by an earlier call.
        boolean isAdvancedMode = false;

        Map<PrincipalType, Collection<String>> segregatedUserOrGroupMap = new HashMap<>();

        // Set description
        if (description != null) {
            task.setDescription(description);

            // Set description to state as well
            if (task.getFlowState() != null) {
                // The flow state receives the value just set on the task, keeping both
                // descriptions equal.
                task.getFlowState().setDescription(task.getDescription());
            }
        }

        final String newName = args.getNewName();
        // A rename happens only when the new name differs from the current one beyond letter case;
        // a change of case alone, such as task to Task, is ignored.
        if (newName != null && !equalsIgnoreCase(taskName, newName)) {
            m_taskFactory.rename(taskContainer, task, newName);
        }

        // Null means the argument was omitted, and the stored enabled flag stays as it is.
        final Boolean enabled = args.isEnabled();
        if (enabled != null) {
            task.setEnabled(enabled);
        }

        // Set advanced mode
        if (args.isAdvancedMode() != null) {
            isAdvancedMode = BooleanUtils.toBoolean(args.isAdvancedMode());
            // Precondition: the task must have a flow state whenever advancedMode is passed,
            // because this write has no null check.
            task.getFlowState().setAdvancedMode(isAdvancedMode);
        }

        // Only the requested task type is compared here. The error points at the skippable
        // argument through the context's argument source.
        if (BooleanUtils.isTrue(args.isSkippable()) &&
                args.getTaskType() == TaskType.APPROVAL) {
            throw EcException.code(ErrorCodes.TaskNotSkippable).location(context.getArgumentSource(ArgumentName.skippable))
                    .message("Task '%s' is '%s' and cannot be skipped.",
                            task.getName(), args.getTaskType()).build();
        }
        // An omitted skippable argument leaves the stored setting as it is.
        if (args.isSkippable() != null) {
            task.setSkippable(BooleanUtils.toBoolean(args.isSkippable()));
        }

        // keepOnError is written only when the argument is present and a flow state exists.
        if (args.isKeepOnError() != null && task.getFlowState() != null) {
            task.getFlowState().setKeepOnError(args.isKeepOnError());
        }
        // Both values are shared by every type case below. A missing actual-parameter map becomes
        // empty, so validation still runs against the formal parameters, with no values supplied.
        final boolean clearActualParameters = ConvertUtil.unbox(context.getArguments().getClearActualParameters());
        final Map<String, String> actualParams = CollectionUtil.nullToEmpty(context.getArguments().getActualParameters());

        // Set the task type
        final TaskType oldTaskType = task.getTaskType();
        if (args.getTaskType() != null) {

            task.setTaskType(args.getTaskType());

            // APPROVAL and any type without a case here fall to default and change nothing beyond
            // the type. MANUAL only marks the flow state as manual and clears nothing.
            switch (args.getTaskType()) {
                case PROCEDURE:
                    // Clearing runs only when the task already had a different type, and it runs
                    // before the new type's references and parameters are written.
                    if (oldTaskType != null && oldTaskType != args.getTaskType()) {
                        clearTaskAttributes(task);
                    }
                    // These asserts mirror the checks in validateProcedureTaskArguments, which
                    // require a non-blank sub-project and sub-procedure for this type.
                    assert args.getSubproject() != null;
                    assert args.getSubprocedure() != null;
                    updateProcedure(task, args.getSubproject(), null, args.getSubprocedure(), actualParams, clearActualParameters);
                    break;
                case PLUGIN:
                    if (oldTaskType != null && oldTaskType != args.getTaskType()) {
                        clearTaskAttributes(task);
                    }
                    // validatePluginTaskArguments requires both a sub-plugin key and a
                    // sub-procedure for PLUGIN tasks, which these asserts restate.
                    assert args.getSubpluginKey() != null;
                    assert args.getSubprocedure() != null;
                    updateProcedure(task, null, args.getSubpluginKey(), args.getSubprocedure(), actualParams, clearActualParameters);
                    break;
                case PROCESS:
                    if (oldTaskType != null && oldTaskType != args.getTaskType()) {
                        clearTaskAttributes(task);
                    }
                    // validateApplicationProcessTaskArguments makes a sub-project mandatory for
                    // PROCESS, because an application name without its project is refused.
                    assert args.getSubproject() != null;
                    assert args.getSubprocess() != null;
                    updateProcess(task, args, actualParams, clearActualParameters);
                    break;
                case WORKFLOW:
                    if (oldTaskType != null && oldTaskType != args.getTaskType()) {
                        clearTaskAttributes(task);
                    }
                    // updateWorkflow itself checks the project, definition and optional starting
                    // state against stored entities.
                    updateWorkflow(task, args, actualParams, clearActualParameters);
                    break;
                case DEPLOYER:
                    if (oldTaskType != null && oldTaskType != args.getTaskType()) {
                        clearTaskAttributes(task);
                    }
                    // Set the deployer task related flow state property
                    if (task.getFlowState() != null) {
                        // A deployer task needs no sub-references; the flag on the flow state is
                        // its only marker.
                        task.getFlowState().setDeployerTask(true);
                    }
                    break;
                case MANUAL:
                    if (task.getFlowState() != null) {
                        task.getFlowState().setFlowStateType(FlowStateType.manual);
                    }
                    break;
                default:
                    break;
            }
        }

        // The environment arguments are handled after the type switch, so they see the type just
        // set as well as the stored one.
        if (isNotBlank(args.getEnvironmentName())) {

            // If environmentTemplateName is blank
            if (isBlank(args.getEnvironmentTemplateName()) && task.getFlowState() != null) {
                // Passing an environment name without a template name removes any template name
                // stored earlier.
                task.getFlowState().setEnvironmentTemplateName(null);
            }

            // Validate to make sure task type is a application process task
            if (args.getTaskType() == PROCESS || task.getTaskType() == PROCESS) {
                // For the same reason, the sub-project falls back to the stored one when the
                // argument is omitted.
                String subProject = args.getSubproject() == null ? task.getSubproject() : args.getSubproject();
                assert subProject != null;
                assert args.getEnvironmentName() != null;

                // The environment must exist only when no template name is stored or passed and
                // advancedMode was not passed as true in this call. When a template is involved,
                // the name is accepted without a lookup.
                if (isEnvironmentValidationRequired(task, args) && !isAdvancedMode) {
                    if (m_environmentFactory.findByName(subProject, args.getEnvironmentName()) == null) {
                        throw EcException.code(NoSuchEnvironment)
                                .message("No such environment '%s'", args.getEnvironmentName())
                                .build();
                    }
                }

                // Sets the environment name into flow state
                if (task.getFlowState() != null) {
                    task.getFlowState().setEnvironmentName(args.getEnvironmentName());
                }
            } else {
                // Any non-PROCESS type rejects the environment name outright.
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'environmentName'. This is valid only for taskType 'PROCESS'", task.getName())
                        .build();
            }
        }
        // Unlike the environment name, a template name is always checked for existence, whether or
        // not advanced mode is on.
        if (isNotBlank(args.getEnvironmentTemplateName())) {
            // Validate to make sure task type is a application process task
            if (args.getTaskType() == PROCESS || task.getTaskType() == PROCESS) {
                String subProject = args.getSubproject() == null ? task.getSubproject() : args.getSubproject();
                assert subProject != null;
                assert args.getEnvironmentTemplateName() != null;
                if (m_environmentTemplateFactory.findByName(subProject, args.getEnvironmentTemplateName()) == null) {
                    throw EcException.code(NoSuchEnvironmentTemplate)
                            .message("No such environment template '%s'", args.getEnvironmentTemplateName())
                            .build();
                }

                if (task.getFlowState() != null) {
                    task.getFlowState().setEnvironmentTemplateName(args.getEnvironmentTemplateName());
                }
            } else {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'environmentTemplateName'. This is valid only for taskType 'PROCESS'", task.getName())
                        .build();
            }
        }

        // Tier counts, ordering and approval settings run after the type switch, so they work on
        // the flow state as rewritten above.
        if (task.getFlowState() != null) {
            updateFlowStateTierMapping(args, task.getFlowState());
        }

        // Update task dependencies
        updateTaskDependencies(args, taskContainer, task);

        // Create or Modify notification template
        if (!CollectionUtil.isEmpty(args.getApprovers())) {
            // The directory is consulted only when approvers are given. Otherwise the empty map is
            // passed on, and the helpers treat approvers as absent.
            segregatedUserOrGroupMap = classifyInToUserAndGroups(args.getApprovers());
        }
        // The notifier is set up before the ACLs, so a missing-template or missing-approvers error
        // stops the call before any ACL entry changes.
        createOrUpdateDefaultEmailNotifier(context, task, segregatedUserOrGroupMap);

        // Set Approvers
        // here set the acls for the flowState
        updateAclEntriesForApprovers(context, task, segregatedUserOrGroupMap);
        // The stored approver text uses the same gate-or-MANUAL condition as the ACLs. Names are
        // deduplicated and sorted, so [b, a, b] becomes "a,b", which truncateToMaxEntityName then
        // shortens if it exceeds the entity-name limit.
        if (!CollectionUtil.isEmpty(args.getApprovers()) && (args.getGateType() != null
                || args.getTaskType() == TaskType.MANUAL || task.getTaskType() == TaskType.MANUAL))  {
            // Format into max length if approver names are too long
            String approvers = StringUtil.truncateToMaxEntityName(
                    StringUtil.join(new TreeSet<>(args.getApprovers()), ","));
            task.setTaskApprovers(approvers);
        }

        if (task.getFlowState() != null) {
            // Runs on every call, even when no credentials are passed, so the reference map is
            // always rebuilt from the attached credentials and the previous map.
            updateCredentialReferences(task, CollectionUtil.nullToEmpty(args.getCredentials()));
        }

        if (task.getFlowState() != null) {
            // A blank or missing instruction leaves the stored instruction unchanged.
            if (StringUtils.isNotBlank(args.getInstruction())) {
                task.getFlowState().setInstruction(args.getInstruction());
            }
        }
    }

    /**
     * Updates the workflow related parameter to flow state of a task. Actual parameters are updated only if the
     * workflow starting state parameter is provided by the user
     *
     * @param task          Task for which operation is performed
     * @param args          CreateOrModifyArguments
     * @param actualParams  Actual parameters of start state
     * @param clearActuals  Flag to clear existing actual parameters of the task
     * @throws InterruptedException
     */
    private void updateWorkflow(final Task task, final CreateOrModifyTaskArguments args,
                                final Map<String, String> actualParams, final boolean clearActuals) throws InterruptedException {
        // Checks that the project and workflow definition exist, optionally checks the starting
        // state and its parameters, then records all three names on the flow state.
        final String projectName = args.getSubproject();
        final String workflowDefinitionName = args.getSubworkflowDefinition();
        final String workflowStartingStateName = args.getSubworkflowStartingState();

        assert projectName != null;
        // Validate to make sure project exists
        final Project project = m_projectFactory.findByName(projectName);
        if (project == null) {
            throw EcException.code(NoSuchProject).message("No such project '%s'", projectName).build();
        }

        // Validate if the workflow definition exists
        assert workflowDefinitionName != null;
        WorkflowDefinition workflowDefinition =
                m_workflowDefinitionFactory.findByName(projectName, workflowDefinitionName);
        if (workflowDefinition == null) {
            throw EcException.code(NoSuchWorkflowDefinition).message("No such workflow definition '%s' in project '%s'.",
                    workflowDefinitionName, projectName).build();
        }

        // Here the starting state is optional, although validateWorkflowTaskArguments requires it.
        // When present, it must exist and be startable, and only then are actual parameters
        // validated and written.
        if (workflowStartingStateName != null) {

            // state definition validation
            final StateDefinition startingState = workflowDefinition.getStateDefinition(workflowStartingStateName);
            if (startingState == null) {
                throw EcException.code(NoSuchStateDefinition).message("No such state definition '%s' in workflow '%s' of project '%s'.",
                        workflowStartingStateName, workflowDefinitionName, projectName).build();
            }

            if (!startingState.isStartable()) {
                throw EcException.code(NonStartableState).message("state definition '%s' in workflow %s of project %s is not startable",
                        workflowStartingStateName, workflowDefinitionName, projectName).build();
            }

            // Parameters are validated against the starting state's formal parameters, so a
            // workflow task takes its inputs from that state.
            validateParameters(startingState, workflowStartingStateName, actualParams);
            updateActualParametersOnTask(task, actualParams, clearActuals);
        }

        final FlowState flowState = task.getFlowState();
        assert flowState != null;

        // Set project, workflow definition and starting state
        flowState.setSubproject(projectName);
        flowState.setSubworkflowDefinition(workflowDefinitionName);
        // Written even when null, which replaces any starting state stored earlier.
        flowState.setSubworkflowStartingState(workflowStartingStateName);
    }

    /**
     * Application process task type validation.
     *
     * @param args CreateTaskOrModifyTaskArguments
     */
    private void validateApplicationProcessTaskArguments(CreateOrModifyTaskArguments args) {
        // application is filled only by the existence check below, and the snapshot check depends
        // on it.
        Application application = null;
        // Check is 'sub-process' argument is provided
        if (args.getTaskType() == PROCESS) {
            if (isBlank(args.getSubprocess())) {
                throw EcException.code(InvalidArgument)
                        .message("Sub-process must be provided for task type 'PROCESS'")
                        .build();
            }

            // validation for sub-project
            if (isBlank(args.getSubproject()) && isBlank(args.getSubapplication())) {
                throw EcException.code(MissingArgument)
                        .message("Please provide process container name : application or project name")
                        .build();
            }

            // An application always needs its project name, so after this check every PROCESS task
            // has a non-blank sub-project.
            if (isNotBlank(args.getSubapplication()) && isBlank(args.getSubproject())) {
                throw EcException.code(MissingArgument)
                        .message("Please provide the 'application' project name")
                        .build();
            }

            // Check if environment name and environment template are blank or null
            if (isBlank(args.getEnvironmentName()) && isBlank(args.getEnvironmentTemplateName())) {
                throw EcException.code(MissingArgument)
                        .message("Please provide 'environmentName' and/ or 'environmentTemplate'.")
                        .build();
            }

            // Validate the existence of environment name
            if (isBlank(args.getEnvironmentName()) && StringUtils.isNotBlank(args.getEnvironmentTemplateName())) {
                throw EcException.code(MissingArgument)
                        .message("Missing argument 'environmentName'. Please provide 'environmentName' when 'environmentTemplateName' is provided.")
                        .build();
            }

            // Advanced mode skips the application existence check. Because application then stays
            // null, the snapshot check is skipped as well.
            if (isNotBlank(args.getSubproject()) && isNotBlank(args.getSubapplication()) &&
                    !toBoolean(args.isAdvancedMode())) {
                // Validate if 'application' exists
                application = m_applicationFactory.findByName(args.getSubproject(), args.getSubapplication(), null);
                if (application == null) {
                    throw EcException.code(NoSuchApplication)
                            .message("No such application '%s'", args.getSubapplication())
                            .build();
                }
            }

            if (application != null && isNotBlank(args.getSnapshotName()) &&
                    !isClearArgument(args.getSnapshotName()) && !toBoolean(args.isAdvancedMode())) {
                // The clearing value "null" is excluded above and never looked up, and the name is
                // trimmed before the lookup.
                Snapshot snapshot = m_snapshotFactory.findByName(application, trimToEmpty(args.getSnapshotName()));
                if (snapshot == null) {
                    throw EcException.code(NoSuchSnapshot)
                            .message("No such snapshot '%s' found for application '%s'", args.getSnapshotName(),
                                    args.getSubapplication())
                            .build();
                }
            }

            // Validate argument 'taskProcessType' is 'APPLICATION'
            if (args.getTaskProcessType() == TaskProcessType.OTHER && isNotBlank(args.getSubapplication())) {
                throw EcException.code(InvalidTaskProcessType)
                        .message("Invalid task process type. Task process type should be 'APPLICATION' when 'applicationName' is provided")
                        .build();
            }
        }
        // If 'subprocess' parameter is provided, task type should be application process task
        if (args.getTaskType() != PROCESS && isNotEmpty(args.getSubprocess())) {
            throw EcException.code(InvalidTaskType).
                    message("Invalid task type for 'subprocess' parameter. Please provide the task type as 'PROCESS'")
                    .build();
        }
    }

    /**
     * Validates the task type for a Gate task
     *
     * @param args CreateTaskOrModifyTaskArguments
     */
    private void validateGateTask(CreateOrModifyTaskArguments args) {
        // Applies only when a PRE or POST gate type is given. These five types are refused, so any
        // other type, for example APPROVAL or DEPLOYER, passes, and a null gate type skips the
        // check.
        if ((GateType.PRE == args.getGateType() ||
                GateType.POST == args.getGateType()) && (args.getTaskType() == TaskType.MANUAL
                || args.getTaskType() == TaskType.PLUGIN
                || args.getTaskType() == TaskType.PROCEDURE || args.getTaskType() == TaskType.PROCESS
                || args.getTaskType() == TaskType.WORKFLOW)) {
            throw EcException.code(InvalidTaskType).message("Invalid task type '%s' for '%s' gate task",
                    args.getTaskType(),
                    args.getGateType())
                    .build();
        }
    }

    /**
     * Validates the formal parameters provided for a formal parameter container
     *
     * @param container           FormalParameterContainer
     * @param containerName       FormalParameterContainer name
     * @param actualParametersMap Map of actual parameters
     */
    private void validateParameters(@NotNull final FormalParameterContainer container,
                                    @NotNull final String containerName,
                                    @NotNull final Map<String, String> actualParametersMap) {
        // Rethrows the job factory's FormalParameterException as an EcException with the same
        // error code and message, keeping the original as the cause, so callers deal with one
        // exception type.
        try {
            m_jobFactory.validateParameters(container, containerName, actualParametersMap);
        } catch (FormalParameterException e) {
            throw EcException.code(e.getErrorCode())
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }
    }

    /**
     * Validates Plugin task arguments
     *
     * @param args CreateTaskOrModifyTaskArugments
     */
    private void validatePluginTaskArguments(CreateOrModifyTaskArguments args) {

        // Check if sub-procedure is blank or not
        if (args.getTaskType() == PLUGIN) {
            // A PLUGIN task needs a sub-procedure and a plugin key, and it refuses every process,
            // application, environment and snapshot argument.
            if (isBlank(args.getSubprocedure())) {
                throw EcException.code(InvalidArgument)
                        .message("Sub-procedure must be provided for task type 'PLUGIN'")
                        .build();
            }
            if (isBlank(args.getSubpluginKey())) {
                throw EcException.code(InvalidArgument)
                        .message("Sub-pluginKey must be provided for task type 'PLUGIN'")
                        .build();
            }
            if (args.getTaskProcessType() != null) {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'taskProcessType' for task type 'PLUGIN'")
                        .build();
            }
            if (isNotBlank(args.getSubapplication())) {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'sub-application' for task type 'PLUGIN'")
                        .build();
            }
            if (isNotBlank(args.getEnvironmentName())) {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'environmentName' for task type 'PLUGIN'")
                        .build();
            }
            if (isNotBlank(args.getEnvironmentTemplateName())) {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'environmentTemplateName' for task type 'PLUGIN'")
                        .build();
            }
            if (isNotBlank(args.getSnapshotName())) {
                throw EcException.code(InvalidArgument)
                        .message("Invalid argument 'snapshotName' for task type 'PLUGIN'")
                        .build();
            }
        }

        // If sub-procedure parameter is provided, task type should be a Plugin or Procedure task type
        if (args.getTaskType() != PLUGIN && args.getTaskType() != PROCEDURE && isNotEmpty(args.getSubprocedure())) {
            throw EcException.code(InvalidTaskType).
                    message("Invalid task type for 'subprocedure' parameter. Please provide the task type as 'PROCEDURE' or 'PLUGIN'")
                    .build();
        }
    }

    /**
     * Validate procedure task arguments.
     *
     * @param args CreateTaskOrModifyTaskArguments
     */
    private void validateProcedureTaskArguments(CreateOrModifyTaskArguments args) {
        // Check if sub-procedure and sub-project are blank or not
        if (args.getTaskType() == TaskType.PROCEDURE) {
            // A PROCEDURE task is identified by project and procedure, so a plugin key is refused,
            // along with every process, application, environment and snapshot argument.
            if (isBlank(args.getSubprocedure())) {
                throw EcException.code(InvalidArgument).message("Sub-procedure must be provided for task type 'PROCEDURE'").build();
            }
            if (isBlank(args.getSubproject())) {
                throw EcException.code(InvalidArgument).message("Sub-project must be provided for task type 'PROCEDURE'").build();
            }
            if (!isBlank(args.getSubpluginKey())) {
                throw EcException.code(InvalidArgument).message("Sub-pluginKey must be null for task type 'PROCEDURE'").build();
            }
            if (args.getTaskProcessType() != null) {
                throw EcException.code(InvalidArgument).message("Invalid argument 'taskProcessType' for task type 'PROCEDURE'").build();
            }
            if (isNotBlank(args.getSubapplication())) {
                throw EcException.code(InvalidArgument).message("Invalid argument 'sub-application' for task type 'PROCEDURE'").build();
            }
            if (isNotBlank(args.getEnvironmentName())) {
                throw EcException.code(InvalidArgument).message("Invalid argument 'environmentName' for task type 'PROCEDURE'").build();
            }
            if (isNotBlank(args.getEnvironmentTemplateName())) {
                throw EcException.code(InvalidArgument).message("Invalid argument 'environmentTemplateName' for task type 'PROCEDURE'").build();
            }
            if (isNotBlank(args.getSnapshotName())) {
                throw EcException.code(InvalidArgument).message("Invalid argument 'snapshotName' for task type 'PROCEDURE'").build();
            }
        }

        // If sub-procedure parameter is provided, task type should be a procedure or plugin task type
        if (args.getTaskType() != PROCEDURE && args.getTaskType() != PLUGIN
                && isNotEmpty(args.getSubprocedure())) {
            throw EcException.code(InvalidTaskType).message("Invalid task type for 'subprocedure' parameter. " +
                    "Please provide the task type as 'PROCEDURE'").build();
        }
    }

    /**
     * Checks if the task name is unique in the stage or gate
     *
     * @param context       OperationContext
     * @param taskContainer Container of the task
     */
    private void validateTask(OperationContext<CreateOrModifyTaskArguments, Task> context,
                              TaskContainer taskContainer) {
        // if we are in create mode, then we need to validate if task name is unique.
        String taskName = null;
        // On create, the requested name must be free. On update, only a given newName is checked,
        // so updates without a rename skip the check entirely.
        if (getMode() == CrudMode.CREATE) {
            taskName = context.getArguments().getTaskName();
        }
        // if we are in update mode, then we need to validate if only when new name "newName" is provided.
        else if (getMode() == CrudMode.UPDATE && context.getArguments().getNewName() != null) {
            taskName = context.getArguments().getNewName();
        }
        if (taskName != null) {
            // Stages are checked by key in their task map, which is an exact match on the name.
            // Gates go through getTask, and both branches are independent instanceof tests.
            if (taskContainer instanceof Stage) {
                Stage stage = (Stage) taskContainer;
                if (!CollectionUtil.isEmpty(stage.getTasks()) && stage.getTasks().containsKey(taskName)) {
                    throw EcException.code(DuplicateTask).message("Name is already in use", taskName,
                            stage.getName()).build();
                }
            }
            if (taskContainer instanceof Gate) {
                Gate gate = (Gate) taskContainer;
                Task task = taskContainer.getTask(taskName);
                if (task != null) {
                    throw EcException.code(DuplicateTask).message("Name is already in use", taskName,
                            gate.getGateType(), gate.getStage().getName()).build();
                }
            }
        }
    }

    /**
     * Validates Worfklow task arguments
     *
     * @param args CreateOrModifyTaskArguments
     */
    private void validateWorkflowTaskArguments(CreateOrModifyTaskArguments args) {
        // A WORKFLOW task needs a definition, a starting state and a project, and it refuses
        // application, environment, template and snapshot arguments.
        if (args.getTaskType() == TaskType.WORKFLOW) {
            if (isBlank(args.getSubworkflowDefinition())) {
                throw EcException.code(InvalidArgument)
                        .message("subworkflowdefinition must be provided for task type 'WORKFLOW'")
                        .build();
            }

            if (isBlank(args.getSubworkflowStartingState())) {
                throw EcException.code(InvalidArgument)
                        .message("subworkflowStartingState must be provided for task type 'WORKFLOW'")
                        .build();
            }
            if (isBlank(args.getSubproject())) {
                throw EcException.code(InvalidArgument)
                        .message("subproject must be provided for task type 'WORKFLOW'")
                        .build();
            }

            if (isNotBlank(args.getSubapplication())) {
                throw EcException.code(InvalidArgument).
                        message("Invalid argument 'subapplication' for task type 'WORKFLOW'")
                        .build();
            }

            if (isNotBlank(args.getEnvironmentName())) {
                throw EcException.code(InvalidArgument).
                        message("Invalid argument 'environmentName' for task type 'WORKFLOW'")
                        .build();
            }

            if (isNotBlank(args.getEnvironmentTemplateName())) {
                throw EcException.code(InvalidArgument).
                        message("Invalid argument 'environmentTemplateName' for task type 'WORKFLOW'")
                        .build();
            }

            if (isNotBlank(args.getSnapshotName())) {
                throw EcException.code(InvalidArgument).
                        message("Invalid argument 'snapshotName' for task type 'WORKFLOW'")
                        .build();
            }
        }
    }

    /*** Utility methods ***/

    private static boolean atmostOnePresent(final String... values) {
        // Counts the non-blank values. For example, ("p", "  ", "w") counts two and returns false,
        // while all-null input counts zero and returns true.
        int count = 0;
        for (final String value : values) {
            if (isNotBlank(value)) {
                count = count + 1;
            }
        }
        return count < 2;    // At most one value present.
    }

    /**
     * Reorder the position of task flow states.
     *
     * @param flow    Flow to which task belongs
     * @param source  Source FlowState
     * @param target  Target FlowState
     * @param transitionDirection After or before
     */
    private static void reOrderTaskFlowStates(@NotNull Flow flow, @NotNull FlowState source, @NotNull FlowState target,
                                              TransitionDirection transitionDirection) {
        // In the caller, source is the anchor for BEFORE and the moved state for AFTER, while
        // target is the moved state for BEFORE and the anchor for AFTER.
        final List<FlowState> flowStates = flow.getFlowStates();
        assert flowStates != null;

        // The index is computed after the removal, so the insert lands next to the anchor in the
        // shortened list. With [A, B, C], moving C before A gives [A, B] and then [C, A, B].
        // Moving A after B gives [B, C] and then [B, A, C]. An anchor missing from the list gives
        // index -1: BEFORE then throws IndexOutOfBoundsException, and AFTER inserts at the front.
        if (transitionDirection == TransitionDirection.BEFORE) {
            flowStates.remove(target);
            flowStates.add(flowStates.indexOf(source), target);
        } else if (transitionDirection == TransitionDirection.AFTER) {
            flowStates.remove(source);
            flowStates.add(flowStates.indexOf(target) + 1, source);
        }
    }

    /**
     * Obtains the default name of after task
     *
     * @param flow Flow to which task belongs
     * @return Name of the default after task
     */
    private static String getDefaultAfterTaskName(Flow flow) {
        // Picks the task of the second-to-last flow state. For states [A, B, C] it returns B's
        // task name (index 1), and with fewer than two states, or a null state there, it returns
        // null.
        String afterTaskName = null;
        final List<FlowState> flowStates = flow.getFlowStates();
        if (!CollectionUtil.isEmpty(flowStates) && flowStates.size() - 2 > -1) {
            final FlowState flowState = flowStates.get(flowStates.size() - 2);
            if (flowState != null) {
                final Task task = flowState.getTask();
                afterTaskName = task.getName();
            }
        }
        return afterTaskName;
    }

    /**
     * Sees if environment validation is needed
     *
     * @param task Task object of the opeartion
     * @param args CreateOrModifyArguments
     * @return true if environment validation is needed, false otherwise
     */
    private static boolean isEnvironmentValidationRequired(final Task task, final CreateOrModifyTaskArguments args) {
        // True only when no template name is stored on the task or passed in the arguments, and an
        // environment name was passed. For example, a stored template with a new environment name
        // gives false.
        return task.getEnvironmentTemplateName() == null && args.getEnvironmentTemplateName() == null ?
                args.getEnvironmentName() != null : false;
    }

    private static boolean isClearArgument(String argValue) {
        // Matches the literal text "null" in any letter case, such as "NULL", which callers treat
        // as a request to clear the stored value. A real null does not match.
        return StringUtils.equalsIgnoreCase(argValue, "null");
    }
}
