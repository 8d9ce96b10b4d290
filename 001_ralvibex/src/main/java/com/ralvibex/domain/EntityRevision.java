package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

/**
 * A stored revision of an application, kept by a snapshot: the copy of the application whose
 * revision id is this revision's id holds its state.
 */
@javax.persistence.Entity(name = "EntityRevision")
@Table(name = "ec_entity_revision")
public class EntityRevision {
    @Id
    private UUID id;
    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ApplicationImpl application;

    protected EntityRevision() {
    }

    /**
     * A new revision of the application, with an id of its own.
     */
    public EntityRevision(@NotNull Application application, @NotNull String name) {
        id = UUID.randomUUID();
        this.application = (ApplicationImpl) application;
        this.name = name;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @NotNull
    public UUID getUUID() {
        return id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * The application whose revision this is.
     */
    @NotNull
    public Application getApplication() {
        return application;
    }
}
