package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.StateDefinitionImpl;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Makes, renames and deletes the state definitions of workflow definitions.
 */
public class StateDefinitionFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new state definition, last in its workflow definition, stored with it.
     */
    @NotNull
    public StateDefinition create(@NotNull WorkflowDefinition workflowDefinition, @NotNull String name) {
        StateDefinition stateDefinition = new StateDefinitionImpl(workflowDefinition, name);
        m_dao.assignKey(stateDefinition);
        workflowDefinition.getStateDefinitions().add(stateDefinition);
        return stateDefinition;
    }

    /**
     * A state definition that is never stored, such as one that stands for another in a result.
     */
    @NotNull
    public StateDefinition createTransient() {
        return new StateDefinitionImpl();
    }

    /**
     * @throws EcException DuplicateStateDefinitionName when the workflow definition has a state
     *                     definition of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull StateDefinition stateDefinition, @NotNull String newName) {
        WorkflowDefinition workflowDefinition = stateDefinition.getWorkflowDefinition();
        if (!newName.equals(stateDefinition.getName()) && workflowDefinition.getStateDefinition(newName) != null) {
            throw EcException.code(StateDefinitionImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("State definition '%s' already exists in workflow definition '%s'", newName,
                            workflowDefinition.getName())
                    .build();
        }
        stateDefinition.setName(newName);
    }

    /**
     * Deletes the state definition with its transitions, and the transitions that lead to it.
     */
    public void delete(@NotNull StateDefinition stateDefinition) {
        for (StateDefinition other : stateDefinition.getWorkflowDefinition().getStateDefinitions()) {
            other.getTransitionDefinitions().removeIf(transition -> stateDefinition.equals(transition.getTargetState()));
        }
        stateDefinition.getWorkflowDefinition().getStateDefinitions().remove(stateDefinition);
    }
}
