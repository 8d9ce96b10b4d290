package com.ralvibex.commander.dao;

import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.statemachine.StateMachineFactoryState;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job being made: the job, its steps in the order they were made, and its state machine, until
 * the factory stores them.
 */
public class JobFactoryState {
    private Job m_job;
    @NotNull private final List<JobStep> m_steps = new ArrayList<>();
    @Nullable private StateMachineFactoryState m_stateMachine;

    @NotNull
    public Job getJob() {
        return m_job;
    }

    void setJob(@NotNull Job job) {
        m_job = job;
    }

    @NotNull
    List<JobStep> getSteps() {
        return m_steps;
    }

    @Nullable
    StateMachineFactoryState getStateMachine() {
        return m_stateMachine;
    }

    void setStateMachine(@NotNull StateMachineFactoryState stateMachine) {
        m_stateMachine = stateMachine;
    }
}
