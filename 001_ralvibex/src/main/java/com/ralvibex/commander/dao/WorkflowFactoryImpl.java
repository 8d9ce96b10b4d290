/*
 * Builds a workflow from its definition and then drives it through a small set of calls that call
 * each other. create copies the state and transition definitions into live states and transitions.
 * resolveParameters, makeActiveState and evaluateTransitions then move the active state forward,
 * and one set of entered states is passed down the recursive calls so an automatic loop is cut
 * off. startWork hands a sub-job or sub-workflow to a chained operation in the workflow's session.
 * handleJobCompletion and completeWorkflow come back into evaluateTransitions later, so the
 * workflow's active state and each state's job, sub-workflow and current action are the state they
 * all share.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.FormalParameterImpl;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.RuntimeCredentialImpl;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.StateImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.TransitionImpl;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.domain.WorkflowImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs workflows. A state is entered with its parameters and takes its onEnter transitions; if
 * none is taken, its sub-job (runProcedure) or sub-workflow (runWorkflow) is started in the
 * workflow's session, after which it takes its onStart transitions, and once that has completed
 * its onCompletion transitions. A state with neither is done at once. The first transition of the
 * trigger whose condition holds is taken: a condition holds unless it expands to "", "0" or
 * "false"; a transition without one always does. A workflow completes when its active state is
 * done and has no manual transition to wait for.
 */
public class WorkflowFactoryImpl implements WorkflowFactory {
    /**
     * Told last, in completeWorkflow, that a workflow has completed.
     */
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private Dao m_dao;
    /**
     * Checks the parameters a state is entered with against its state definition.
     */
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private LogEntryFactory m_logEntryFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    @Lazywired
    private ProjectFactory m_projectFactory;
    /**
     * Makes a sheet for a state or workflow that has none, and adds new string properties to
     * sheets.
     */
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    /**
     * One of these two operations is chained by startWork: this one for a sub-procedure, the next
     * for a sub-workflow.
     */
    @Lazywired
    private Operation<?, ?> m_runProcedureOperation;
    @Lazywired
    private Operation<?, ?> m_runWorkflowOperation;
    /**
     * Provides the workflow's session that a sub-operation runs in, and removes that session on
     * delete.
     */
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private StringExpander m_stringExpander;

    @Nullable
    @Override
    public Workflow findByName(@NotNull String projectName, @NotNull String workflowName) {
        Project project = m_projectFactory.findByName(projectName);
        // The workflow is matched by its project and name, and uniqueResult expects at most one
        // such workflow.
        return project == null ? null : (Workflow) m_dao.criteria(WorkflowImpl.class)
                .add(Restrictions.eq("project", project)).add(Restrictions.eq("name", workflowName)).uniqueResult();
    }

    @Nullable
    @Override
    public State findState(@NotNull Workflow workflow, @NotNull String stateName) {
        return workflow.getState(stateName);
    }

    @NotNull
    @Override
    public Workflow create(@NotNull Context<?> context, @NotNull WorkflowDefinition workflowDefinition,
                           @Nullable State callingState, @NotNull Collection<RuntimeCredential> credentials) {
        WorkflowImpl workflow = new WorkflowImpl(workflowDefinition);
        m_dao.assignKey(workflow);
        // The name is derived from the key, so assignKey must run first; a workflow whose id is 42
        // is named "workflow_42".
        workflow.setName("workflow_" + workflow.getId());
        // All states are made before any transition, so that the second loop can resolve every
        // target state by name.
        for (StateDefinition definition : workflowDefinition.getStateDefinitions()) {
            StateImpl state = new StateImpl(workflow, definition);
            m_dao.assignKey(state);
            workflow.getStates().add(state);
        }
        for (StateDefinition definition : workflowDefinition.getStateDefinitions()) {
            State state = workflow.getState(definition.getName());
            for (TransitionDefinition transitionDefinition : definition.getTransitionDefinitions()) {
                StateDefinition target = transitionDefinition.getTargetState();
                TransitionImpl transition = new TransitionImpl(state, transitionDefinition,
                        target == null ? null : workflow.getState(target.getName()));
                m_dao.assignKey(transition);
                state.getTransitions().add(transition);
                PropertySheet actuals = transitionDefinition.getActualParameters();
                // A transition gets its own copy of the actual parameters only when its definition
                // has some; otherwise it has none and evaluateTransitions passes an empty map.
                if (actuals != null && !actuals.getProperties().isEmpty()) {
                    transition.setActualParameters(newSheet(transition));
                    setProperties(transition.getActualParameters(), PropertyUtil.fromProperties(actuals));
                }
            }
        }
        if (callingState != null) {
            workflow.setCallingState(callingState);
            // A sub-workflow takes the job priority of the calling state's workflow, and the
            // calling state points back at it; completeWorkflow checks that link before it resumes
            // the caller.
            workflow.setJobPriority(((WorkflowImpl) callingState.getWorkflow()).getJobPriority());
            callingState.setSubworkflow(workflow);
        }
        return workflow;
    }

