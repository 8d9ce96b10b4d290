/*
 * Persists an installed plugin version as a JPA entity in ec_plugin, where the database lets each
 * key and version pair appear only once. The name is derived as key-version by makePluginName, at
 * construction and again whenever the key changes, so name and key stay in step; the version has
 * no setter. Promotion is a plain flag set by updatePromoted.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Plugin")
@Table(name = "ec_plugin", uniqueConstraints = @UniqueConstraint(columnNames = {"pluginKey", "pluginVersion"}))
public class PluginImpl extends AbstractNamedEntity implements Plugin {
    public static final EntityType TYPE = Type.plugin;

    // Key and version are both required columns and together form the unique pair.
    @Column(nullable = false)
    private String pluginKey;
    @Column(nullable = false)
    private String pluginVersion;
    private boolean promoted;
    // Every plugin must reference a project.
    @OneToOne(optional = false)
    private ProjectImpl project;
    private String author;
    private String label;
    @Lob
    private String description;

    protected PluginImpl() {
    }

    public PluginImpl(@NotNull Project project, @NotNull String pluginKey, @NotNull String pluginVersion) {
        // The name is built before the fields are set. For example, key "myKey" with version
        // "1.2.0" gives the name "myKey-1.2.0".
        super(makePluginName(pluginKey, pluginVersion));
        this.project = (ProjectImpl) project;
        this.pluginKey = pluginKey;
        this.pluginVersion = pluginVersion;
    }

    /**
     * The name of a plugin: its key and version, as "key-version".
     */
    @NotNull
    public static String makePluginName(@NotNull String pluginKey, @NotNull String pluginVersion) {
        // Joins the two parts with a single hyphen and no escaping.
        return pluginKey + "-" + pluginVersion;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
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
    @NotNull
    @Override
    public String getPluginKey() {
        return pluginKey;
    }

    /**
     * Gives the plugin another key, and so another name.
     */
    public void setPluginKey(@NotNull String pluginKey) {
        this.pluginKey = pluginKey;
        // Rebuilds the name from the new key and the unchanged version. For example, moving
        // "a-2.0" to key "b" renames it "b-2.0".
        setName(makePluginName(pluginKey, pluginVersion));
    }

    @Infoset
    @NotNull
    @Override
    public String getPluginVersion() {
        return pluginVersion;
    }

    @Infoset
    @Override
    public boolean isPromoted() {
        return promoted;
    }

    @Override
    public void updatePromoted(boolean promoted) {
        // Sets only this row's flag; nothing here changes other versions of the same key.
        this.promoted = promoted;
    }

    @Infoset
    @Nullable
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(@Nullable String author) {
        this.author = author;
    }

    @Infoset
    @Nullable
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(@Nullable String label) {
        this.label = label;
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
}
