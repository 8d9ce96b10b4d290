package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.domain.ProcessDependencyImpl;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and deletes the dependencies between the steps of processes.
 */
public class ProcessDependencyFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new dependency of the target on the source, stored with its process.
     *
     * @throws EcException DuplicateProcessDependency when the target already depends on the source
     */
    @NotNull
    public ProcessDependency create(@NotNull Process process, @NotNull ProcessStep source, @NotNull ProcessStep target) {
        if (findDependency(source, target) != null) {
            throw EcException.code(ErrorCodes.DuplicateProcessDependency)
                    .message("Process step '%s' already depends on '%s' in process '%s'", target.getName(),
                            source.getName(), process.getName())
                    .build();
        }
        ProcessDependency dependency = new ProcessDependencyImpl(process, source, target);
        m_dao.assignKey(dependency);
        process.getProcessDependencies().add(dependency);
        return dependency;
    }

    /**
     * The dependency of the target on the source, or null.
     */
    @Nullable
    public ProcessDependency findDependency(@NotNull ProcessStep source, @NotNull ProcessStep target) {
        return (ProcessDependency) m_dao.criteria(ProcessDependencyImpl.class)
                .add(Restrictions.eq("source", EntityReference.to(source)))
                .add(Restrictions.eq("target", EntityReference.to(target))).uniqueResult();
    }

    /**
     * Deletes the dependency; a dependency that is not there deletes nothing.
     */
    public void delete(@Nullable ProcessDependency dependency) {
        if (dependency != null) {
            dependency.getProcess().getProcessDependencies().remove(dependency);
        }
    }
}
