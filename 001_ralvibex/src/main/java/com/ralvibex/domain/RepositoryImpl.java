/*
 * Persists a repository in ec_repository: its URL, zone, description, disabled flag and position
 * in the ordering of repositories. The name goes to the base class through the constructor.
 * Position starts at 0 and changes only through setPosition, so keeping the positions of all
 * repositories in order is up to the caller.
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

@javax.persistence.Entity(name = "Repository")
@Table(name = "ec_repository")
public class RepositoryImpl extends AbstractNamedEntity implements Repository {
    public static final EntityType TYPE = Type.repository;

    /**
     * The column holds up to 4000 characters of URL.
     */
    @Column(length = 4000)
    private String url;
    @ManyToOne(targetEntity = ZoneImpl.class)
    private Zone zone;
    @Lob
    private String description;
    private boolean disabled;
    /**
     * The repository's place in the order of the repositories, from 0.
     */
    private int position;

    protected RepositoryImpl() {
    }

    public RepositoryImpl(@NotNull String name, @Nullable String url, @Nullable Zone zone) {
        // The base class takes the name; url and zone may be null, leaving the repository without
        // a zone.
        super(name);
        this.url = url;
        this.zone = zone;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset
    @Nullable
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(@Nullable String url) {
        this.url = url;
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
        // Null when no zone is set.
        return zone == null ? null : zone.getName();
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

    @Infoset(name = "repositoryDisabled")
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // Null and false both clear the flag; only Boolean.TRUE sets it.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Infoset(name = "repositoryIndex")
    public int getPosition() {
        // Reported under the name repositoryIndex.
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
