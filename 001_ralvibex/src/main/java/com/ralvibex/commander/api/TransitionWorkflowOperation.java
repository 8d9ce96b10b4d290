/*
 * Takes a manual transition out of a workflow's active state. validateArguments loads the
 * transition and its workflow and accepts the request only if the transition leaves the active
 * state and is manual. The workflow must also be incomplete with a session, and no supplied
 * parameter may name one the transition already sets. perform then merges parameters, activates
 * the target, logs, switches the context to the workflow's session, and stores and attaches
 * credentials. It then evaluates onEnter transitions. It first saves the caller's session so that
 * rollback can restore it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.domain.Workflow;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Manually transition from the active state of a workflow."
)
@Permission(
        privilege = Privilege.execute,
        type = Transition.class
)
@RestMapping(
        value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/transitions/{transitionName}",
        method = HttpMethod.POST,
        resource = "workflow"
)
public class TransitionWorkflowOperation
        extends EntityCrudSupport<TransitionWorkflowArguments, Void>
{
    public TransitionWorkflowOperation()
    {
        super(
                TransitionWorkflowArguments.class,
                new EntityType[]{Type.transition}
        );
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<TransitionWorkflowArguments, Void> context)
            throws InterruptedException
    {
        // After the inherited steps, the caller's session is saved under ArgumentName.session.
        // Further down, the context switches to the workflow's session, and rollback needs the
        // original back.
        super.perform(context);
        // Save the session for rollback
        context.setProperty(ArgumentName.session, context.getSession());

        TransitionWorkflowArguments args = context.getArguments();

        // Load the transition and its parent objects
        Transition transition = (Transition) m_entityLocator.loadRequired(context);

        // The active state is captured before makeActiveState changes it, so the log message below
        // still names the state being left.
        State activeState = transition.getState().getWorkflow().getActiveState();
        State targetState = transition.getTargetState();

        // Merge provided actual parameters with those set during transition definition
        Map<String, String> actualParameters = mergeActuals(args, transition);

        // Update the manual transition status of the active state
        if (transition.getTrigger() == TransitionTrigger.manual) {
            // Passing false together with the state being left updates that state's
            // manual-transition status before the workflow moves on.
            m_workflowFactory.notifyManualTransitionStatus(false, activeState);
        }

        // A missing target raises InvalidTransition before any parameter resolution or state
        // change happens.
        if (targetState == null) {
            throw EcException
                    .code(ErrorCodes.InvalidTransition)
                    .location(context.getArgumentSource(ArgumentName.transitionName))
                    .message("The transition has no target state", transition)
                    .build();
        }

        // Resolve the parameters for the new state
        m_workflowFactory.resolveParameters(
                context,
                targetState,
                transition,
                actualParameters
        );

        // Transition to the new state.
        m_workflowFactory.makeActiveState(
                context,
                targetState,
                transition,
                false
        );


        // Log the transition
        m_workflowFactory.logForTransition(
                context,
                String.format(
                        "User '%s' is taking manual transition '%s' from state '%s' to state '%s'",
                        context.getUserName(),
                        transition.getName(),
                        activeState.getName(),
                        targetState.getName()
                ),
                transition,
                Severity.INFO);

        // The session comes from the target state's workflow; validateArguments already required a
        // session for the workflow, and the assertion records that.
        Session session = m_sessionManager.findEntitySession(targetState.getWorkflow());
        assert session != null;

        // From here on the context works in the workflow's session; rollback puts the saved caller
        // session back.
        context.setSession(session);

        // Store the state credentials, if any.
        Collection<RuntimeCredential> credentials = CollectionUtil.nullToEmpty(args.getCredentials());
        // Null credentials become an empty collection, so the attach loop below does nothing for a
        // request without credentials.
        m_workflowFactory.storeRuntimeCredentials(credentials, activeState.getWorkflow());

        // Attach credentials to the target state
        if (targetState.getAttachedCredentials() == null) {
            // The target state's credential map is created on demand before the first put.
            targetState.setAttachedCredentials(new HashMap<>());
        }
        credentials.forEach(credential -> {
            // Keys are credential names, so two credentials with the same name leave only the
            // later reference.
            EntityReference ref = targetState.getAttachedCredentials().put(
                    credential.getName(),
                    new EntityReference(credential)
            );
        });

        // Evaluate onEnter state transitions
        m_workflowFactory.evaluateTransitions(context, targetState, TransitionTrigger.onEnter, true, null);

        // The outcome carries no result because the operation's result type is Void.
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void rollback(@NotNull OperationContext<TransitionWorkflowArguments, Void> context, boolean retry)
            throws InterruptedException
    {
        super.rollback(context, retry);
        // The saved session is taken out of the context, and nothing is restored if no session was
        // saved.
        Session savedSession = (Session) context.removeProperty(ArgumentName.session);
        if (savedSession != null) {
            context.setSession(savedSession);
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<TransitionWorkflowArguments, Void> context)
            throws InterruptedException
    {
        super.validateArguments(context);

        // Load transition and workflow.
        Transition transition = (Transition) m_entityLocator.loadRequired(context);
        // The workflow is loaded by its own type from the same context, so its active state can be
        // compared with the transition's source state.
        Workflow workflow = (Workflow) m_entityLocator.loadRequired(context, Type.workflow);

        State state = transition.getState();
        // Example: with active state B, a transition from state A fails here with both names in
        // the message. A null source state also fails, hence the null guard in the message
        // arguments.
        if (!workflow.getActiveState().equals(state)) {
            throw EcException
                    .code(ErrorCodes.InvalidTransition)
                    .location(context.getArgumentSource(ArgumentName.transitionName))
                    .message("the transition's source state '%s' doesn't match the workflow's active state '%s'",
                            (state == null ? null : state.getName()), workflow.getActiveState().getName())
                    .build();
        }

        // Verify transitions that can be taken manually.
        if (transition.getTrigger() != TransitionTrigger.manual) {
            throw EcException
                    .code(ErrorCodes.InvalidTransition)
                    .location(context.getArgumentSource(ArgumentName.transitionName))
                    .message("the transition is not manual")
                    .build();
        }

        // A completed workflow, or one without a session, cannot be transitioned.
        if (workflow.isCompleted() || m_sessionManager.findEntitySession(workflow) == null) {
            throw EcException
                    .code(ErrorCodes.InvalidTransition)
                    .location(context.getArgumentSource(ArgumentName.workflowName))
                    .message("workflow '%s' is completed and cannot be transitioned", workflow.getName())
                    .build();
        }
        // Runs last, once the transition is known to be valid, to reject parameters the transition
        // already fixes.
        validateTransitionParameters(context, transition);
    }

    @Lazywired
    private SessionManager m_sessionManager;

    @Lazywired
    private WorkflowFactory m_workflowFactory;

    //------------------------------------------------------------------------

    private static Map<String, String> mergeActuals(TransitionWorkflowArguments args, ActualParameterContainer transition)
    {
        // The supplied parameters form the base. When the transition has stored parameters, both
        // are copied into a new sorted map from createCaseInsensitiveMap, stored values last so
        // they win on a shared name. Example: supplied {x=1, y=2} and stored {y=9} give {x=1,
        // y=9}. With nothing stored, the supplied map is returned as is.
        Map<String, String> actualParameters = CollectionUtil.nullToEmpty(args.getActualParameters());
        PropertySheet storedParameters = transition.getActualParameters();
        if (storedParameters != null) {
            SortedMap<String, Property<?>> properties = storedParameters.getProperties();
            if (properties != null && !properties.isEmpty()) {
                Collection<Property<?>> values = properties.values();
                SortedMap<String, String> newMap = CollectionUtil.createCaseInsensitiveMap();

                newMap.putAll(actualParameters);
                for (Property<?> property : values) {
                    // Stored actual parameters are expected to be string properties, since each
                    // value is cast to String.
                    assert property instanceof StringProperty;
                    newMap.put(property.getName(), (String) property.getValue());
                }

                return newMap;
            }
        }
        return actualParameters;
    }

    /**
     * Determine whether values are being provided for actual parameters that are already set.
     *
     * @param context The current operation context.
     * @param transition the transition.
     * @throws EcException (ParameterMismatch) If any parameter has been set with an actual value.
     */
    private static void validateTransitionParameters(OperationContext<TransitionWorkflowArguments, ?> context,
                                                     ActualParameterContainer transition)
    {
        PropertySheet actualParameters = transition.getActualParameters();
        if (actualParameters == null) {
            // Can't have formal/actual mismatch.
            return;
        }

        SortedMap<String, Property<?>> properties = actualParameters.getProperties();
        if (properties != null && !properties.isEmpty()) {
            TransitionWorkflowArguments args = context.getArguments();
            Map<String, String> params = CollectionUtil.nullToEmpty(args.getActualParameters());
            // The overlap is the supplied names kept only where they also appear among the stored
            // property names. Example: supplied a and b with stored b leaves {b}, which raises
            // ParameterMismatch; supplied a alone leaves an empty set and returns.
            Set<String> userParams = CollectionUtil.createCaseInsensitiveSet();
            userParams.addAll(params.keySet());
            userParams.retainAll(properties.keySet());

            if (userParams.isEmpty()) {
                return;
            }

            // The FormalParameterException is built only for its error code and message, which are
            // rethrown as an EcException.
            FormalParameterException e = new FormalParameterException(
                    ErrorCodes.ParameterMismatch,
                    userParams,
                    transition.getName()
            );
            throw EcException
                    .code(e.getErrorCode())
                    .message(e.getMessage())
                    .build();
        }
    }
}
