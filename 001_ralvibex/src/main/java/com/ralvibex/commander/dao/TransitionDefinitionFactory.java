package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.TransitionDefinitionImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Makes, renames and deletes the transition definitions of state definitions.
 */
public class TransitionDefinitionFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new transition definition, last of its state definition, stored with it.
     */
    @NotNull
    public TransitionDefinition create(@NotNull StateDefinition stateDefinition, @NotNull String name) {
        TransitionDefinition transitionDefinition = new TransitionDefinitionImpl(stateDefinition, name);
        m_dao.assignKey(transitionDefinition);
        stateDefinition.getTransitionDefinitions().add(transitionDefinition);
        return transitionDefinition;
    }

    /**
     * A transition definition that is never stored, such as one that stands for another in a
     * result.
     */
    @NotNull
    public TransitionDefinition createTransient() {
        return new TransitionDefinitionImpl();
    }

    /**
     * @throws EcException DuplicateTransitionDefinitionName when the state definition has a
     *                     transition definition of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull TransitionDefinition transitionDefinition,
                       @NotNull String newName) {
        StateDefinition stateDefinition = transitionDefinition.getStateDefinition();
        if (!newName.equals(transitionDefinition.getName()) && stateDefinition.getTransitionDefinition(newName) != null) {
            throw EcException.code(TransitionDefinitionImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Transition definition '%s' already exists in state definition '%s'", newName,
                            stateDefinition.getName())
                    .build();
        }
        transitionDefinition.setName(newName);
    }

    public void delete(@NotNull TransitionDefinition transitionDefinition) {
        transitionDefinition.getStateDefinition().getTransitionDefinitions().remove(transitionDefinition);
    }
}
