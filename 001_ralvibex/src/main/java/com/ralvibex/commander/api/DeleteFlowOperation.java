/*
 * Deletes a flow named under a project and requires modify privilege on the project. Per the API
 * description, this also removes the flow's states and transitions, and that cascade is the flow
 * factory's job. perform runs the superclass step, loads the flow, passes it straight to the
 * factory and then records success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * DeleteFlow
 */
@Api(
        description = "Deletes a flow, including all states and transitions.",
        hidden = Hidden.internal,
        mode = CrudMode.DELETE
)
@Permission(
        privilege = Privilege.modify,
        type = Project.class
)
@RestMapping(
        value = "/projects/{projectName}/flows/{flowName}",
        method = HttpMethod.DELETE
)
public class DeleteFlowOperation extends AbstractFlowOperation<FlowArguments, Void> {

    public DeleteFlowOperation() {
        super( FlowArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<FlowArguments, Void> context ) throws InterruptedException {
        super.perform( context );

        // Load and delete happen in one expression with no null check in between, so any handling
        // of a flow that is not found rests with load or delete.
        m_flowFactory.delete( m_entityLocator.load( context ) );


        context.setOutcome(new SuccessWithoutResult());
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getLabel( @org.jetbrains.annotations.NotNull final OperationContext context ) {
        return super.getLabel( context );
    }

}
