/*
 * Stores one usage row for each retrieval of an artifact version by a job step, and reads those
 * rows back through the lazily wired Dao. Each row carries the step's resource name and, when it
 * can be found, the name of the component that owns the step's process. Lookups go either by a
 * version and step pair, or by a job narrowed by optional component and resource names.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionUsageImpl;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.RetrievedArtifact;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records which job steps retrieved which artifact versions, and finds the records: they are the
 * artifacts a job retrieved.
 */
public class ArtifactVersionUsageFactory implements RetrievedArtifactFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * Records that the step retrieved the version, for the component whose process the step runs
     * and on the step's resource.
     */
    @NotNull
    public RetrievedArtifact create(@NotNull ArtifactVersion artifactVersion, @NotNull JobStep jobStep) {
        Process process = jobStep.getProcess();
        // A step with no process gets no component name; otherwise the process's container is
        // looked up.
        Entity component = process == null ? null : DefaultEntityFactory.containerOf(Type.process, process);
        // Only a container of type component gives a name, so a process held by any other kind of
        // container records null.
        String componentName = component != null && component.getEntityType() == Type.component
                ? ((Named) component).getName() : null;
        return m_dao.store(new ArtifactVersionUsageImpl(artifactVersion, jobStep, componentName,
                jobStep.getAssignedResourceName()));
    }

    @Nullable
    public RetrievedArtifact findUsage(@NotNull ArtifactVersion artifactVersion, @NotNull JobStep jobStep) {
        // setMaxResults(1) stops uniqueResult from failing when the same step retrieved the
        // version more than once; which row comes back is then not fixed by any order.
        return (RetrievedArtifact) m_dao.criteria(ArtifactVersionUsageImpl.class)
                .add(Restrictions.eq("artifactVersion", artifactVersion)).add(Restrictions.eq("jobStep", jobStep))
                .setMaxResults(1).uniqueResult();
    }

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public List<RetrievedArtifact> findByJobComponentNameAndResourceName(@NotNull Job job, @Nullable String componentName,
                                                                        @Nullable String resourceName) {
        // A null name adds no clause, so it matches every value. For example, componentName "web"
        // with resourceName null filters on job and component only. Rows come oldest first, with
        // id breaking ties.
        Query<?> query = m_dao.createQuery("from ArtifactVersionUsage u where u.job = :job"
                + (componentName == null ? "" : " and u.componentName = :componentName")
                + (resourceName == null ? "" : " and u.resourceName = :resourceName")
                + " order by u.createTime, u.id").setParameter("job", job);
        // A parameter is bound only when its clause was added above, since binding a name the
        // query lacks would fail.
        if (componentName != null) {
            query.setParameter("componentName", componentName);
        }
        if (resourceName != null) {
            query.setParameter("resourceName", resourceName);
        }
        return (List<RetrievedArtifact>) query.list();
    }
}
