/*
 * Stores a release note as a JPA entity in table ec_note. Each note belongs to exactly one
 * release, which must be set (the column is not optional). No setter changes the release. A random
 * UUID is given at construction. The release name, note text and project name are exposed through
 * @Infoset getters for rendering.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Note")
@Table(name = "ec_note")
public class NoteImpl extends AbstractEntity implements Note {
    public static final EntityType TYPE = Type.note;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ReleaseImpl release;
    @Lob
    private String note;
    private String projectName;

    protected NoteImpl() {
    }

    /**
     * The release is cast to ReleaseImpl, so any other Release implementation fails here with a
     * ClassCastException.
     */
    public NoteImpl(@NotNull Release release, @NotNull String name) {
        setId(UUID.randomUUID());
        this.release = (ReleaseImpl) release;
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

    @NotNull
    public Release getRelease() {
        return release;
    }

    @Infoset
    @NotNull
    public String getReleaseName() {
        // Reads the name from the release each time, so renaming the release shows up here at
        // once.
        return release.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(@Nullable String note) {
        this.note = note;
    }

    @Infoset
    @Nullable
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setProjectName(@Nullable String projectName) {
        this.projectName = projectName;
    }
}
