/*
 * Fetches one formal parameter by name. It can be reached under a procedure, an application
 * process, a component process or a workflow state definition, and access is checked as read on
 * Procedure. The @Api annotation requires at least two arguments. perform runs the superclass
 * step, loads the parameter through the entity locator and sets it as the outcome. getLabel defers
 * to the superclass and guards against a null label.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.Procedure;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get a formal parameter by name.",
        wrap = true,
        minRequiredArgs = 2,
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Procedure.class)
@RestMappings({
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/formalParameters/{formalParameterName}"),
        @RestMapping(
                "/projects/{projectName}/applications/{applicationName}/processes/{processName}/formalParameters/{formalParameterName}"),
        @RestMapping(
                "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/formalParameters/{formalParameterName}"),
        @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/formalParameters/{formalParameterName}")
})
public class GetFormalParameterOperation
        extends AbstractFormalParameterOperation<GetFormalParameterArguments, FormalParameter> {

    public GetFormalParameterOperation() {
        super(GetFormalParameterArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetFormalParameterArguments, FormalParameter> context)
            throws InterruptedException {
        super.perform(context);
        // No type is passed here, so the locator resolves the entity from the context alone,
        // whichever of the four mapped paths was used.
        FormalParameter param = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult<FormalParameter>(param));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        final String label = super.getLabel(context);
        // A null label from the superclass turns into IllegalStateException, so the @NotNull
        // return contract holds.
        if (label == null) {
            throw new IllegalStateException(
                    "@NotNull method com/ralvibex/commander/api/GetFormalParameterOperation.getLabel must not return null");
        }
        return label;
    }
}
