/*
 * Deletes one transition leaving a flow state, located by project, flow, state and transition
 * name. The permission check is made against the transition type itself rather than against its
 * flow. perform runs the superclass step, loads the transition, passes it to the injected
 * transition factory and records success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.FlowTransitionFactory;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * DeleteFlowTransition
 */
@Api(
        description = "Deletes a flow transition from a flow transition.",
        hidden = Hidden.internal,
        mode = CrudMode.DELETE
)
@Permission(
        privilege = Privilege.modify,
        type = FlowTransition.class
)
@RestMapping(
        value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/flowTransitions/{flowTransitionName}",
        method = HttpMethod.DELETE
)
public class DeleteFlowTransitionOperation extends AbstractFlowTransitionOperation<FlowTransitionArguments, Void> {

    /**
     * Resolved lazily on first use; the entity locator it works with comes from the superclass.
     */
    @Lazywired
    private FlowTransitionFactory m_flowTransitionFactory;

    public DeleteFlowTransitionOperation() {
        super( FlowTransitionArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<FlowTransitionArguments, Void> context ) throws InterruptedException {
        super.perform( context );

        // The loaded transition is handed over with no null check, so any handling of a transition
        // that is not found rests with load or delete.
        m_flowTransitionFactory.delete( m_entityLocator.load( context ) );

        context.setOutcome(new SuccessWithoutResult());
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getLabel( @org.jetbrains.annotations.NotNull final OperationContext context ) {
        return super.getLabel( context );
    }

}
