/*
 * Maps an application to its table and owns its child collections: components, processes, tiers,
 * snapshots, tier maps, environment-template tier maps and email notifiers. Each of these is
 * cascaded fully and deleted when dropped from its collection. Envers audits the application's own
 * columns and its components and processes; the other collections are marked not audited, and
 * related targets are not audited themselves. Revisions kept by snapshots sit in a list that is
 * persisted and merged with the application but not removed with it. Keyed collections are
 * LinkedHashMaps keyed and ordered by name, and every getter hands out the live collection.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Application")
@Table(name = "ec_application")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class ApplicationImpl extends AbstractPropertySheetContainer implements Application {
    public static final EntityType TYPE = Type.application;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    private UUID revisionId;
    @OneToMany(targetEntity = ComponentImpl.class, mappedBy = "application", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, Component> components = new LinkedHashMap<>();
    @OneToMany(targetEntity = ProcessImpl.class, mappedBy = "application", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, Process> processes = new LinkedHashMap<>();
    @NotAudited
    @OneToMany(targetEntity = ApplicationTierImpl.class, mappedBy = "application", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, ApplicationTier> applicationTiers = new LinkedHashMap<>();
    /**
     * A list, not a map, so getSnapshot has to scan it by name.
     */
    @NotAudited
    @OneToMany(targetEntity = SnapshotImpl.class, mappedBy = "application", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("name")
    private List<Snapshot> snapshots = new ArrayList<>();
    @NotAudited
    // No remove: a revision goes with the snapshot that keeps it, after it, as the snapshot names it.
    @OneToMany(mappedBy = "application", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private List<EntityRevision> entityRevisions = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = TierMapImpl.class, mappedBy = "application", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, TierMap> tierMaps = new LinkedHashMap<>();
    @NotAudited
    @OneToMany(targetEntity = EnvironmentTemplateTierMapImpl.class, mappedBy = "application", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, EnvironmentTemplateTierMap> envTemplateTierMaps = new LinkedHashMap<>();

    @NotAudited
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "application", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();

    protected ApplicationImpl() {
    }

    public ApplicationImpl(@NotNull Project project, @NotNull String name) {
        // The cast requires a ProjectImpl; any other Project implementation throws
        // ClassCastException here.
        this.project = (ProjectImpl) project;
        this.name = name;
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
    public Project getProject() {
        return project;
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        // Reads through to the project, so the exported project name follows a renamed project.
        return project.getName();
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

    @Nullable
    @Override
    public UUID getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(@Nullable UUID revisionId) {
        this.revisionId = revisionId;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Component> getComponents() {
        // The live map; changes to it reach the stored components through the cascade and orphan
        // removal.
        return components;
    }

    @Nullable
    @Override
    public Component getComponent(@NotNull String name) {
        return components.get(name);
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Process> getProcesses() {
        return processes;
    }

    @Nullable
    @Override
    public Process getProcess(@NotNull String name) {
        return processes.get(name);
    }

    /**
     * The tiers by name; adding or removing one stores or deletes it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public Map<String, ApplicationTier> getApplicationTiers() {
        return applicationTiers;
    }

    @Nullable
    @Override
    public ApplicationTier getApplicationTier(@NotNull String name) {
        return applicationTiers.get(name);
    }

    @NotNull
    @Override
    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    @Nullable
    @Override
    public Snapshot getSnapshot(@NotNull String name) {
        // Linear scan returning the first snapshot in list order whose name equals the argument,
        // or null when none does.
        return snapshots.stream().filter(snapshot -> snapshot.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The revisions of the application that its snapshots keep.
     */
    @NotNull
    public List<EntityRevision> getEntityRevisions() {
        // The live list; adding a revision here persists it with the application, but removing one
        // does not delete it.
        return entityRevisions;
    }

    @Nullable
    @Override
    public TierMap getTierMap(@NotNull String name) {
        return tierMaps.get(name);
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, TierMap> getTierMaps() {
        return tierMaps;
    }

    @Nullable
    @Override
    public EnvironmentTemplateTierMap getEnvTemplateTierMap(@NotNull String name) {
        return envTemplateTierMaps.get(name);
    }

    @NotNull
    @Override
    public Map<String, EnvironmentTemplateTierMap> getEnvTemplateTierMaps() {
        return envTemplateTierMaps;
    }

    @Override
    public boolean isTransient() {
        // True while hasId reports no id, that is before the application is persisted.
        return !hasId();
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }
}
