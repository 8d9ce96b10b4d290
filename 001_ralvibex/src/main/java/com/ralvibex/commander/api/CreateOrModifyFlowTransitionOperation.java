/*
 * Creates or modifies one transition between two states of the same flow. perform first tries to
 * load the transition. If none is found, it takes the source state from the context, looks up the
 * target by name inside that source's flow, and has the factory create the transition. Condition
 * and description are then copied onto the new or loaded transition only when supplied.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowTransitionFactory;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(
                description = "Creates a new flow transition for a flow state.",
                mode = CrudMode.CREATE,
                hidden = Hidden.internal
        ),
        @Api(
                description = "Modifies an existing flow transition.",
                mode = CrudMode.UPDATE,
                hidden = Hidden.internal
        )
})
@DslMapping(
        method = "flowTransition",
        positionalArguments = "flowTransitionName"
)
@Permissions({
                     // Creating needs modify rights on the source FlowState, and updating needs
                     // them on the FlowTransition itself.
                     @Permission(
                             privilege = Privilege.modify,
                             type = FlowState.class,
                             modes = CrudMode.CREATE
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = FlowTransition.class,
                             modes = CrudMode.UPDATE
                     )
             })
@RestMappings({@RestMapping(
        value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/flowTransitions",
        method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/flowTransitions/{flowTransitionName}",
                            method = HttpMethod.PUT)})
public class CreateOrModifyFlowTransitionOperation
    extends AbstractFlowTransitionOperation<CreateOrModifyFlowTransitionArguments, FlowTransition> {

    @Lazywired
    private FlowTransitionFactory m_flowTransitionFactory;

    public CreateOrModifyFlowTransitionOperation() {
        super(CreateOrModifyFlowTransitionArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyFlowTransitionArguments, FlowTransition> context)
        throws InterruptedException
    {
        super.perform(context);
        CreateOrModifyFlowTransitionArguments args = context.getArguments();
        FlowTransition flowTransition = m_entityLocator.load(context);
        // The whole lookup block runs only on create, so on update targetState is not read here
        // and an existing transition keeps its original target.
        if (flowTransition == null) {
            FlowState from = m_entityLocator.loadRequired(context, Type.flowState);
            Flow flow = from.getFlow();
            // The target is searched only within the source state's flow. Example: targetState
            // "deploy" absent from flow "release" throws NoSuchFlowState naming both "deploy" and
            // "release".
            FlowState to = flow.getFlowState(args.getTargetState());
            if (to == null) {
                throw EcException
                    .code(ErrorCodes.NoSuchFlowState)
                    .message("No such flow state '%s' in flow '%s'", args.getTargetState(), flow.getName())
                    .build();
            }
            flowTransition = m_flowTransitionFactory.create(from, to, args.getFlowTransitionName());
        }

        // A null condition or description leaves the current value unchanged, while an empty
        // string is still written.
        if (args.getCondition() != null) {
            flowTransition.setCondition(args.getCondition());
        }

        if (args.getDescription() != null) {
            flowTransition.setDescription(args.getDescription());
        }

        context.setOutcome(new SuccessWithResult<>(flowTransition));
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull String getLabel(
        @NotNull OperationContext context)
    {
        return super.getLabel(context);
    }

}
