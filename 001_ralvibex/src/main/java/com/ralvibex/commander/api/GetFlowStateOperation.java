/*
 * Read-only, internally hidden operation that returns one state of a flow, named by project, flow
 * and flow state in the path. It checks read privilege on FlowState, runs the base perform and
 * loads the state.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FlowState;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve a flow state from a flow.",
        hidden = Hidden.internal,
        mode = CrudMode.READ
)
@Permission(type = FlowState.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}")
public class GetFlowStateOperation extends AbstractFlowStateOperation<FlowStateArguments, FlowState> {
    public GetFlowStateOperation() {
        super(FlowStateArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<FlowStateArguments, FlowState> context) throws InterruptedException {
        super.perform(context);
        // Type.flowState tells the locator to load the state rather than its containing flow; the
        // result has no view class.
        context.setOutcome(new SuccessWithResult(m_entityLocator.loadRequired(context, Type.flowState)));
    }

    /**
     * Delegates unchanged to the base label.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
