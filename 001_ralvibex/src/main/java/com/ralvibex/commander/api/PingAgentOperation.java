/*
 * Asks the agent manager to ping the agent in the arguments. If a request comes back, it waits for
 * the answer for at most the sum of the connection and socket timeout settings, in milliseconds.
 * The outcome is then set to success without a result, and it does not depend on whether the wait
 * ended with an answer.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.agent.AgentRequest;
import com.ralvibex.commander.agent.CachedAgent;
import com.ralvibex.commander.agent.PingResponse;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Pings an agent, as an import does for the agents of the resources it brought, so that their
 * status is known: the answer, or why none came, becomes the agent's status.
 */
public class PingAgentOperation extends ApiOperationSupport<PingAgentArguments, Void> {
    @Lazywired
    private AgentManager m_agentManager;
    @Lazywired
    private Settings m_settings;

    public PingAgentOperation() {
        super(PingAgentArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public void perform(@NotNull OperationContext<PingAgentArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The agent argument is cast to CachedAgent, so the agent passed must be one. A null
        // request means nothing is awaited and success is reported at once.
        AgentRequest<PingResponse> request = m_agentManager.ping(context, (CachedAgent) context.getArguments().getAgent());
        if (request != null) {
            // Example: a connection timeout of 10000 and a socket timeout of 20000 give a wait of
            // at most 30000 ms; the value that await returns is not checked.
            request.await(m_settings.getLong(EcSettings.agentConnectionTimeout)
                    + m_settings.getLong(EcSettings.agentSocketTimeout), TimeUnit.MILLISECONDS);
        }
        context.setOutcome(new SuccessWithoutResult<>());
    }
}
