/*
 * Returns a single flow transition, addressed by project, flow, state and transition names.
 * @Permission asks for read privilege on FlowTransition. perform runs the superclass step, then
 * loads the transition through the entity locator and sets it as the successful outcome. getLabel
 * defers to the superclass and makes sure a label is always returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a flow transition from a flow state.",
        hidden = Hidden.internal, mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = FlowTransition.class)
@RestMapping("/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/flowTransitions/{flowTransitionName}")
public class GetFlowTransitionOperation extends AbstractFlowTransitionOperation<FlowTransitionArguments, FlowTransition> {

    public GetFlowTransitionOperation() {
        super(FlowTransitionArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<FlowTransitionArguments, FlowTransition> context)
            throws InterruptedException {
        super.perform(context);

        // The flowTransition type is passed explicitly, so the locator resolves the last path
        // segment as a transition.
        context.setOutcome(new SuccessWithResult<FlowTransition>(
                m_entityLocator.<FlowTransition>loadRequired(context, Type.flowTransition)));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        final String label = super.getLabel(context);
        // A null label from the superclass raises IllegalStateException instead of being returned,
        // which keeps the @NotNull contract on this method.
        if (label == null) {
            throw new IllegalStateException("@NotNull method com/ralvibex/commander/api/GetFlowTransitionOperation.getLabel must not return null");
        }
        return label;
    }
}
