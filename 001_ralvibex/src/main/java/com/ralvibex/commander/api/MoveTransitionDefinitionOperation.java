/*
 * Handles a PUT request that reorders one transition definition within the ordered transition list
 * of the state definition that owns it. perform loads the transition from the request context and
 * takes its state definition. If a before-name is given, it looks that transition up on the same
 * state and fails when it is missing. It then removes the transition and reinserts it at the end
 * or directly in front of the target, and reports success with no result. The permission check is
 * made against the state definition type, not the transition.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Move a transition definition within a workflow definition."
)
@Permission(
        type = StateDefinition.class,
        privilege = Privilege.modify
)
@RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}" +
                "/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}",
        parameters = "request=moveTransitionDefinition",
        resource = "transitionDefinition"
)
public class MoveTransitionDefinitionOperation
        extends AbstractTransitionDefinitionOperation<MoveTransitionDefinitionArguments, Void> {

    /**
     * Instantiates a new move transition definition operation.
     */
    public MoveTransitionDefinitionOperation() {
        super(MoveTransitionDefinitionArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<MoveTransitionDefinitionArguments, Void> context)
            throws InterruptedException {

        super.perform(context);

        MoveTransitionDefinitionArguments args = context.getArguments();

        String transitionDefinitionName        = args.getTransitionDefinitionName();
        // Blank or null means append at the end; otherwise the name must match a transition on the
        // same state definition.
        String beforeTransitionDefinitionName  = args.getBeforeTransitionDefinition();

        TransitionDefinition transitionDefinition =
                m_entityLocator.loadRequired(context, Type.transitionDefinition);

        StateDefinition stateDefinition = transitionDefinition.getStateDefinition();
        // Checked only with assertions enabled; the owning state supplies both the lookup and the
        // list that is reordered.
        assert stateDefinition != null;

        TransitionDefinition beforeTransition = null;

        if (!StringUtil.isEmpty(beforeTransitionDefinitionName)) {
            assert beforeTransitionDefinitionName != null;
            // The lookup is scoped to the owning state, so transitions of other states cannot be
            // targets.
            beforeTransition = stateDefinition.getTransitionDefinition(beforeTransitionDefinitionName);

            if (beforeTransition == null) {
                // The error is located at the before-transition argument; the message uses the
                // state definition name from the request arguments.
                throw EcException.code(ErrorCodes.NoSuchTransitionDefinition)
                        .location(context.getArgumentSource(ArgumentName.beforeTransition))
                        .message("Transition '%s' does not exist in state definition '%s'",
                                beforeTransitionDefinitionName, args.getStateDefinitionName())
                        .build();
            }
        }

        // A transition named as its own target is not moved; a null before-name still enters this
        // block because equals(null) is false, and it takes the append branch.
        if (!transitionDefinitionName.equals(beforeTransitionDefinitionName)) {
            List<TransitionDefinition> transitions = stateDefinition.getTransitionDefinitions();
            if (transitions != null) {
                // Removing before indexOf is required. With [T1, T2, T3, T4], moving T4 before T2
                // removes T4 to give [T1, T2, T3]; indexOf(T2) = 1 gives [T1, T4, T2, T3]. Moving
                // T1 before T3 yields [T2, T1, T3, T4], which a pre-removal index would get wrong.
                transitions.remove(transitionDefinition);

                if (beforeTransition == null) {
                    // With no target the transition goes last; moving T1 in [T1, T2] gives [T2,
                    // T1].
                    transitions.add(transitionDefinition);
                }
                else {
                    transitions.add(transitions.indexOf(beforeTransition), transitionDefinition);
                }
            }
        }

        // Also reached when the list is null or the move was skipped, so both still report
        // success.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
