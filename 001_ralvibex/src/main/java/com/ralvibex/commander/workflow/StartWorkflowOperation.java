/*
 * Loads the starting state by id and stops if it is missing. If a calling state id is given and
 * found, the current action is first recorded on that state when one is given, and then its
 * onStart transitions are evaluated. Last, the starting state's onEnter transitions are evaluated,
 * with or without a calling state.
 */
package com.ralvibex.commander.workflow;

import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateImpl;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a new workflow, once the run that made it has committed: a state that runs it as its
 * sub-workflow takes its onStart transitions, and the workflow enters its starting state.
 */
public class StartWorkflowOperation extends EntityCrudSupport<StartWorkflowArguments, Void> {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private WorkflowFactory m_workflowFactory;

    public StartWorkflowOperation() {
        super(StartWorkflowArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<StartWorkflowArguments, Void> context) throws InterruptedException {
        super.perform(context);
        StartWorkflowArguments args = context.getArguments();
        // A starting state that cannot be loaded ends the operation without error.
        State starting = m_dao.get(StateImpl.class, args.getStartingStateId());
        if (starting == null) {
            return;
        }
        // A calling state id that is given but not found is ignored, and the workflow still
        // starts.
        State calling = args.getStateId() == null ? null : m_dao.get(StateImpl.class, args.getStateId());
        if (calling != null) {
            if (args.getCurrentAction() != null) {
                m_workflowFactory.updateCurrentAction(args.getCurrentAction(), calling);
            }
            m_workflowFactory.evaluateOnStartTransitions(context, calling);
        }
        m_workflowFactory.evaluateTransitions(context, starting, TransitionTrigger.onEnter, true, null);
    }
}
