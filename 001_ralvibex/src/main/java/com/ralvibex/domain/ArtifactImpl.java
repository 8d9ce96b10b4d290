/*
 * Maps an artifact to its table. It is named "groupId:artifactKey" through the named-entity
 * superclass, while both parts are also kept in columns of their own. The deleted byte marks it
 * for the background deleter, and any non-null value counts as marked.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Artifact")
@Table(name = "ec_artifact")
public class ArtifactImpl extends AbstractNamedEntity implements Artifact {
    public static final EntityType TYPE = Type.artifact;

    @Column(nullable = false)
    private String groupId;
    @Column(nullable = false)
    private String artifactKey;
    @Lob
    private String description;
    @Lob
    private String artifactVersionNameTemplate;
    private Byte deleted;

    protected ArtifactImpl() {
    }

    /**
     * A new artifact, named "groupId:artifactKey".
     */
    public ArtifactImpl(@NotNull String groupId, @NotNull String artifactKey) {
        // For example, group "org.example" and key "lib" give the name "org.example:lib"; the
        // separator is the same ':' that GAV_DELIMITER_PATTERN splits on.
        super(groupId + ':' + artifactKey);
        this.groupId = groupId;
        this.artifactKey = artifactKey;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    /**
     * Exported as "groupId", matching the column, though the getter is named getGroupName.
     */
    @Infoset(name = "groupId")
    @NotNull
    @Override
    public String getGroupName() {
        return groupId;
    }

    @Infoset
    @NotNull
    @Override
    public String getArtifactKey() {
        return artifactKey;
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
    public String getArtifactVersionNameTemplate() {
        return artifactVersionNameTemplate;
    }

    @Override
    public void setArtifactVersionNameTemplate(@Nullable String artifactVersionNameTemplate) {
        this.artifactVersionNameTemplate = artifactVersionNameTemplate;
    }

    @Nullable
    @Override
    public Byte getDeleted() {
        return deleted;
    }

    @Override
    public boolean isMarkedForDelete() {
        // Any non-null value counts as marked, not only 1.
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean isTransient() {
        return !hasId();
    }
}
