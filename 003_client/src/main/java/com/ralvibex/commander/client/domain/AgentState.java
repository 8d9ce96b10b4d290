/*
 * Agent liveness states that AgentStatus.getState returns, with lowercase names as written.
 */
package com.ralvibex.commander.client.domain;

public enum AgentState {
    alive,
    down,
    unknown
}
