/*
 * Deletes a tier from an application, with the project, application and tier taken from the
 * request path. perform runs the base class step, loads the tier through the entity locator,
 * passes it to the ApplicationTierFactory for removal and reports success without a result. Modify
 * privilege on the application is required.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a tier from an application.", mode = CrudMode.DELETE)
@Permission(type = Application.class, privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}")
public class DeleteApplicationTierOperation
        extends AbstractApplicationTierOperation<ApplicationTierArguments, Void> {

    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;

    public DeleteApplicationTierOperation() {
        super(ApplicationTierArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ApplicationTierArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The tier is removed only after the base class perform has completed.
        m_applicationTierFactory.delete(m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
