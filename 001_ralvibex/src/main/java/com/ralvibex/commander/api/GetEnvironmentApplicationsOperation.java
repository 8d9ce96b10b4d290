/*
 * Lists the applications installed in one environment, inside a read-only transaction. perform
 * first runs the base-class steps, then loads the environment named by the request arguments
 * through the inherited entity locator. It passes that environment to the environment factory, and
 * the returned collection becomes the outcome, rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentApplication;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a list of applications installed on the given environment")
@Permission(type = Environment.class, privilege = Privilege.read)
@RestMapping(
        value = "/projects/{projectName}/environments/{environmentName}/applications",
        resource = "application")
public class GetEnvironmentApplicationsOperation extends EntityCrudSupport<EnvironmentArguments, Collection<EnvironmentApplication>> {

    /**
     * Supplies the query for the applications tied to an environment.
     */
    @Lazywired
    private EnvironmentFactory m_environmentFactory;

    public GetEnvironmentApplicationsOperation() {
        super(EnvironmentArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentArguments, Collection<EnvironmentApplication>> context) throws InterruptedException {
        super.perform(context);
        // Resolves the environment from the request arguments before the factory query runs.
        Environment environment = m_entityLocator.loadRequired(context);
        Collection<EnvironmentApplication> result = m_environmentFactory.findEnvironmentApplications(environment);
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.Details.class));
    }

}