    @Override
    public void store(@NotNull Workflow workflow) {
        m_dao.store(workflow);
    }

    @Override
    public void storeRuntimeCredentials(@NotNull Collection<RuntimeCredential> credentials, @NotNull Workflow workflow) {
        // Each credential is tied to the workflow by an entity reference, and delete finds the
        // credentials by that same reference.
        for (RuntimeCredential credential : credentials) {
            ((RuntimeCredentialImpl) credential).setJob(EntityReference.to(workflow));
            m_dao.store(credential);
        }
    }

    @Override
    public void resolveParameters(@NotNull Context<?> context, @NotNull State state, @NotNull Entity expansionContext,
                                  @NotNull Map<String, String> actualParameters) {
        // The map is case-insensitive, so a passed "Env" and a formal parameter "env" count as the
        // same parameter.
        SortedMap<String, String> values = CollectionUtil.createCaseInsensitiveMap();
        values.putAll(actualParameters);
        StateDefinition definition = ((StateImpl) state).getStateDefinition();
        if (definition != null) {
            try {
                // Validation sees only the values passed, before any defaults are added, and a
                // failure is rethrown as an EcException with the same code and message.
                m_jobFactory.validateParameters(definition, state.getName(), values);
            } catch (FormalParameterException e) {
                throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
            }
            for (FormalParameter formal : definition.getFormalParameters()) {
                // A default fills only a name that was not passed, and a null default leaves the
                // name absent.
                if (!values.containsKey(formal.getName()) && formal.getDefaultValue() != null) {
                    values.put(formal.getName(), formal.getDefaultValue());
                }
            }
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            // A value with no matching formal parameter, or on a state without a definition, is
            // always expanded. A formal parameter whose expansion is deferred keeps its raw text.
            FormalParameter formal = definition == null ? null : definition.getFormalParameter(value.getKey());
            if (formal == null || !((FormalParameterImpl) formal).isExpansionDeferred()) {
                // Values are expanded in expansionContext. When a transition is taken, that
                // context is the state it leaves, not the target.
                value.setValue(expand(context, expansionContext, value.getValue(), "parameter " + value.getKey()));
            }
        }
        // The state's sheet is made on demand, and values already on it with the same names are
        // replaced.
        setProperties(state.getPropertySheet() == null ? m_propertySheetFactory.create(state) : state.getPropertySheet(),
                values);
    }

    @Override
    public void saveInitialParameters(@NotNull Workflow workflow) {
        State starting = workflow.getStartingState();
        // A starting state with no parameter sheet leaves the workflow's properties untouched.
        if (starting != null && starting.getPropertySheet() != null) {
            setProperties(workflow.getPropertySheet() == null ? m_propertySheetFactory.create(workflow)
                    : workflow.getPropertySheet(), PropertyUtil.fromProperties(starting.getPropertySheet()));
        }
    }

    @Override
    public void makeActiveState(@NotNull Context<?> context, @NotNull State state, @Nullable Transition transition,
                                boolean queued) {
        WorkflowImpl workflow = (WorkflowImpl) state.getWorkflow();
        // The state that loses the active role stops waiting for a manual transition.
        if (workflow.getActiveState() != null) {
            notifyManualTransitionStatus(false, workflow.getActiveState());
        }
        StateImpl active = (StateImpl) state;
        workflow.setActiveState(active);
        // The job, sub-workflow and error left from an earlier visit to this state are cleared.
        // The new random action id is then passed to the sub-operation that startWork chains.
        active.setJob(null);
        active.setSubworkflow(null);
        active.setErrorMessage(null);
        active.setCurrentAction(UUID.randomUUID());
        // queued changes only the wording of the log entry.
        logForState(context, String.format(queued ? "Starting in state '%s'" : "Entering state '%s'", state.getName()),
                state, Severity.INFO);
    }

