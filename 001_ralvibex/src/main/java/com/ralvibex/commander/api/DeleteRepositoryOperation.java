/*
 * Deletes an artifact repository by name over a REST DELETE, with modify privilege on the
 * repositories system object declared. The inherited locator loads the repository, the inherited
 * factory deletes it, and the operation reports success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a repository
 * @ec.restPath /repositories/{repositoryName}
 */
@Api(
    description = "Deletes an artifact repository.",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "repositories")
@RestMapping(value = "/repositories/{repositoryName}", method = HttpMethod.DELETE)
public class DeleteRepositoryOperation extends AbstractRepositoryOperation<RepositoryArguments, Void> {

    public DeleteRepositoryOperation() {
        super(RepositoryArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<RepositoryArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The entity is loaded and deleted in one step, with no null check between the two calls.
        m_repositoryFactory.delete(m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }

}
