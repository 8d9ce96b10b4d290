/*
 * Loads one pipeline named in the request path and returns it rendered through the Details view.
 * The Permission annotation ties the operation to read privilege on Pipeline.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a pipeline by name.",
        mode = CrudMode.READ)
@Permission(type = Pipeline.class, privilege = Privilege.read)
@RestMapping("/pipelines/{pipelineName}")
public class GetPipelineOperation extends AbstractPipelineOperation<PipelineArguments, Pipeline> {

    public GetPipelineOperation() {
        super(PipelineArguments.class);
        // Sets the mode to READ to match the Api annotation.
        setMode(CrudMode.READ);
    }

    /**
     * @see com.ralvibex.operation.OperationPart#perform(com.ralvibex.operation.OperationContext)
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<PipelineArguments, Pipeline> context) throws InterruptedException {
        assert context != null;

        super.perform(context);

        // loadRequired resolves the pipeline from the context's arguments.
        Pipeline pipeline = m_entityLocator.loadRequired(context);

        context.setOutcome(new SuccessWithResult<Pipeline>(pipeline, InfosetViews.Details.class));
    }

    /**
     * @see com.ralvibex.operation.ApiOperationSupport#getLabel
     */
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        assert context != null;
        return super.getLabel(context);
    }
}