    @Override
    public void evaluateTransitions(@NotNull Context<?> context, @NotNull State state, @NotNull TransitionTrigger trigger,
                                    boolean proceed, @Nullable Set<State> entered) {
        Workflow workflow = state.getWorkflow();
        // A completed workflow or a state that is no longer active takes no transition, so a late
        // completion of a state that was left behind has no effect.
        if (workflow.isCompleted() || !state.equals(workflow.getActiveState())) {
            return;
        }
        // One set is shared by the whole chain of automatic entries. For example, if A enters B on
        // onEnter and B enters A on onEnter, then A and B are both in the set when B tries A, so B
        // stays active and an error is logged.
        Set<State> chain = entered == null ? new HashSet<>() : entered;
        chain.add(state);
        for (Transition transition : state.getTransitions()) {
            State target = transition.getTargetState();
            // Transitions are tried in list order and the first match wins; a condition is
            // expanded only after its trigger and target have passed.
            if (transition.getTrigger() != trigger || target == null || !isConditionMet(context, transition)) {
                continue;
            }
            if (chain.contains(target)) {
                logForTransition(context, String.format("Transition '%s' would enter state '%s' again; the workflow "
                        + "stays in state '%s'", transition.getName(), target.getName(), state.getName()), transition,
                        Severity.ERROR);
                return;
            }
            logForTransition(context, String.format("Taking %s transition '%s' from state '%s' to state '%s'", trigger,
                    transition.getName(), state.getName(), target.getName()), transition, Severity.INFO);
            PropertySheet actuals = transition.getActualParameters();
            try {
                // The target's parameters are resolved before it becomes active. If that fails,
                // the source state records the error and stays active, and the workflow may then
                // complete.
                resolveParameters(context, target, state, actuals == null ? Map.of() : PropertyUtil.fromProperties(actuals));
            } catch (EcException e) {
                handleStateFailure(context, state, String.format("Transition '%s' cannot enter state '%s': %s",
                        transition.getName(), target.getName(), e.getMessage()));
                checkForAutoCompletion(context, workflow);
                return;
            }
            makeActiveState(context, target, transition, false);
            // The target's onEnter transitions run in the same set, and the return keeps any later
            // transition of this state from being taken.
            evaluateTransitions(context, target, TransitionTrigger.onEnter, true, chain);
            return;
        }
        // Without proceed, a state that took no transition simply stays where it is.
        if (!proceed) {
            return;
        }
        if (trigger == TransitionTrigger.onEnter) {
            startWork(context, (StateImpl) state, chain);
        } else if (trigger == TransitionTrigger.onStart && !hasWork(state)) {
            evaluateTransitions(context, state, TransitionTrigger.onCompletion, true, chain);
        } else if (trigger == TransitionTrigger.onCompletion) {
            checkForAutoCompletion(context, workflow);
        }
    }

    @Override
    public void evaluateOnStartTransitions(@NotNull Context<?> context, @NotNull State state) {
        // Each onStart evaluation starts with a fresh set of entered states.
        evaluateTransitions(context, state, TransitionTrigger.onStart, true, null);
    }

    @Override
    public void handleJobCompletion(@NotNull Context<?> context, @NotNull Job job) {
        // Every state whose job is this job is logged, but evaluateTransitions moves only one that
        // is still active.
        for (Object state : m_dao.criteria(StateImpl.class).add(Restrictions.eq("job", job)).list()) {
            logForState(context, String.format("The sub-job '%s' of state '%s' has completed: %s", job.getName(),
                    ((State) state).getName(), job.getOutcome()), (State) state, Severity.INFO);
            evaluateTransitions(context, (State) state, TransitionTrigger.onCompletion, true, null);
        }
    }

    @Override
    public void updateCurrentAction(@NotNull UUID actionId, @NotNull State state) {
        ((StateImpl) state).setCurrentAction(actionId);
    }

    @Override
    public void notifyManualTransitionStatus(boolean waiting, @NotNull State state) {
        ((StateImpl) state).setWaitingForManualTransition(waiting);
    }

    @Override
    public void handleStateFailure(@NotNull Context<?> context, @NotNull State state, @NotNull String message) {
        ((StateImpl) state).setErrorMessage(message);
        // A failure leaves the active state unchanged; it only records and logs the message.
        logForState(context, message, state, Severity.ERROR);
    }

