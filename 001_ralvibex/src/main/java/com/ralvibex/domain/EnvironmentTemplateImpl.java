/*
 * Maps an environment template row that belongs to a project and owns its tiers and hooks; saving
 * or deleting the template cascades to them. It sees the environments provisioned from it through
 * their template field, and it keeps a usage count that is stored separately and set only through
 * the setter. Hooks are kept in a list; lookups by name scan that list, and getHooks returns an
 * ordered copy. Tiers and hooks are rendered only in the Export view.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * A template name has to be unique within its project only.
 */
@javax.persistence.Entity(name = "EnvironmentTemplate")
@Table(name = "ec_environment_template", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class EnvironmentTemplateImpl extends AbstractPropertySheetContainer implements EnvironmentTemplate {
    public static final EntityType TYPE = Type.environmentTemplate;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    // Not derived from liveEnvironments; it changes only through setUsageCount.
    private int usageCount;
    // Owned and keyed by each tier's own name property; removing an entry deletes that tier.
    @OneToMany(targetEntity = EnvironmentTemplateTierImpl.class, mappedBy = "environmentTemplate",
            cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    private Map<String, EnvironmentTemplateTier> environmentTemplateTiers = new TreeMap<>();
    // Inverse side, mapped by each environment's template field, so setting that field on the
    // environment links it here.
    @OneToMany(targetEntity = EnvironmentImpl.class, mappedBy = "environmentTemplate")
    private Set<Environment> liveEnvironments = new HashSet<>();
    // Owned hooks: removing one from this list deletes its row.
    @OneToMany(targetEntity = HookImpl.class, mappedBy = "environmentTemplate", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<Hook> hooks = new ArrayList<>();

    protected EnvironmentTemplateImpl() {
    }

    public EnvironmentTemplateImpl(@NotNull Project project, @NotNull String name) {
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

    /**
     * How many environments were provisioned from the template.
     */
    @Infoset
    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    @Nullable
    @Override
    public EnvironmentTemplateTier getEnvironmentTemplateTier(@NotNull String name) {
        return environmentTemplateTiers.get(name);
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, EnvironmentTemplateTier> getEnvironmentTemplateTiers() {
        return environmentTemplateTiers;
    }

    @NotNull
    @Override
    public Set<Environment> getLiveEnvironments() {
        return liveEnvironments;
    }

    @Override
    public void addHook(@NotNull Hook hook) {
        // Appends without checking names, so two hooks may share one name.
        hooks.add(hook);
    }

    @Nullable
    @Override
    public Hook getHook(@NotNull String name) {
        // Returns the first hook in list order whose name matches, or null; with hooks "pre",
        // "post", "pre" it returns the first "pre".
        return hooks.stream().filter(hook -> name.equals(hook.getName())).findFirst().orElse(null);
    }

    @NotNull
    @Override
    public Set<Hook> getHooks() {
        // A copy in list order with duplicates by equals dropped; changes to it do not reach the
        // stored hooks.
        return new LinkedHashSet<>(hooks);
    }

    /**
     * The hooks, in the list that stores them.
     */
    @Infoset(name = "hooks", views = InfosetViews.Export.class)
    @NotNull
    public List<Hook> getHookList() {
        // Returns the stored list itself, so changes made through it are persisted, unlike
        // getHooks.
        return hooks;
    }
}
