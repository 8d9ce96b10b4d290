/*
 * Named, audited entity describing an artifact by key, group id and a version-name template, plus
 * a description and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Artifact extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getArtifactKey();

    @Nullable
    @NonNls
    public String getArtifactVersionNameTemplate();

    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getGroupId();

    /**
     * The only getter here not marked nullable.
     */
    public Long getPropertySheetId();
}
