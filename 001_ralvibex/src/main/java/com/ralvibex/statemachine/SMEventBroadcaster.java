package com.ralvibex.statemachine;

import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.SMEventName;
import com.ralvibex.domain.SMState;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gathers the events that a change of the state machine sends to job steps, and sends them once
 * the change has committed, each on its job's queue.
 */
public class SMEventBroadcaster {
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    @Lazywired
    private Operation<?, ?> m_stepEventOperation;

    @NotNull private final List<Pair<SMEventName, JobStep>> m_events = new ArrayList<>();

    public void add(@NotNull SMEventName event, @NotNull JobStep step) {
        m_events.add(new Pair<>(event, step));
    }

    /**
     * Sends the precondition event to the pending steps whose nodes wait on the node of the step
     * that has started or finished.
     */
    public void stepChanged(@NotNull JobStep step) {
        SMState state = step.getStateMachineState();
        if (state != null) {
            for (SMState waiting : state.getDependents()) {
                if (waiting.isEntered() && waiting.getJobStep() != null
                        && waiting.getJobStep().getStatus() == JobStatus.pending) {
                    add(SMEventName.precondition, waiting.getJobStep());
                }
            }
        }
    }

    public void broadcast(@NotNull OperationContext<?, ?> context) {
        for (Pair<SMEventName, JobStep> event : m_events) {
            context.chain(m_contextFactory, m_stepEventOperation)
                    .addArgument(ArgumentName.eventName, event.getFirst())
                    .addArgument(ArgumentName.jobStepId, event.getSecond().getId())
                    .submitTo(m_messageSubmitter, context, true, EntityReference.to(event.getSecond().getJob()));
        }
        m_events.clear();
    }
}
