/*
 * Deletes an application named by project and application in the request path. perform runs the
 * base class step, loads the application through the entity locator, hands it to the
 * ApplicationFactory for removal and records success without a result. getLabel defers to the base
 * class.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a application", mode = CrudMode.DELETE)
@Permission(type = Project.class, privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/applications/{applicationName}")
public class DeleteApplicationOperation
        extends AbstractApplicationOperation<ApplicationArguments, Void> {

    @Lazywired
    private ApplicationFactory m_applicationFactory;

    public DeleteApplicationOperation() {
        super(ApplicationArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ApplicationArguments, Void> context) throws InterruptedException {
        super.perform(context);

        // Deletion comes after super.perform, so the base class step finishes before anything is
        // removed.
        m_applicationFactory.delete(m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
