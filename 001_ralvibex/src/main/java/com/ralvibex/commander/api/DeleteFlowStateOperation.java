/*
 * Deletes one state of a flow, located by project, flow and state name, and requires modify
 * privilege on the flow. perform runs the superclass step, loads the state and passes it to the
 * injected flow-state factory. Per the API description, that delete also removes the state's
 * outbound transitions. perform then records success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.FlowStateFactory;
import com.ralvibex.domain.Flow;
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
 * DeleteFlowState
 */
@Api(
        description = "Deletes a flow state from a flow, including any outbound transitions from that state.",
        hidden = Hidden.internal,
        mode = CrudMode.DELETE
)
@Permission(
        privilege = Privilege.modify,
        type = Flow.class
)
@RestMapping(
        value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}",
        method = HttpMethod.DELETE
)
public class DeleteFlowStateOperation extends AbstractFlowStateOperation< FlowStateArguments, Void> {

    /**
     * Resolved lazily; it is the only collaborator this class declares itself, since the entity
     * locator comes from the superclass.
     */
    @Lazywired
    private FlowStateFactory m_flowStateFactory;

    public DeleteFlowStateOperation() {
        super( FlowStateArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<FlowStateArguments, Void> context ) throws InterruptedException {
        super.perform( context );

        // The loaded state is passed without a null check, so any handling of a state that is not
        // found rests with load or delete.
        m_flowStateFactory.delete( m_entityLocator.load( context ) );

        context.setOutcome(new SuccessWithoutResult());
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getLabel( @org.jetbrains.annotations.NotNull final OperationContext context ) {
        return super.getLabel( context );
    }

}
