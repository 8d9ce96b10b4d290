/*
 * Maps an environment row that belongs to a project, with its tiers keyed by name and an optional
 * template it was provisioned from. The tiers belong to the environment and are saved and deleted
 * with it. Deployment history items point to it but are not owned by it. Several getters flatten
 * related names such as the project and template into rendered fields.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An environment name has to be unique within its project only.
 */
@javax.persistence.Entity(name = "Environment")
@Table(name = "ec_environment", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class EnvironmentImpl extends AbstractPropertySheetContainer implements Environment {
    public static final EntityType TYPE = Type.environment;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    // New environments start enabled.
    private boolean enabled = true;
    @ManyToOne
    private EnvironmentTemplateImpl environmentTemplate;
    // The tiers are owned: changes cascade to them, and removing a tier from the map deletes its
    // row. The map key is the tier's own name property, so a tier has to be stored under its own
    // name.
    @OneToMany(targetEntity = EnvironmentTierImpl.class, mappedBy = "environment", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @MapKey(name = "name")
    private Map<String, EnvironmentTier> environmentTiers = new TreeMap<>();
    // This is the inverse side, mapped by each item's environment field, so adding to this list
    // alone stores no link.
    @OneToMany(targetEntity = DeploymentHistoryItemImpl.class, mappedBy = "environment")
    private List<DeploymentHistoryItem> deploymentHistoryItems = new ArrayList<>();

    protected EnvironmentImpl() {
    }

    public EnvironmentImpl(@NotNull Project project, @NotNull String name) {
        this.project = (ProjectImpl) project;
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    /**
     * The deployments of applications into the environment.
     */
    @NotNull
    public List<DeploymentHistoryItem> getDeploymentHistoryItems() {
        return deploymentHistoryItems;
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

    // Rendered under "environmentEnabled", not "enabled".
    @Infoset(name = "environmentEnabled")
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(@Nullable Boolean enabled) {
        // Null counts as false, so setEnabled(null) disables the environment.
        this.enabled = Boolean.TRUE.equals(enabled);
    }

    @Nullable
    @Override
    public EnvironmentTemplate getEnvironmentTemplate() {
        return environmentTemplate;
    }

    @Override
    public void setEnvironmentTemplate(@Nullable EnvironmentTemplate environmentTemplate) {
        // Needs an EnvironmentTemplateImpl or null; any other implementation throws
        // ClassCastException.
        this.environmentTemplate = (EnvironmentTemplateImpl) environmentTemplate;
    }

    @Infoset
    @Nullable
    public String getEnvironmentTemplateName() {
        // Null when the environment was not provisioned from a template.
        return environmentTemplate == null ? null : environmentTemplate.getName();
    }

    @Nullable
    @Override
    public EnvironmentTier getEnvironmentTier(@NotNull String name) {
        // Null when there is no tier by that name.
        return environmentTiers.get(name);
    }

    // Rendered only in the Export view.
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, EnvironmentTier> getEnvironmentTiers() {
        return environmentTiers;
    }
}
