package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcedureStepImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;

import org.jetbrains.annotations.NotNull;

/**
 * Makes, renames and deletes the steps of procedures.
 */
public class ProcedureStepFactory {
    /**
     * A new step at the end of the procedure, not stored yet.
     */
    @NotNull
    public ProcedureStep create(@NotNull Procedure procedure, @NotNull String name) {
        ProcedureStep step = createTransient();
        step.setName(name);
        step.setProcedure(procedure);
        procedure.propagateTracked(step);
        procedure.getSteps().add(step);
        return step;
    }

    /**
     * A step of no procedure, never to be stored.
     */
    @NotNull
    public ProcedureStep createTransient() {
        return new ProcedureStepImpl();
    }

    /**
     * @throws EcException DuplicateStepName when the procedure has a step of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull ProcedureStep step, @NotNull String newName) {
        if (!newName.equals(step.getName()) && step.getProcedure().getStep(newName) != null) {
            throw EcException.code(ErrorCodes.DuplicateStepName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Step '%s' already exists in procedure '%s'", newName, step.getProcedure().getName())
                    .build();
        }
        step.setName(newName);
    }

    public void delete(@NotNull ProcedureStep step) {
        step.getProcedure().getSteps().remove(step);
    }
}
