/*
 * Deletes a pipeline run by delegating to another operation instead of deleting anything itself.
 * perform runs the inherited setup, then chains the injected delete operation onto the current
 * context through the context factory. It forwards the run id, project name and run name taken
 * from this request's arguments. The success outcome is set only after the chained performAndThrow
 * call returns.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a pipeline runtime",
     mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/flowRuntime/{flowRuntimeId}",
             method = HttpMethod.DELETE,
             resource = "flowRuntime")
public class DeletePipelineRunOperation extends AbstractFlowRuntimeOperation<FlowRuntimeArguments, Void> {

    /**
     * The operation that actually removes the run; this class only forwards its own arguments to
     * it.
     */
    @Lazywired
    private Operation<?, ?> m_deleteFlowRuntimeOperation;

    public DeletePipelineRunOperation() {
        super(FlowRuntimeArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<FlowRuntimeArguments, Void> context) throws InterruptedException {
        super.perform(context);

        FlowRuntimeArguments args = context.getArguments();
        // All three arguments are copied as-is, so the delegate sees the same run id, project and
        // name that this request received.
        context.chain(m_contextFactory, m_deleteFlowRuntimeOperation)
            .addArgument(ArgumentName.flowRuntimeId, args.getFlowRuntimeId())
            .addArgument(ArgumentName.projectName, args.getProjectName())
            .addArgument(ArgumentName.flowRuntimeName, args.getFlowRuntimeName())
            .performAndThrow();

        context.setOutcome(new SuccessWithoutResult());
    }
}
