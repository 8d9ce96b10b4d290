/*
 * Sits between the project base and the state base: it requires WorkflowArguments, adds a workflow
 * factory, and defaults the entity type to workflow unless a subclass passes its own types.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.commander.workflow.WorkflowArguments;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the workflows; the workflow is the default entity type.
 */
abstract class AbstractWorkflowOperation<A extends WorkflowArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected WorkflowFactory m_workflowFactory;

    protected AbstractWorkflowOperation() {
    }

    protected AbstractWorkflowOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.workflow);
    }

    /**
     * The state base passes Type.state through here, which takes the place of the workflow
     * default.
     */
    protected AbstractWorkflowOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
