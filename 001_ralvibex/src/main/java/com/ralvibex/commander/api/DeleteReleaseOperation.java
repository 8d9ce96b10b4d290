/*
 * Deletes a release addressed by project and release name over a REST DELETE, with modify
 * privilege on the project declared by the Permission annotation. perform loads the release
 * through the inherited entity locator, hands it to ReleaseFactory, and records a success with no
 * result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ReleaseFactory;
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

/**
 * Delete a release.
 * @ec.restPath /projects/{projectName}/releases/{releaseName}
 */
@Api(
    description = "Deletes a release",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}", method = HttpMethod.DELETE)
public class DeleteReleaseOperation extends AbstractReleaseOperation<ReleaseArguments, Void> {

    @Lazywired
    private ReleaseFactory m_releaseFactory;

    public DeleteReleaseOperation() {
        super(ReleaseArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ReleaseArguments, Void> context) throws InterruptedException {
        super.perform(context);

        // Uses load rather than loadOptional, so the locator and the factory decide what a missing
        // release leads to.
        m_releaseFactory.delete(m_entityLocator.load(context));

        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

}
