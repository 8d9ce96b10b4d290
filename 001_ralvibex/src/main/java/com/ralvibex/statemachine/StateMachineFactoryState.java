/*
 * Holds the state machine a factory adds to; setStateMachine must be called before
 * getStateMachine's result is relied on.
 */
package com.ralvibex.statemachine;

import com.ralvibex.domain.StateMachine;

import org.jetbrains.annotations.NotNull;

/**
 * The state machine a factory is adding to.
 */
public class StateMachineFactoryState {
    private StateMachine m_stateMachine;

    @NotNull
    public StateMachine getStateMachine() {
        return m_stateMachine;
    }

    public void setStateMachine(@NotNull StateMachine stateMachine) {
        m_stateMachine = stateMachine;
    }
}
