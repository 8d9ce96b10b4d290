/*
 * Immutable pair of user name and password, checked by the DirectoryServer authenticate methods.
 */
package com.ralvibex.security;

import org.jetbrains.annotations.NotNull;

/**
 * A user name and its password.
 */
public final class PasswordAuthenticationToken implements AuthenticationToken {
    @NotNull private final String m_userName;
    @NotNull private final String m_password;

    public PasswordAuthenticationToken(@NotNull String userName, @NotNull String password) {
        m_userName = userName;
        m_password = password;
    }

    @NotNull
    public String getUserName() {
        return m_userName;
    }

    @NotNull
    public String getPassword() {
        return m_password;
    }

    /**
     * Returns only the name, so converting the token to a string never shows the password.
     */
    @Override
    public String toString() {
        return m_userName;
    }
}
