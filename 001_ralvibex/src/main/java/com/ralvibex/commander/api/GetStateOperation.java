/*
 * Looks up one state of a workflow by name for reading. `perform` runs the inherited steps, loads
 * the state by explicit type through the entity locator, and returns it with the details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.workflow.StateArguments;
import com.ralvibex.domain.State;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Get a state by name.
 *
 */
@Api(
        description = "Find a state by name.",
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = State.class)
@RestMapping("/projects/{projectName}/workflows/{workflowName}/states/{stateName}")
public class GetStateOperation extends AbstractStateOperation<StateArguments, State> {

    public GetStateOperation() {
        // Uses `StateArguments` from the workflow package as its argument type and marks the
        // operation as a read.
        super(StateArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<StateArguments, State> context) throws InterruptedException {
        super.perform(context);

        // `Type.state` names the entity kind the locator resolves from the project, workflow and
        // state names in the path.
        State state = m_entityLocator.loadRequired(context, Type.state);

        // Unlike the single state definition fetch, this result is rendered with the details view.
        context.setOutcome(new SuccessWithResult(state, InfosetViews.Details.class));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Delegates unchanged to the inherited label.
        return super.getLabel(context);
    }

}
