/*
 * Persists a workspace as a row with a unique name, up to three agent paths, a local flag, an
 * optional zone and, through its base class, a property sheet. The setters that take a nullable
 * Boolean turn null into false, and renderings show the zone by its name.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Workspace")
@Table(name = "ec_workspace")
public class WorkspaceImpl extends AbstractImpersonatable implements Workspace {
    public static final EntityType TYPE = Type.workspace;

    /**
     * Unique across all workspaces, not only within one zone.
     */
    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private boolean disabled;
    /**
     * Each of the three path columns holds at most 4000 characters.
     */
    @Column(length = 4000)
    private String agentDrivePath;
    @Column(length = 4000)
    private String agentUncPath;
    @Column(length = 4000)
    private String agentUnixPath;
    /**
     * Stored in the column local_only; getters and setters use the name local.
     */
    @Column(name = "local_only")
    private boolean local;
    @ManyToOne(targetEntity = ZoneImpl.class)
    private Zone zone;

    protected WorkspaceImpl() {
    }

    public WorkspaceImpl(@NotNull String name) {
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

    @Override
    public void setName(@NotNull String name) {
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

    /**
     * Rendered under the name workspaceDisabled.
     */
    @Infoset(name = "workspaceDisabled")
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // Boolean.TRUE.equals makes null and FALSE both give false, so setDisabled(null) clears
        // the flag.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Infoset
    @Nullable
    @Override
    public String getAgentDrivePath() {
        return agentDrivePath;
    }

    @Override
    public void setAgentDrivePath(@Nullable String path) {
        agentDrivePath = path;
    }

    @Infoset
    @Nullable
    @Override
    public String getAgentUncPath() {
        return agentUncPath;
    }

    @Override
    public void setAgentUncPath(@Nullable String path) {
        agentUncPath = path;
    }

    @Infoset
    @Nullable
    @Override
    public String getAgentUnixPath() {
        return agentUnixPath;
    }

    @Override
    public void setAgentUnixPath(@Nullable String path) {
        agentUnixPath = path;
    }

    @Infoset
    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public void setLocal(@Nullable Boolean local) {
        // Same folding as setDisabled: only TRUE sets the flag.
        this.local = Boolean.TRUE.equals(local);
    }

    @Nullable
    @Override
    public Zone getZone() {
        return zone;
    }

    @Override
    public void setZone(@Nullable Zone zone) {
        this.zone = zone;
    }

    @Infoset
    @Nullable
    public String getZoneName() {
        // Gives the zone's name for rendering, or null when the workspace has no zone.
        return zone == null ? null : zone.getName();
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        // Looks in the workspace's own sheet only. It gives null when there is no sheet, and
        // otherwise whatever the sheet's lookup returns.
        return getPropertySheet() == null ? null : getPropertySheet().getProperty(name);
    }
}
