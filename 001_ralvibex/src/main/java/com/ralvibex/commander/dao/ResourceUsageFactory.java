package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceUsage;
import com.ralvibex.domain.ResourceUsageImpl;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.hibernate.ScrollMode;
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
     * The records of the resources the steps of the job hold.
     */
    @NotNull
    public ResultsIterator<ResourceUsage> findForJob(@Nullable UUID jobId) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ResourceUsageImpl.class)
                .add(Restrictions.eq("job.id", jobId)).setComment("findForJob").scroll(ScrollMode.FORWARD_ONLY));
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
