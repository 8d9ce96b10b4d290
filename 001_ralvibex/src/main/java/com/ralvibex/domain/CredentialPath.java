package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The path of a stored credential, "/projects/P/credentials/C".
 */
public final class CredentialPath {
    @NotNull private final String m_projectName;
    @NotNull private final String m_name;

    public CredentialPath(@NotNull String projectName, @NotNull String name) {
        m_projectName = projectName;
        m_name = name;
    }

    /**
     * The path as seen from the project: the credential's name when it is the project's, else
     * "P/C".
     */
    @NotNull
    public String relativeTo(@NotNull Project project) {
        return project.getName().equals(m_projectName) ? m_name : m_projectName + "/" + m_name;
    }

    @Override
    public String toString() {
        return "/projects/" + m_projectName + "/credentials/" + m_name;
    }
}
