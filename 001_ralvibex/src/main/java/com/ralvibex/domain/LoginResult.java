/*
 * Records the session id and user name from a login; the user name is published under the infoset
 * name user instead of its getter name.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(unwrap = true)
public class LoginResult {
    private final String m_sessionId;
    private final String m_userName;

    /**
     * The no-arg form sets both values to empty strings.
     */
    public LoginResult() {
        m_sessionId = "";
        m_userName = "";
    }

    public LoginResult(String sessionId, String userName) {
        m_sessionId = sessionId;
        m_userName = userName;
    }

    @Infoset
    public String getSessionId() {
        return m_sessionId;
    }

    @Infoset(name = "user")
    public String getUserName() {
        return m_userName;
    }
}
