/*
 * A value pairing a component's name with the name and version of the artifact it deploys, exposed
 * through @Infoset getters. Only the component's name is captured when the object is built. The
 * equals and hashCode methods cover all three fields, so instances with the same content match in
 * sets and maps.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The artifact a component deploys: its name and version.
 */
public class ComponentArtifactDetails {
    @NotNull private final String m_componentName;
    @Nullable private final String m_artifactName;
    @Nullable private final String m_artifactVersion;

    public ComponentArtifactDetails(@NotNull Component component, @Nullable String artifactName,
                                    @Nullable String artifactVersion) {
        // Copies the name at construction, so renaming the component later does not change this
        // object.
        m_componentName = component.getName();
        m_artifactName = artifactName;
        m_artifactVersion = artifactVersion;
    }

    @Infoset
    @NotNull
    public String getComponentName() {
        return m_componentName;
    }

    @Infoset
    @Nullable
    public String getArtifactName() {
        return m_artifactName;
    }

    @Infoset
    @Nullable
    public String getArtifactVersion() {
        return m_artifactVersion;
    }

    @Override
    public boolean equals(Object other) {
        // The component name is never null, so plain equals is enough for it; the two nullable
        // artifact fields use Objects.equals. For example, ("web", null, null) equals another
        // ("web", null, null), but not ("web", "app", null).
        return other instanceof ComponentArtifactDetails && m_componentName.equals(((ComponentArtifactDetails) other).m_componentName)
                && Objects.equals(m_artifactName, ((ComponentArtifactDetails) other).m_artifactName)
                && Objects.equals(m_artifactVersion, ((ComponentArtifactDetails) other).m_artifactVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(m_componentName, m_artifactName, m_artifactVersion);
    }
}
