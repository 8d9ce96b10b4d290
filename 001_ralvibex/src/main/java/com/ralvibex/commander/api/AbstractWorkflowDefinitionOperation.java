/*
 * Sits between the project base and the state and transition definition bases: it adds a workflow
 * definition factory and defaults the entity type to workflow definition, while letting subclasses
 * pass their own types.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkflowDefinitionFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the workflow definitions; the workflow definition is the default
 * entity type.
 */
abstract class AbstractWorkflowDefinitionOperation<A extends WorkflowDefinitionArguments, R>
        extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected WorkflowDefinitionFactory m_workflowDefinitionFactory;

    protected AbstractWorkflowDefinitionOperation() {
    }

    protected AbstractWorkflowDefinitionOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.workflowDefinition);
    }

    /**
     * The state definition base passes its own type through here in place of workflow definition.
     */
    protected AbstractWorkflowDefinitionOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
