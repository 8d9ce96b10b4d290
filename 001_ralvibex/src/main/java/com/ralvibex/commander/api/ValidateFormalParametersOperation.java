/*
 * Validates a procedure's input parameters by running the script registered for it. perform loads
 * the formal-parameter container and fetches the script stored under the validation property path
 * for the named procedure. It then invokes that script with the container and returns the typed
 * validation result. The same operation serves procedures under a project and under a plugin,
 * through two REST routes.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterValidationResult;
import com.ralvibex.domain.Procedure;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Validate input parameters for a procedure using the validation script registered for it.",
        hidden = Hidden.internal)
@Permission(privilege = Privilege.execute, type = Procedure.class)
@RestMappings({
        // Both routes name the procedure; one places it under a project, the other under a plugin.
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/formalParameters", method = HttpMethod.POST, resource = "formalParameter", parameters = "request=validate"),
        @RestMapping(value = "/plugins/{pluginName}/procedures/{procedureName}/formalParameters", method = HttpMethod.POST, resource = "formalParameter", parameters = "request=validate")
})
public class ValidateFormalParametersOperation extends AbstractParameterScriptOperation<ValidateFormalParametersArguments, FormalParameterValidationResult> {

    // Property path under which the validation script is looked up.
    private static final String PROPERTY_VALIDATION_SCRIPT = "ec_form/validation/script";

    public ValidateFormalParametersOperation() {
        super(ValidateFormalParametersArguments.class);
        // Validation changes nothing, so the operation runs as a read in a read-only transaction.
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ValidateFormalParametersArguments, FormalParameterValidationResult> context) throws InterruptedException {
        super.perform(context);

        FormalParameterContainer container = loadFormalParameterContainer(context);

        String script = getRegisteredScript(context, container, PROPERTY_VALIDATION_SCRIPT, Type.procedure,
                context.getArguments().getProcedureName());

        // The container is passed along with the script, and the script's output is typed as
        // FormalParameterValidationResult.
        FormalParameterValidationResult result = invokeScript(context, script, FormalParameterValidationResult.class, container);

        context.setOutcome(new SuccessWithResult<FormalParameterValidationResult>(result));
    }
}