    @Override
    public void checkForAutoCompletion(@NotNull Context<?> context, @NotNull Workflow workflow) {
        State active = workflow.getActiveState();
        // The workflow stays open while the active state's job has not reached a completed state
        // or its sub-workflow has not completed.
        if (workflow.isCompleted() || active == null || active.getJob() != null && !active.getJob().inCompletedState()
                || active.getSubworkflow() != null && !active.getSubworkflow().isCompleted()) {
            return;
        }
        // Any manual transition keeps the workflow open and flags the state as waiting, whatever
        // that transition's condition is.
        if (active.getTransitions().stream().anyMatch(transition -> transition.getTrigger() == TransitionTrigger.manual)) {
            notifyManualTransitionStatus(true, active);
            return;
        }
        completeWorkflow(context, workflow);
    }

    @Override
    public void completeWorkflow(@NotNull Context<?> context, @NotNull Workflow workflow) {
        // A second call on a completed workflow does nothing, so the caller is never resumed
        // twice.
        if (workflow.isCompleted()) {
            return;
        }
        WorkflowImpl completed = (WorkflowImpl) workflow;
        completed.setCompleted(true);
        completed.setFinish(new Date());
        if (workflow.getActiveState() != null) {
            notifyManualTransitionStatus(false, workflow.getActiveState());
        }
        logForWorkflow(context, String.format("Workflow '%s' has completed", workflow.getName()), workflow, Severity.INFO);
        State calling = completed.getCallingState();
        // The caller resumes only while it still names this workflow as its sub-workflow, and
        // makeActiveState clears that link when the caller is entered again.
        if (calling != null && workflow.equals(calling.getSubworkflow())) {
            evaluateTransitions(context, calling, TransitionTrigger.onCompletion, true, null);
        }
        m_flowRuntimeFactory.handleWorkflowCompletion(context, workflow);
    }

    @Override
    public void delete(@NotNull Workflow workflow) {
        // The session of the workflow's run is removed first.
        m_sessionManager.deleteEntitySessions(List.of(workflow.getId()));
        // FlowTaskInfo rows stop referring to the workflow before it is deleted.
        m_dao.createQuery("update FlowTaskInfo set workflow = null where workflow = :workflow")
                .setParameter("workflow", workflow).executeUpdate();
        for (Object credential : m_dao.criteria(RuntimeCredentialImpl.class)
                .add(Restrictions.eq("job", EntityReference.to(workflow))).list()) {
            m_dao.delete(credential);
        }
        m_dao.delete(workflow);
    }

    @Override
    public boolean deleteMarked() {
        // Only workflows that are both marked deleted and completed are removed.
        List<?> workflows = m_dao.criteria(WorkflowImpl.class).add(Restrictions.isNotNull("deleted"))
                .add(Restrictions.eq("completed", true)).list();
        for (Object workflow : workflows) {
            delete((Workflow) workflow);
        }
        // Returns true when at least one workflow was deleted.
        return !workflows.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        return WorkflowImpl.TYPE;
    }

    @Override
    public void logForWorkflow(@NotNull Context<?> context, @NotNull String message, @NotNull Workflow workflow,
                               @NotNull Severity severity) {
        // The workflow is both the owner and the subject of the entry, and the entry records the
        // context's user.
        m_logEntryFactory.addLogEntry(workflow, workflow, message, severity, context.getUserName(), false);
    }

    @Override
    public void logForState(@NotNull Context<?> context, @NotNull String message, @NotNull State state,
                            @NotNull Severity severity) {
        m_logEntryFactory.addLogEntry(state.getWorkflow(), state, message, severity, context.getUserName(), false);
    }

    @Override
    public void logForTransition(@NotNull Context<?> context, @NotNull String message, @NotNull Transition transition,
                                 @NotNull Severity severity) {
        // A transition's entries are filed under the workflow of the state it leaves.
        m_logEntryFactory.addLogEntry(transition.getState().getWorkflow(), transition, message, severity,
                context.getUserName(), false);
    }

    private static boolean hasWork(@NotNull State state) {
        // A sub-procedure or a sub-workflow definition that is not empty counts as work.
        return !StringUtil.isEmpty(state.getSubprocedure()) || !StringUtil.isEmpty(state.getSubworkflowDefinition());
    }

