package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionImpl;
import com.ralvibex.domain.ArtifactVersionUsageImpl;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Retriever;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.query.Query;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes artifact versions, and tells which jobs retrieved them.
 */
public class ArtifactVersionFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new version of the artifact, named "groupId:artifactKey:version" and not stored yet; a new
     * artifact is stored with it.
     *
     * @throws EcException InvalidVersion for a text that is no version, and the artifact version
     *                     type's duplicate code when the artifact has a version of that name
     */
    @NotNull
    public ArtifactVersion create(@NotNull Artifact artifact, @NotNull String version) {
        ArtifactVersion artifactVersion = new ArtifactVersionImpl(artifact, version);
        if (findByName(artifactVersion.getName()) != null) {
            throw EcException.code(ArtifactVersionImpl.TYPE.getDuplicateCode()).location(ArgumentName.version.name())
                    .message("ArtifactVersion '%s' already exists", artifactVersion.getName()).build();
        }
        if (artifact.isTransient()) {
            m_dao.store(artifact);
        }
        return artifactVersion;
    }

    @Nullable
    public ArtifactVersion findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.artifactVersion, name);
    }

    /**
     * @throws EcException the artifact version type's duplicate code when another version has the
     *                     new name
     */
    public void rename(@NotNull Context<?> context, @NotNull ArtifactVersion artifactVersion, @NotNull String newName) {
        ArtifactVersion other = findByName(newName);
        if (other != null && !other.equals(artifactVersion)) {
            throw EcException.code(ArtifactVersionImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("ArtifactVersion '%s' already exists", newName).build();
        }
        ((ArtifactVersionImpl) artifactVersion).setName(newName);
    }

    /**
     * Deletes the version and the records of its retrievals.
     */
    public void delete(@NotNull ArtifactVersion artifactVersion) {
        m_dao.createQuery("delete from ArtifactVersionUsage where artifactVersion = :version")
                .setParameter("version", artifactVersion).executeUpdate();
        m_dao.delete(artifactVersion);
    }

    /**
     * The versions, of the artifact when given, that the job step retrieved, else that a step of
     * the job retrieved, else all; by artifact, newest version first.
     */
    @NotNull
    public ResultsIterator<ArtifactVersion> findArtifactVersions(@Nullable Artifact artifact, @Nullable Job job,
                                                                 @Nullable JobStep jobStep) {
        StringBuilder hql = new StringBuilder("select v from ArtifactVersion v where 1 = 1");
        if (artifact != null) {
            hql.append(" and v.artifact = :artifact");
        }
        if (jobStep != null || job != null) {
            hql.append(" and v in (select u.artifactVersion from ArtifactVersionUsage u where u.")
                    .append(jobStep != null ? "jobStep = :retriever)" : "job = :retriever)");
        }
        Query<?> query = m_dao.createQuery(hql.append(" order by v.groupId, v.artifactKey, v.versionText desc").toString());
        if (artifact != null) {
            query.setParameter("artifact", artifact);
        }
        if (jobStep != null || job != null) {
            query.setParameter("retriever", jobStep != null ? jobStep : job);
        }
        return new ScrollableResultsIterator<>(query.scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The jobs that retrieved the version, the latest first.
     *
     * @param maxRetrievers the most to give, or null for all
     */
    @NotNull
    public List<Retriever> findRetrieverJobInfo(@NotNull ArtifactVersion artifactVersion, @Nullable Integer maxRetrievers) {
        Set<Job> jobs = new LinkedHashSet<>();
        for (ArtifactVersionUsageImpl usage : findUsages(artifactVersion, null)) {
            if (maxRetrievers != null && jobs.size() >= maxRetrievers) {
                break;
            }
            jobs.add(usage.getJob());
        }
        List<Retriever> retrievers = new ArrayList<>();
        jobs.forEach(job -> retrievers.add(new Retriever(job, null)));
        return retrievers;
    }

    /**
     * The job steps that retrieved the version, the latest first.
     *
     * @param maxRetrievers the most to give, or null for all
     */
    @NotNull
    public List<Retriever> findRetrieverJobStepInfo(@NotNull ArtifactVersion artifactVersion,
                                                    @Nullable Integer maxRetrievers) {
        List<Retriever> retrievers = new ArrayList<>();
        for (ArtifactVersionUsageImpl usage : findUsages(artifactVersion, maxRetrievers)) {
            retrievers.add(new Retriever(usage.getJob(), usage.getJobStep()));
        }
        return retrievers;
    }

    /**
     * The version as rendered with its retrievers.
     */
    @NotNull
    public ArtifactVersion createAugmentedArtifactVersion(@NotNull ArtifactVersion artifactVersion,
                                                          @NotNull List<Retriever> retrievers) {
        ((ArtifactVersionImpl) artifactVersion).setRetrievers(retrievers);
        return artifactVersion;
    }

    /**
     * Before the job is deleted: the versions it published no longer name it, and the records of
     * its steps' retrievals go.
     */
    public void forgetJob(@NotNull Job job) {
        m_dao.createQuery("update ArtifactVersion set publisherJob = null, publisherJobStep = null where publisherJob = :job")
                .setParameter("job", job).executeUpdate();
        m_dao.createQuery("delete from ArtifactVersionUsage where job = :job").setParameter("job", job).executeUpdate();
    }

    @NotNull
    @SuppressWarnings("unchecked")
    private List<ArtifactVersionUsageImpl> findUsages(@NotNull ArtifactVersion artifactVersion,
                                                      @Nullable Integer maxResults) {
        Query<?> query = m_dao.createQuery("from ArtifactVersionUsage u where u.artifactVersion = :version"
                + " order by u.createTime desc, u.id").setParameter("version", artifactVersion);
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        return (List<ArtifactVersionUsageImpl>) query.list();
    }
}
