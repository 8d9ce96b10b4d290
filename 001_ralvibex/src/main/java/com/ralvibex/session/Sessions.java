package com.ralvibex.session;

import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The sessions that no login made. A request that carries no session id runs in
 * {@link #INVALID_SESSION}, one whose id names no live session in {@link #EXPIRED_SESSION}; both
 * act for nobody, so whatever needs a privilege is refused to them with InvalidSessionId or
 * ExpiredSession.
 */
public final class Sessions {
    public static final Session INVALID_SESSION = new Fixed("invalid session", "", false);
    public static final Session EXPIRED_SESSION = new Fixed("expired session", "", false);
    /** The server acting on its own, as the administrator. */
    public static final Session ADMIN_SESSION = new Fixed("admin session", "admin", true);

    private Sessions() {
    }

    private static final class Fixed implements Session {
        @NotNull private final String m_label;
        @NotNull private final Authentication m_authentication;

        Fixed(@NotNull String label, @NotNull String userName, boolean authenticated) {
            m_label = label;
            m_authentication = new SessionAuthentication(userName, Collections.emptySet(), authenticated);
        }

        @NotNull
        @Override
        public Authentication getPrimaryAuthentication() {
            return m_authentication;
        }

        @NotNull
        @Override
        public String getSecretId() {
            return "";
        }

        @NotNull
        @Override
        public SessionType getType() {
            return SessionType.interactive;
        }

        @Override
        public String toString() {
            return m_label;
        }
    }
}
