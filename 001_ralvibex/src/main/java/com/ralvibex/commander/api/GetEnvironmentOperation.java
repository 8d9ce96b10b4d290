/*
 * Fetches a single environment by project and environment name and returns it with the Details
 * view, inside a read-only transaction. perform runs the base-class steps, lets the inherited
 * entity locator resolve the environment from the arguments and sets it as the successful outcome.
 * getLabel adds nothing to the inherited label.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Environment;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve an environment by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Environment.class)
@RestMapping(
    "/projects/{projectName}/environments/{environmentName}")
public class GetEnvironmentOperation extends AbstractEnvironmentOperation<EnvironmentArguments, Environment> {

    /**
     * Registers the argument interface with the base class and marks the operation as a read.
     */
    public GetEnvironmentOperation() {
        super(EnvironmentArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentArguments, Environment> context) throws InterruptedException {
        super.perform(context);
        Environment environment = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult<>(environment, InfosetViews.Details.class));
    }

    @Override
    public @NotNull String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
