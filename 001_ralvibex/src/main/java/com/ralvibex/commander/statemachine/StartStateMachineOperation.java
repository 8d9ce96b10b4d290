/*
 * Loads the job given in the arguments. Only while the job is pending and has a state machine does
 * it enter every state of that machine. The root step's state enters with the precondition event;
 * every other state enters with no event. A single broadcaster collects what the entries produce
 * and broadcasts it once, after all states have entered.
 */
package com.ralvibex.commander.statemachine;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.SMEventName;
import com.ralvibex.domain.SMState;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.statemachine.SMStateHelper;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a new job's run: the nodes of all its steps enter its state machine, and its root step is
 * told that it may start.
 */
public class StartStateMachineOperation extends StateMachineOperationSupport<StartStateMachineArguments, Void> {
    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;

    public StartStateMachineOperation() {
        super(StartStateMachineArguments.class, Type.job);
    }

    @Override
    public void perform(@NotNull OperationContext<StartStateMachineArguments, Void> context) throws InterruptedException {
        super.perform(context);
        Job job = m_entityLocator.loadRequired(context, Type.job);
        // A job that is no longer pending, or that has no state machine, is left untouched, so
        // starting the same job a second time does nothing.
        if (job.getStateMachine() == null || job.getStatus() != JobStatus.pending) {
            return;
        }
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        for (SMState state : job.getStateMachine().getStates()) {
            // The root step is compared with equals(), so a state with no step never gets the
            // precondition event.
            SMStateHelper.enter(state, job.getRootStep().equals(state.getJobStep()) ? SMEventName.precondition : null,
                    broadcaster);
        }
        broadcaster.broadcast(context);
    }
}
