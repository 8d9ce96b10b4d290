/*
 * Arguments of the agent ping: the agent, which validation requires to be present as an Agent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.Agent;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredObject;

/**
 * The agent to ping.
 */
public interface PingAgentArguments extends Arguments {
    @RequiredObject(type = Agent.class)
    Agent getAgent();
}
