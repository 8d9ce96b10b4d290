package com.ralvibex.commander.dao;

import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.StepProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up steps, of procedures and of jobs.
 */
public class JobStepFactory {
    /**
     * Copies the step properties the arguments give onto the step.
     */
    public void setStepProperties(@NotNull ProcedureStep step, @NotNull StepProperties args) {
        ((AbstractStep) step).setStepProperties(args);
    }
}
