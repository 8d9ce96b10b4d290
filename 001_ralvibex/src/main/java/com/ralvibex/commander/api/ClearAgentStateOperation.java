/*
 * An internal, hidden server request that tells the agent manager to clear its state and then
 * reports success with no result. Access requires modify privilege on the system object of type
 * "test", as declared by the Permission annotation. The base class's perform runs before the
 * clear.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Clear out the agent state. Used for testing.",
     hidden = Hidden.internal)
@Permission(privilege = Privilege.modify,
            type = SystemObject.class,
            systemType = "test")
@RestMapping(value = "/server",
             method = HttpMethod.PUT,
             parameters = "request=clearAgentState",
             resource = "server")
public class ClearAgentStateOperation extends ApiOperationSupport<Arguments, Void> {

    @Lazywired
    private AgentManager m_agentManager;

    public ClearAgentStateOperation() {
        super(Arguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<Arguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The outcome is set only after clearState returns, so if clearing throws, no success
        // outcome is recorded.
        m_agentManager.clearState();
        context.setOutcome(new SuccessWithoutResult());
    }
}