    /**
     * Starts the state's sub-job or sub-workflow, with the actual parameters of its definition
     * expanded in the state; a state without one takes its onStart transitions at once.
     */
    private void startWork(@NotNull Context<?> context, @NotNull StateImpl state, @NotNull Set<State> entered) {
        // A state without work goes straight to its onStart transitions, within the same set of
        // entered states.
        if (!hasWork(state)) {
            evaluateTransitions(context, state, TransitionTrigger.onStart, true, entered);
            return;
        }
        StateDefinition definition = state.getStateDefinition();
        PropertySheet actuals = definition == null ? null : definition.getActualParameters();
        SortedMap<String, String> values = actuals == null ? CollectionUtil.createCaseInsensitiveMap()
                : PropertyUtil.fromProperties(actuals);
        try {
            // The definition's actual parameters are expanded in the state itself. If one of them
            // fails to expand, the state fails and nothing is started.
            values.replaceAll((name, value) -> expand(context, state, value, "parameter " + name));
        } catch (EcException e) {
            handleStateFailure(context, state, e.getMessage());
            checkForAutoCompletion(context, state.getWorkflow());
            return;
        }
        // Each start makes a new sheet and points the state's sub-parameters at it.
        state.setSubparameters(newSheet(state));
        setProperties(state.getSubparameters(), values);
        Workflow workflow = state.getWorkflow();
        // When both a sub-procedure and a sub-workflow definition are set, the sub-procedure wins.
        boolean job = !StringUtil.isEmpty(state.getSubprocedure());
        logForState(context, String.format("Starting the %s of state '%s'", job ? "sub-job" : "sub-workflow",
                state.getName()), state, Severity.INFO);
        // The chained operation runs in the workflow's session and is given the workflow, the
        // state name and the state's current action.
        Operation<?, ?> operation = job ? m_runProcedureOperation : m_runWorkflowOperation;
        ((OperationContext<?, ?>) context).chain(m_contextFactory, operation, m_sessionManager.findEntitySession(workflow))
                .addArgument(ArgumentName.projectName, workflow.getProject().getName())
                .addArgument(ArgumentName.workflowProjectName, workflow.getProject().getName())
                .addArgument(ArgumentName.workflowName, workflow.getName())
                .addArgument(ArgumentName.stateName, state.getName())
                .addArgument(ArgumentName.currentAction, state.getCurrentAction())
                .submitTo(m_messageSubmitter, context, true, EntityReference.to(workflow));
    }

    private boolean isConditionMet(@NotNull Context<?> context, @NotNull Transition transition) {
        // A transition without a condition always passes.
        if (transition.getCondition() == null) {
            return true;
        }
        String value;
        try {
            // The condition is expanded in the state the transition leaves. An expansion error is
            // logged and counts as not met, so the next transition is tried.
            value = expand(context, transition.getState(), transition.getCondition(), "condition");
        } catch (EcException e) {
            logForTransition(context, e.getMessage(), transition, Severity.ERROR);
            return false;
        }
        value = StringUtil.nullToEmpty(value).trim();
        // A value of " FALSE " trims and fails, "0" fails, null becomes "" and fails, while "no"
        // or "1" passes.
        return !value.isEmpty() && !value.equals("0") && !value.equalsIgnoreCase("false");
    }

    /**
     * @throws EcException PropertyReferenceError when the text does not expand
     */
    @Nullable
    private String expand(@NotNull Context<?> context, @NotNull Entity contextObject, @Nullable String text,
                          @NotNull String what) {
        try {
            return m_stringExpander.expand(context, contextObject, text);
        } catch (PropertyException e) {
            // The message names what failed, such as "parameter env" or "condition", together with
            // the raw text.
            throw EcException.code(ErrorCodes.PropertyReferenceError)
                    .message("The %s '%s' does not expand: %s", what, text, e.getMessage()).build();
        }
    }

    /**
     * A new sheet of parameters the entity passes.
     */
    @NotNull
    private PropertySheet newSheet(@NotNull Entity owner) {
        // The sheet is stored at once and points to its owner by reference.
        return m_dao.store(new PropertySheetImpl(EntityReference.to(owner)));
    }

    /**
     * Sets the values as the sheet's string properties, replacing those of the same names.
     */
    private void setProperties(@NotNull PropertySheet sheet, @NotNull Map<String, String> values) {
        values.forEach((name, value) -> {
            Property<?> existing = sheet.getProperty(name);
            // A string property is updated in place. A property of another kind under the same
            // name is deleted and replaced by a string property.
            if (existing instanceof StringProperty) {
                ((StringProperty) existing).setValue(value);
            } else {
                if (existing != null) {
                    sheet.deleteProperty(existing);
                }
                m_propertySheetFactory.add(sheet, new StringPropertyImpl(name, value));
            }
        });
    }
}
