package com.ralvibex.domain;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An artifact, named "groupId:artifactKey" after its GAV coordinates; its versions are artifact
 * versions.
 */
public interface Artifact extends ProtectedEntity, Named, BackgroundDeletable {
    /**
     * Separates the parts of an artifact name ("groupId:artifactKey") and of an artifact version
     * name or query ("groupId:artifactKey:version").
     */
    Pattern GAV_DELIMITER_PATTERN = Pattern.compile(":");

    @NotNull
    String getGroupName();

    @NotNull
    String getArtifactKey();

    void setDescription(@Nullable String description);

    void setArtifactVersionNameTemplate(@Nullable String artifactVersionNameTemplate);

    /**
     * 1 once marked for the background deleter, else null.
     */
    @Nullable
    Byte getDeleted();

    /**
     * Whether the artifact is not stored yet.
     */
    boolean isTransient();
}
