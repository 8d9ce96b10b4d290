/*
 * Handles DELETE on a project's pipeline path. perform runs the inherited setup first, then loads
 * the pipeline named by the context's arguments through the entity locator. It hands that pipeline
 * to the injected pipeline factory for deletion and records a success outcome with no result. The
 * annotations bind the REST path, require modify privilege on Project and register the operation
 * as a delete.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.PipelineFactory;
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

@Api(description = "Deletes a pipeline",
     mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/pipelines/{pipelineName}", method = HttpMethod.DELETE)
public class DeletePipelineOperation
        extends AbstractPipelineOperation<PipelineArguments, Void> {

    @Lazywired
    private PipelineFactory m_pipelineFactory;

    public DeletePipelineOperation() {
        super(PipelineArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<PipelineArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The locator resolves the target from the context's arguments, and the factory carries
        // out the removal.
        m_pipelineFactory.delete(
            m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Returns the inherited label unchanged.
        return super.getLabel(context);
    }
}
