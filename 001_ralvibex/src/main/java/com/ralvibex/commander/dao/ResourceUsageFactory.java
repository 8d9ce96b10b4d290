package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceUsage;
import com.ralvibex.domain.ResourceUsageImpl;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the records of which job steps hold which resources: a step holds its resource from the
 * time its command is handed to the resource's agent until it completes.
 */
public class ResourceUsageFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * Records that the step holds the resource.
     */
    @NotNull
    public ResourceUsage create(@NotNull Resource resource, @NotNull JobStep step) {
        return m_dao.store(new ResourceUsageImpl(resource, step));
    }

    /**
     * Ends the step's hold on its resource once the step has completed or, when forced, at once.
     */
    public void releaseStepResource(@Nullable JobStep step, boolean force) {
        if (step == null || !force && !step.inCompletedState()) {
            return;
        }
        for (Object usage : m_dao.criteria(ResourceUsageImpl.class).add(Restrictions.eq("jobStep", step))
                .setComment("releaseStepResource").list()) {
            m_dao.delete(usage);
        }
    }
}
