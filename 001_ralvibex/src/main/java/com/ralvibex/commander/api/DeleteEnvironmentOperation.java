/*
 * Deletes a project's environment named in the REST path, and requires modify privilege on the
 * Project. A missing environment is skipped, and the call still ends in success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Environment;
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
 * Delete an environment
 */
@Api(
    description     = "Deletes an environment.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}", method = HttpMethod.DELETE)
public class DeleteEnvironmentOperation
    extends AbstractEnvironmentOperation<EnvironmentArguments, Void>
{
    // Public methods
    public DeleteEnvironmentOperation() {
        super(EnvironmentArguments.class);

        setMode(CrudMode.DELETE);
    }

    /** {@inheritDoc} */
    @Override
    public void perform(@NotNull OperationContext<EnvironmentArguments, Void> context)
        throws InterruptedException
    {
        super.perform(context);

        // The optional load lets a repeated delete succeed instead of stopping on the absent
        // environment.
        Environment environment = m_entityLocator.loadOptional(context);
        if (environment != null) {
            // Deletion goes through the environment factory rather than a Dao.
            m_environmentFactory.delete(environment);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Only delegates to the base version, so the label is whatever the base class builds.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
