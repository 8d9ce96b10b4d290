/*
 * Read-only, internally hidden operation that returns one flow by project and flow name, after
 * checking read privilege on Flow and running the base perform.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.Flow;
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
        description = "Find a flow by name.",
        hidden = Hidden.internal,
        mode = CrudMode.READ
)
@Permission(type = Flow.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/flows/{flowName}")
public class GetFlowOperation extends AbstractFlowOperation<FlowArguments, Flow> {
    public GetFlowOperation() {
        super(FlowArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<FlowArguments, Flow> context) throws InterruptedException {
        super.perform(context);
        // The located flow is set as the result directly, with no view class.
        context.setOutcome(new SuccessWithResult(m_entityLocator.loadRequired(context)));
    }

    /**
     * Simply delegates to the base label.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
