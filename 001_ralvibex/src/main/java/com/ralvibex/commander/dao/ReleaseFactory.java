package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.ReleaseImpl;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames, starts and deletes releases.
 */
public class ReleaseFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    /**
     * A new, planned release of the project, not stored yet.
     */
    @NotNull
    public Release create(@NotNull Project project, @NotNull String name) {
        return new ReleaseImpl(project, name);
    }

    @Nullable
    public Release findByName(@NotNull Project project, @NotNull String name) {
        return (Release) m_dao.criteria(ReleaseImpl.class).add(Restrictions.eq("project", project))
                .add(Restrictions.eq("name", name)).uniqueResult();
    }

    public void rename(@NotNull Context<?> context, @NotNull Release release, @NotNull String newName) {
        ((ReleaseImpl) release).setName(newName);
    }

    /**
     * The release has started its pipeline's run.
     */
    public void onReleaseStart(@NotNull Release release) {
        release.setReleaseStatus(Release.ReleaseStatus.STARTED);
    }

    /**
     * The runs of the release's pipeline, the last first.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<FlowRuntime> findRuns(@NotNull Release release) {
        return m_dao.criteria(FlowRuntimeImpl.class).add(Restrictions.eq("release", release))
                .add(Restrictions.isNotNull("pipelineName")).addOrder(Order.desc("createTime")).list();
    }

    /**
     * Shows the release with its last run.
     */
    public void populateReleaseRuntimeDetails(@NotNull Context<?> context, @NotNull Release release) {
        List<FlowRuntime> runs = findRuns(release);
        ((ReleaseImpl) release).setFlowRuntime(runs.isEmpty() ? null : runs.get(0));
    }

    /**
     * Deletes the release with its runs, its deployer and its notes.
     */
    public void delete(@NotNull Release release) {
        for (Object run : m_dao.criteria(FlowRuntimeImpl.class).add(Restrictions.eq("release", release)).list()) {
            if (((FlowRuntimeImpl) run).getCallingFlowRuntimeState() == null) {
                m_flowRuntimeFactory.delete((FlowRuntime) run);
            }
        }
        m_dao.delete(release);
    }
}
