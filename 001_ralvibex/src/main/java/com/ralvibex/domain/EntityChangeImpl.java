/*
 * Persists one recorded change: a reference to the changed object, the revision it belongs to, an
 * optional link to the descendant change, and the paths and changed-property names as shared
 * PooledString rows. Every field is set once by the constructor and only read afterwards. Getters
 * marked @Infoset flatten the reference and revision into the exported form: entity type and id,
 * plus revision number, time and user.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Embedded;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "EntityChange")
@Table(name = "ec_entity_change")
public class EntityChangeImpl extends AbstractEntity implements EntityChange {
    public static final EntityType TYPE = Type.entityChange;

    /**
     * Embedded, so the changed object's type and id are columns of this row rather than a link to
     * another table.
     */
    @Embedded
    private EntityReference entityReference;
    @ManyToOne(optional = false)
    @JoinColumn(name = "audit_revision_id")
    private ChangeHistoryRevision changeHistoryRevision;
    @ManyToOne
    @JoinColumn(name = "descendant_change_id")
    private EntityChangeImpl descendantChange;
    /**
     * Paths and column names reference PooledString rows instead of holding the text, so several
     * changes can share one row.
     */
    @ManyToOne
    @JoinColumn(name = "before_path_id")
    private PooledString beforePath;
    @ManyToOne
    @JoinColumn(name = "after_path_id")
    private PooledString afterPath;
    @ManyToOne
    @JoinColumn(name = "modified_column_names_id")
    private PooledString modifiedColumnNames;
    private boolean auditingChanged;

    /**
     * No-argument constructor for JPA loading.
     */
    protected EntityChangeImpl() {
    }

    /**
     * @param auditingChanged whether the change only turned the tracking of the object on or off
     */
    public EntityChangeImpl(@NotNull EntityReference entityReference, @NotNull ChangeHistoryRevision changeHistoryRevision,
                            @Nullable EntityChangeImpl descendantChange, @Nullable PooledString beforePath,
                            @Nullable PooledString afterPath, @Nullable PooledString modifiedColumnNames,
                            boolean auditingChanged) {
        this.entityReference = entityReference;
        this.changeHistoryRevision = changeHistoryRevision;
        this.descendantChange = descendantChange;
        this.beforePath = beforePath;
        this.afterPath = afterPath;
        this.modifiedColumnNames = modifiedColumnNames;
        this.auditingChanged = auditingChanged;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public EntityReference getEntityReference() {
        return entityReference;
    }

    @Infoset(name = "entityType")
    @NotNull
    public String getChangedEntityType() {
        // Both this and getChangedEntityId read from the embedded reference, so they need no
        // lookup of the changed object.
        return entityReference.getType();
    }

    @Infoset(name = "entityId")
    @NotNull
    public UUID getChangedEntityId() {
        return entityReference.getId();
    }

    @NotNull
    @Override
    public ChangeHistoryRevision getChangeHistoryRevision() {
        return changeHistoryRevision;
    }

    @Infoset
    @Nullable
    public Integer getRevisionNumber() {
        // Reads the revision's id, so all changes within one revision report the same number.
        return changeHistoryRevision.getId();
    }

    @Infoset(name = "timestamp")
    @NotNull
    public Date getRevisionTime() {
        // Wraps the revision's timestamp, read as milliseconds since the epoch, in a new Date on
        // each call, so a caller changing the Date does not change the revision.
        return new Date(changeHistoryRevision.getTimestamp());
    }

    @Infoset(name = "modifiedBy")
    @Nullable
    public String getRevisionUser() {
        return changeHistoryRevision.getModifiedBy();
    }

    @Nullable
    @Override
    public EntityChange getDescendantChange() {
        return descendantChange;
    }

    @Infoset(valueProperty = "name")
    @Nullable
    @Override
    public PooledString getBeforePath() {
        // Each of the three PooledString getters exports just the string's name property rather
        // than the whole object.
        return beforePath;
    }

    @Infoset(valueProperty = "name")
    @Nullable
    @Override
    public PooledString getAfterPath() {
        return afterPath;
    }

    @Infoset(valueProperty = "name")
    @Nullable
    @Override
    public PooledString getModifiedColumnNames() {
        return modifiedColumnNames;
    }

    @Infoset
    public boolean isAuditingChanged() {
        return auditingChanged;
    }
}
