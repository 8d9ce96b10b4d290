/*
 * Completes a flow runtime state that is still active and returns the flow runtime it belongs to.
 * The state's actual parameters are flattened into a name-to-value map and handed to the flow
 * runtime factory to resolve against the state's flow state. The state factory then marks the
 * state complete. An inactive state is refused with InvalidFlowState before either call is made.
 * Callers need execute privilege on the flow runtime state.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Api(description = "Completes a flow runtime state.",
     hidden = Hidden.internal)
@Permission(privilege = Privilege.execute,
            type = FlowRuntimeState.class)
@RestMapping(value = "/flowRuntimeStates/{flowRuntimeStateId}",
             method = HttpMethod.POST,
             resource = "flowRuntimeState")
public class CompleteFlowRuntimeStateOperation
    extends EntityCrudSupport<CompleteFlowRuntimeStateArguments, FlowRuntime> {

    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    @Lazywired
    private FlowRuntimeStateFactory m_flowRuntimeStateFactory;

    public CompleteFlowRuntimeStateOperation() {
        super(CompleteFlowRuntimeStateArguments.class, Type.flowRuntimeState);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<CompleteFlowRuntimeStateArguments, FlowRuntime> context)
            throws InterruptedException {
        super.perform(context);

        // The state addressed by flowRuntimeStateId in the URL is loaded before the activity
        // check, so the check sees its current state.
        final FlowRuntimeState flowRuntimeState = m_entityLocator.loadRequired(context);

        if (flowRuntimeState.isActive()) {

            final FlowState gateTaskFlowState = flowRuntimeState.getFlowState();
            final PropertySheet actualParameters = flowRuntimeState.getActualParameters();
            // The property sheet is flattened into plain strings, because resolveParameters takes
            // its actual values as a map.
            final Map<String, String> actualParametersMap = PropertyUtil.fromProperties(actualParameters);

            // Parameters are resolved before completeFlowRuntimeState is called, and the outcome
            // is set only after both calls return.
            m_flowRuntimeFactory.resolveParameters(context,
                gateTaskFlowState,
                gateTaskFlowState.getName(),
                flowRuntimeState,
                gateTaskFlowState,
                actualParametersMap
            );

            m_flowRuntimeStateFactory.completeFlowRuntimeState(context, flowRuntimeState);
            context.setOutcome(new SuccessWithResult<>(flowRuntimeState.getFlowRuntime()));
        }
        else {
            // Any state that reports itself inactive ends here, with neither parameter resolution
            // nor completion performed.
            throw EcException.code(ErrorCodes.InvalidFlowState)
                .message("FlowRuntimeState is not active")
                .build();
        }
    }
}
