/*
 * Retrieves one state definition within a workflow definition for reading. `perform` runs the
 * inherited steps, loads the state definition by explicit type through the entity locator, and
 * sets it as the outcome with the default view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieve a state definition by name.
 *
 */
@Api(
        description = "Find a state definition by name.",
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = StateDefinition.class)
@RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}")
public class GetStateDefinitionOperation extends AbstractStateDefinitionOperation<StateDefinitionArguments,
        StateDefinition> {

    public GetStateDefinitionOperation() {
        super(StateDefinitionArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<StateDefinitionArguments, StateDefinition> context)
            throws InterruptedException {
        super.perform(context);

        // Passing `Type.stateDefinition` names the entity kind the locator resolves from the path
        // arguments, instead of relying on the no-type overload.
        StateDefinition stateDefinition = m_entityLocator.loadRequired(context, Type.stateDefinition);

        // No view class is given, so the result uses the default rendering rather than the details
        // view.
        context.setOutcome(new SuccessWithResult(stateDefinition));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Delegates unchanged to the inherited label.
        return super.getLabel(context);
    }

}
