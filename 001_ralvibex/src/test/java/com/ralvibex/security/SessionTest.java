/*
 * Tests logging in, logging out and the checks on a request's session, against an API fixture with
 * a 30 session timeout. The fixture registers only login, logout and getDirectoryProviders. The
 * last one is just a cheap request that needs a session. Each test logs in on its own and sends
 * LIST with or without a session.
 */
package com.ralvibex.security;

import com.ralvibex.commander.api.GetDirectoryProvidersOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.api.LogoutOperation;
import com.ralvibex.commander.client.responses.LoginResponse;
import com.ralvibex.commander.client.responses.impl.LoginResponseImpl;
import com.ralvibex.commander.transport.CommanderObjectImpl;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * Logging in and out, and how requests with and without a live session are answered.
 */
class SessionTest {
    /**
     * A request that needs a session and has no arguments, used to probe whether a session id is
     * accepted.
     */
    private static final String LIST = "<getDirectoryProviders/>";
    private static ApiFixture s_server;

    @BeforeAll
    static void start() {
        // The other test expires a session by moving lastUsed back 31 minutes, which goes past
        // this 30.
        s_server = new ApiFixture("sessions").setting("session.timeout", 30)
                .operation("login", new LoginOperation())
                .operation("logout", new LogoutOperation())
                .operation("getDirectoryProviders", new GetDirectoryProvidersOperation())
                .start();
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    @Test
    void theAdministratorOfTheFirstStartLogsInAndItsSessionCarriesLaterRequests() throws Exception {
        LoginResponse login = new LoginResponseImpl(new CommanderObjectImpl(s_server.ok(null,
                "<login><userName>admin</userName><password>" + ApiFixture.ADMIN_PASSWORD + "</password></login>")));
        assertEquals("admin", login.getUser());
        // A session id is 16 characters long.
        assertEquals(16, login.getSessionId().length());
        assertEquals("", s_server.error(login.getSessionId(), LIST));

        assertEquals("InvalidCredentials", s_server.error(null, "<login><userName>admin</userName><password>wrong</password></login>"));
        // A login without a password gets NoCredentials; a wrong password gets InvalidCredentials.
        assertEquals("NoCredentials", s_server.error(null, "<login><userName>admin</userName></login>"));
        assertEquals("InvalidCredentials", s_server.error(null, "<login><userName>nobody</userName><password>x</password></login>"));
    }

    @Test
    void requestsWithoutALiveSessionAreRefused() throws Exception {
        assertEquals("InvalidSessionId", s_server.error(null, LIST));
        // "short" gets InvalidSessionId, while an unknown 16-character id at 293 gets
        // ExpiredSession.
        assertEquals("InvalidSessionId", s_server.error("short", LIST));
        assertEquals("ExpiredSession", s_server.error("0123456789abcdef", LIST));

        String session = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        new JdbcTemplate(s_server.bean(DataSource.class))
                .update("UPDATE ec_session SET lastUsed = DATEADD(MINUTE, -31, lastUsed) WHERE secretId = ?", session);
        assertEquals("ExpiredSession", s_server.error(session, LIST));
    }

    @Test
    void logoutEndsTheSession() throws Exception {
        String session = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        String other = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // Each login makes its own session.
        assertNotEquals(session, other);
        s_server.ok(session, "<logout/>");
        assertEquals("ExpiredSession", s_server.error(session, LIST));
        // Logout ends only the session that sent it; the other one still works.
        assertEquals("", s_server.error(other, LIST));
    }
}
