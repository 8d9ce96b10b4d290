package com.ralvibex.domain;

import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionListener;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;
import org.jetbrains.annotations.Nullable;

/**
 * One revision of the change history: the changes of tracked objects one transaction made, when
 * and by whom. A pruned revision's recorded states are no longer kept.
 */
@javax.persistence.Entity(name = "ChangeHistoryRevision")
@Table(name = "ec_change_history_revision")
@RevisionEntity(ChangeHistoryRevision.ModifiedByListener.class)
public class ChangeHistoryRevision {
    @Id
    @GeneratedValue
    @RevisionNumber
    private Integer id;
    @RevisionTimestamp
    private long timestamp;
    private boolean pruned;
    private String modifiedBy;

    @Nullable
    public Integer getId() {
        return id;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean getPruned() {
        return pruned;
    }

    @Nullable
    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Records the user of the operation that makes the revision.
     */
    public static class ModifiedByListener implements RevisionListener {
        @Override
        public void newRevision(Object revision) {
            Context<?> context = ContextStack.getCurrentContext();
            ((ChangeHistoryRevision) revision).modifiedBy = context == null ? null : context.getUserName();
        }
    }
}
