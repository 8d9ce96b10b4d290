package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactImpl;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import java.util.List;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Makes, finds and deletes artifacts.
 */
public class ArtifactFactory implements MarkedDeleter {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private ArtifactVersionFactory m_artifactVersionFactory;

    /**
     * A new artifact, not stored yet.
     */
    @NotNull
    public Artifact create(@NotNull String groupId, @NotNull String artifactKey) {
        return new ArtifactImpl(groupId, artifactKey);
    }

    @Nullable
    public Artifact findByGroupAndKey(@NotNull String groupId, @NotNull String artifactKey) {
        return (Artifact) m_dao.criteria(ArtifactImpl.class).add(Restrictions.eq("groupId", groupId))
                .add(Restrictions.eq("artifactKey", artifactKey)).uniqueResult();
    }

    /**
     * @param name "groupId:artifactKey"
     */
    @Nullable
    public Artifact findByName(@NotNull String name) {
        return (Artifact) m_dao.criteria(ArtifactImpl.class).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * Deletes the artifacts marked for deletion, with their versions.
     */
    @Override
    public boolean deleteMarked() {
        List<?> artifacts = m_dao.criteria(ArtifactImpl.class).add(Restrictions.isNotNull("deleted")).list();
        for (Object artifact : artifacts) {
            for (Object version : m_dao.criteria(ArtifactVersionImpl.class).add(Restrictions.eq("artifact", artifact)).list()) {
                m_artifactVersionFactory.delete((ArtifactVersion) version);
            }
            m_dao.delete(artifact);
        }
        return !artifacts.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        return ArtifactImpl.TYPE;
    }

    /**
     * Waits until the artifact is gone, each look in a transaction of its own.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    public void waitForDeleteToComplete(@Nullable Long timeout, @NotNull UUID artifactId) throws InterruptedException {
        ZoneFactory.waitForDelete(m_transactionManager, m_dao, ArtifactImpl.class, timeout, artifactId);
    }
}
