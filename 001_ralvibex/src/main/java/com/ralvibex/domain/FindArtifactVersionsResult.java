/*
 * Pairs the artifact versions found by a search with a text describing that search, both fixed at
 * construction.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@InfosetType(unwrap = true, description = "The output of FindArtifactVersions")
public class FindArtifactVersionsResult {
    private final Collection<ArtifactVersion> m_artifactVersions;
    private final String m_searchDetails;

    /**
     * The defaults are an immutable empty list and an empty string.
     */
    public FindArtifactVersionsResult() {
        m_artifactVersions = Collections.emptyList();
        m_searchDetails = "";
    }

    /**
     * Stores the caller's collection itself, so later changes to it show through
     * getArtifactVersions.
     */
    public FindArtifactVersionsResult(@NotNull Collection<ArtifactVersion> artifactVersions, @NotNull @NonNls String searchDetails) {
        m_artifactVersions = artifactVersions;
        m_searchDetails = searchDetails;
    }

    /**
     * Only returns the field, yet declares InterruptedException, so every caller must catch or
     * rethrow it.
     */
    @Infoset
    public Collection<ArtifactVersion> getArtifactVersions() throws InterruptedException {
        return m_artifactVersions;
    }

    @Infoset
    public String getSearchDetails() {
        return m_searchDetails;
    }
}
