/*
 * Carries one revision's view of an application as four parts that start null and are filled only
 * through the setters. The getters are @Infoset members. Both process revision sets render their
 * entries as "processRevision" elements, told apart only by their property names, and artifact
 * details render as "componentArtifact" elements. The sets are kept as given, not copied.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * An application as a revision of the change history had it: the application, and the revision of
 * each of its processes and of its components' processes, with the artifacts its components
 * deploy.
 */
public class ApplicationRevision {
    @Nullable private PartialApplication m_application;
    /**
     * Revisions of the application's own processes, kept apart from those of its components'
     * processes.
     */
    @Nullable private Set<EntityChangeRevision> m_applicationProcessRevisions;
    @Nullable private Set<EntityChangeRevision> m_componentProcessRevisions;
    /**
     * One entry per component artifact deployed at this revision.
     */
    @Nullable private Set<ComponentArtifactDetails> m_componentArtifactDetails;

    @Infoset
    @Nullable
    public PartialApplication getApplication() {
        return m_application;
    }

    public void setApplication(@Nullable PartialApplication application) {
        m_application = application;
    }

    @Infoset(childName = "processRevision")
    @Nullable
    public Set<EntityChangeRevision> getApplicationProcessRevisions() {
        return m_applicationProcessRevisions;
    }

    public void setApplicationProcessRevisions(@Nullable Set<EntityChangeRevision> applicationProcessRevisions) {
        m_applicationProcessRevisions = applicationProcessRevisions;
    }

    @Infoset(childName = "processRevision")
    @Nullable
    public Set<EntityChangeRevision> getComponentProcessRevisions() {
        return m_componentProcessRevisions;
    }

    public void setComponentProcessRevisions(@Nullable Set<EntityChangeRevision> componentProcessRevisions) {
        m_componentProcessRevisions = componentProcessRevisions;
    }

    @Infoset(childName = "componentArtifact")
    @Nullable
    public Set<ComponentArtifactDetails> getComponentArtifactDetails() {
        return m_componentArtifactDetails;
    }

    public void setComponentArtifactDetails(@Nullable Set<ComponentArtifactDetails> componentArtifactDetails) {
        m_componentArtifactDetails = componentArtifactDetails;
    }
}
