/*
 * Persists a hook as a row of ec_hook, tied by a many-to-one link to the resource template or the
 * environment template that holds it. The public constructor sets exactly one of those two links,
 * chosen by the container's class. All other state is plain fields, read and written through the
 * Hook interface. The getters marked @Infoset are the ones rendered, two of them under other
 * names.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Hook")
@Table(name = "ec_hook")
public class HookImpl extends AbstractPropertySheetContainer implements Hook {
    /**
     * The entity type that getEntityType reports for every hook.
     */
    public static final EntityType TYPE = Type.hook;

    @Column(nullable = false)
    private String name;
    @Lob
    private String description;
    /**
     * Stored by constant name rather than ordinal, in a column of at most 32 characters, so
     * reordering the constants leaves stored rows readable.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    private HookType hookType;
    /**
     * Boxed, so a hook can leave broadcast unset (null) as distinct from false.
     */
    private Boolean broadcast;
    private String pluginKey;
    private String projectName;
    private String procedureName;
    /**
     * The hook row holds the link, so many hooks can point at one template.
     */
    @ManyToOne
    private ResourceTemplateImpl resourceTemplate;
    @ManyToOne
    private EnvironmentTemplateImpl environmentTemplate;

    /**
     * Used by the persistence provider, which creates the instance first and fills its fields
     * afterwards.
     */
    protected HookImpl() {
    }

    /**
     * A new hook of the container, not stored yet.
     */
    public HookImpl(@NotNull HookContainer container, @NotNull String name) {
        this.name = name;
        // Any container that is not a resource template is cast to an environment template.
        // Exactly one of the two template links is set, and the other stays null.
        if (container instanceof ResourceTemplateImpl) {
            resourceTemplate = (ResourceTemplateImpl) container;
        } else {
            environmentTemplate = (EnvironmentTemplateImpl) container;
        }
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

    @Override
    public void setName(@Nullable String name) {
        this.name = name;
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
    public HookType getHookType() {
        return hookType;
    }

    @Override
    public void setHookType(@Nullable HookType hookType) {
        this.hookType = hookType;
    }

    /**
     * Returns the boxed value as stored, so callers must handle null.
     */
    @Infoset
    @Nullable
    @Override
    public Boolean isBroadcast() {
        return broadcast;
    }

    @Override
    public void setBroadcast(@Nullable Boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Rendered under the name procedurePluginKey rather than pluginKey. getProjectName is likewise
     * rendered as procedureProjectName.
     */
    @Infoset(name = "procedurePluginKey")
    @Nullable
    @Override
    public String getPluginKey() {
        return pluginKey;
    }

    @Override
    public void setPluginKey(@Nullable String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Infoset(name = "procedureProjectName")
    @Nullable
    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setProjectName(@Nullable String projectName) {
        this.projectName = projectName;
    }

    @Infoset
    @Nullable
    @Override
    public String getProcedureName() {
        return procedureName;
    }

    @Override
    public void setProcedureName(@Nullable String procedureName) {
        this.procedureName = procedureName;
    }

    /**
     * Null when the hook belongs to an environment template instead.
     */
    @Nullable
    public ResourceTemplate getResourceTemplate() {
        return resourceTemplate;
    }

    @Nullable
    public EnvironmentTemplate getEnvironmentTemplate() {
        return environmentTemplate;
    }
}
