/*
 * Persists a resource template in ec_resource_template, unique by name within its project. It
 * holds the cloud provider and configuration management procedures only as plain strings (plugin
 * key, project name, procedure and display name), with nothing resolved or checked here. Its hooks
 * are owned through a list mapped by each hook's resourceTemplate field, saved and deleted with
 * the template. The usage count is kept only as a field that callers set.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ResourceTemplate")
@Table(name = "ec_resource_template", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class ResourceTemplateImpl extends AbstractPropertySheetContainer implements ResourceTemplate {
    public static final EntityType TYPE = Type.resourceTemplate;

    // Unique only together with the project, through the table's constraint on project_id and
    // name.
    @Column(nullable = false)
    private String name;
    // Required; the constructor casts the given Project to ProjectImpl, so another implementation
    // fails with a ClassCastException.
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    // The four cloudProvider fields name the procedure that makes a pool; none of them is required
    // here.
    private String cloudProviderPluginKey;
    private String cloudProviderProjectName;
    private String cloudProviderProcedure;
    private String cloudProviderPluginDisplayName;
    // The four cfgMgr fields name the optional procedure that prepares the resources.
    private String cfgMgrPluginKey;
    private String cfgMgrProjectName;
    private String cfgMgrProcedure;
    private String cfgMgrPluginDisplayName;
    // Not counted here: it holds whatever was last passed to setUsageCount, 0 on a new template.
    private int usageCount;
    // Hooks removed from this list are deleted on flush.
    @OneToMany(targetEntity = HookImpl.class, mappedBy = "resourceTemplate", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<Hook> hooks = new ArrayList<>();

    protected ResourceTemplateImpl() {
    }

    /**
     * A new template of the project, not stored yet.
     */
    public ResourceTemplateImpl(@NotNull Project project, @NotNull String name) {
        // Only the project and name are set; every other field starts null or 0.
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

    @Infoset
    @Nullable
    @Override
    public String getCloudProviderPluginKey() {
        return cloudProviderPluginKey;
    }

    @Override
    public void setCloudProviderPluginKey(@Nullable String cloudProviderPluginKey) {
        this.cloudProviderPluginKey = cloudProviderPluginKey;
    }

    @Infoset
    @Nullable
    @Override
    public String getCloudProviderProjectName() {
        return cloudProviderProjectName;
    }

    @Override
    public void setCloudProviderProjectName(@Nullable String cloudProviderProjectName) {
        this.cloudProviderProjectName = cloudProviderProjectName;
    }

    @Infoset
    @Nullable
    @Override
    public String getCloudProviderProcedure() {
        return cloudProviderProcedure;
    }

    @Override
    public void setCloudProviderProcedure(@Nullable String cloudProviderProcedure) {
        this.cloudProviderProcedure = cloudProviderProcedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getCloudProviderPluginDisplayName() {
        return cloudProviderPluginDisplayName;
    }

    @Override
    public void setCloudProviderPluginDisplayName(@Nullable String cloudProviderPluginDisplayName) {
        this.cloudProviderPluginDisplayName = cloudProviderPluginDisplayName;
    }

    @Infoset
    @Nullable
    @Override
    public String getCfgMgrPluginKey() {
        return cfgMgrPluginKey;
    }

    @Override
    public void setCfgMgrPluginKey(@Nullable String cfgMgrPluginKey) {
        this.cfgMgrPluginKey = cfgMgrPluginKey;
    }

    @Infoset
    @Nullable
    @Override
    public String getCfgMgrProjectName() {
        return cfgMgrProjectName;
    }

    @Override
    public void setCfgMgrProjectName(@Nullable String cfgMgrProjectName) {
        this.cfgMgrProjectName = cfgMgrProjectName;
    }

    @Infoset
    @Nullable
    @Override
    public String getCfgMgrProcedure() {
        return cfgMgrProcedure;
    }

    @Override
    public void setCfgMgrProcedure(@Nullable String cfgMgrProcedure) {
        this.cfgMgrProcedure = cfgMgrProcedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getCfgMgrPluginDisplayName() {
        return cfgMgrPluginDisplayName;
    }

    @Override
    public void setCfgMgrPluginDisplayName(@Nullable String cfgMgrPluginDisplayName) {
        this.cfgMgrPluginDisplayName = cfgMgrPluginDisplayName;
    }

    /**
     * How many pools were provisioned from the template.
     */
    @Infoset
    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    @Override
    public void addHook(@NotNull Hook hook) {
        // Appends without checking for an equal hook or one with the same name.
        hooks.add(hook);
    }

    @Nullable
    @Override
    public Hook getHook(@NotNull String name) {
        // First hook with that name in list order; calling name.equals keeps a hook with a null
        // name from matching rather than failing.
        return hooks.stream().filter(hook -> name.equals(hook.getName())).findFirst().orElse(null);
    }

    @NotNull
    @Override
    public Set<Hook> getHooks() {
        // A copy that keeps list order and collapses equal hooks; changing it leaves the stored
        // hooks alone.
        return new LinkedHashSet<>(hooks);
    }

    /**
     * The hooks, in the list that stores them.
     */
    @Infoset(name = "hooks", views = InfosetViews.Export.class)
    @NotNull
    public List<Hook> getHookList() {
        // The stored list itself: changes to it are saved, and removed hooks are deleted.
        return hooks;
    }
}
