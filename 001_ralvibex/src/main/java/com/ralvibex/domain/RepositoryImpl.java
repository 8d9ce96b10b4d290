package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Repository")
@Table(name = "ec_repository")
public class RepositoryImpl extends AbstractNamedEntity implements Repository {
    public static final EntityType TYPE = Type.repository;

    @Column(length = 4000)
    private String url;
    @ManyToOne(targetEntity = ZoneImpl.class)
    private Zone zone;

    protected RepositoryImpl() {
    }

    public RepositoryImpl(@NotNull String name, @Nullable String url, @Nullable Zone zone) {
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

    @Nullable
    @Override
    public Zone getZone() {
        return zone;
    }
}
