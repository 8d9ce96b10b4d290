/*
 * Read-only API operation that resolves one application from its project and application names and
 * returns it. After the base perform step, the entity locator loads the application from the
 * request context. The loaded object becomes the successful outcome, and access requires read on
 * Application.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Find a application by name.",
        mode = CrudMode.READ
)
@Permission(
        privilege = Privilege.read,
        type = Application.class
)
@RestMapping("/projects/{projectName}/applications/{applicationName}")
public class GetApplicationOperation
    extends AbstractApplicationOperation<GetApplicationArguments, Application>
{
    @Lazywired
    ApplicationFactory m_applicationFactory;

    public GetApplicationOperation()
    {
        super(GetApplicationArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<GetApplicationArguments, Application> context)
        throws InterruptedException
    {
        super.perform(context);
        ApplicationArguments args = context.getArguments();
        Application application = null;
        // loadRequired resolves the entity from the context's arguments; the cast assumes the
        // located entity is an Application.
        application = (Application) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(application));
    }

    @Override
    @NotNull
    public String getLabel(
        @NotNull OperationContext context)
    {
        // Returns the inherited label unchanged.
        return super.getLabel(context);
    }
}
