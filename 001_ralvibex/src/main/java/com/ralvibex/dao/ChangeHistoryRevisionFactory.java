package com.ralvibex.dao;

import com.ralvibex.domain.ChangeHistoryRevision;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.Entity;
import com.ralvibex.util.Lazywired;

import org.hibernate.Hibernate;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.query.AuditEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the revisions of the change history.
 */
public class ChangeHistoryRevisionFactory {
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;
    @Lazywired
    private Dao m_dao;

    /**
     * The revision of the number, or null when there is none.
     */
    @Nullable
    public ChangeHistoryRevision getChangeHistoryRevisionByNumber(@NotNull Integer revision) {
        return m_dao.getSession().get(ChangeHistoryRevision.class, revision);
    }

    /**
     * The last revision, up to the given number, that recorded a change of the entity; null when
     * none did.
     */
    @Nullable
    public ChangeHistoryRevision getMaxChangeHistoryRevisionLeGivenRevision(@NotNull Entity entity, @NotNull Integer revision) {
        AuditReader reader = m_changeTrackingHelper.getAuditReader();
        m_dao.suppressCommentChecking("ChangeHistoryRevisionFactory - getMaxChangeHistoryRevisionLeGivenRevision");
        try {
            Number last = (Number) reader.createQuery().forRevisionsOfEntity(Hibernate.getClass(entity), false, true)
                    .addProjection(AuditEntity.revisionNumber().max())
                    .add(AuditEntity.id().eq(entity.getId()))
                    .add(AuditEntity.revisionNumber().le(revision))
                    .getSingleResult();
            return last == null ? null : reader.findRevision(ChangeHistoryRevision.class, last);
        } finally {
            m_dao.restoreCommentChecking();
        }
    }
}
