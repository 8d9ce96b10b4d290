/*
 * Persists a snapshot as an entity that names its application and owns exactly one stored
 * revision. The revision is saved and deleted along with the snapshot. Properties come from the
 * inherited property sheet. The infoset getters for application name, project name and revision id
 * and name flatten related objects into plain values for rendering, and each reads through the
 * application or revision on every call, so nothing is cached.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Snapshot")
@Table(name = "ec_snapshot")
public class SnapshotImpl extends AbstractPropertySheetContainer implements Snapshot {
    public static final EntityType TYPE = Type.snapshot;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ApplicationImpl application;
    @Lob
    private String description;
    /**
     * Because of CascadeType.ALL, persisting, merging or removing the snapshot does the same to
     * this revision.
     */
    @OneToOne(optional = false, cascade = CascadeType.ALL)
    private EntityRevision entityRevision;

    protected SnapshotImpl() {
    }

    /**
     * Casts to the mapped class, so any other Application implementation throws ClassCastException
     * here.
     */
    public SnapshotImpl(@NotNull Application application, @NotNull String name, @NotNull EntityRevision entityRevision) {
        this.application = (ApplicationImpl) application;
        this.name = name;
        this.entityRevision = entityRevision;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Application getApplication() {
        return application;
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return application.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        // Walks from the application to its project on each call, so it reflects the current
        // project name.
        return application.getProject().getName();
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @NotNull
    @Override
    public EntityRevision getEntityRevision() {
        return entityRevision;
    }

    @Override
    public void setEntityRevision(@NotNull EntityRevision entityRevision) {
        this.entityRevision = entityRevision;
    }

    @Infoset
    @NotNull
    public UUID getEntityRevisionId() {
        return entityRevision.getId();
    }

    @Infoset
    @NotNull
    public String getEntityRevisionName() {
        return entityRevision.getName();
    }

    @NotNull
    @Override
    public SortedMap<String, Property<?>> getProperties() {
        // With no property sheet yet, this returns a new empty read-only map rather than null, so
        // callers can iterate without a check. Otherwise it returns the sheet's own map as it is.
        return getPropertySheet() == null ? Collections.unmodifiableSortedMap(new TreeMap<>())
                : getPropertySheet().getProperties();
    }
}
