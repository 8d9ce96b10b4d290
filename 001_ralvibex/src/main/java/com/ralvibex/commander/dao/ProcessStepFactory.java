package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Relative;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, renames and deletes the steps of processes.
 */
public class ProcessStepFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ApplicationFactory m_applicationFactory;

    /**
     * A new step of the process, not stored yet: before or after the step of the relative name, or
     * last.
     */
    @NotNull
    public ProcessStep create(@NotNull Process process, @NotNull String name, @Nullable String relativeName,
                              @Nullable Relative relative) {
        ProcessStep step = createTransient();
        m_dao.assignKey(step);
        step.setName(name);
        step.setProcess(process);
        process.propagateTracked(step);
        List<ProcessStep> steps = process.getProcessSteps();
        ProcessStep anchor = relative == null || relativeName == null ? null : process.getProcessStep(relativeName);
        if (anchor == null) {
            steps.add(step);
        } else {
            steps.add(steps.indexOf(anchor) + (relative == Relative.after ? 1 : 0), step);
        }
        return step;
    }

    /**
     * Gives a new step of an application process its deployment settings.
     */
    public void createPropertiesOnProcessStep(@NotNull Context<?> context, @NotNull ProcessStep step) {
        m_applicationFactory.createDeployProperties(step);
    }

    /**
     * A step of no process, never to be stored.
     */
    @NotNull
    public ProcessStep createTransient() {
        return new ProcessStepImpl();
    }

    /**
     * @throws EcException DuplicateStepName when the process has a step of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull ProcessStep step, @NotNull String newName) {
        if (!newName.equals(step.getName()) && step.getProcess().getProcessStep(newName) != null) {
            throw EcException.code(ErrorCodes.DuplicateStepName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Process step '%s' already exists in process '%s'", newName, step.getProcess().getName())
                    .build();
        }
        step.setName(newName);
    }

    /**
     * Deletes the step with the dependencies on it and of it.
     */
    public void delete(@NotNull ProcessStep step) {
        Process process = step.getProcess();
        process.getProcessDependencies().removeIf(dependency -> dependency.getSource().getId().equals(step.getId())
                || dependency.getTarget().getId().equals(step.getId()));
        process.removeProcessStep(step);
    }
}
