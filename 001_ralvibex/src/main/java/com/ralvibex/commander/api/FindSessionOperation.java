/*
 * Resolves the session for a request without a license check. It tries the direct session id
 * first, then a login with the credentials, then the envelope session id. If nothing is found it
 * returns a placeholder session, so the outcome is always a success holding a Session.
 */
package com.ralvibex.commander.api;

import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Session;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.AuthenticationToken;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.session.Sessions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@NoLicenseRequired
public class FindSessionOperation extends ApiOperationSupport<FindSessionArguments, Session> {
    private static final Log log = LogFactory.getLog(FindSessionOperation.class);

    @Lazywired
    private DirectoryManager m_directoryManager;

    @Lazywired
    private SessionManager m_sessionManager;

    @SuppressWarnings("unused")
    public FindSessionOperation() {
        super(FindSessionArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<FindSessionArguments, Session> context) throws InterruptedException {
        super.perform(context);
        FindSessionArguments args = context.getArguments();
        String secret = args.getSessionId();
        AuthenticationToken credentials = args.getCredentials();
        
        // First try the regular session id. Fall back to credentials, then the envelope session id.
        Session session = m_sessionManager.findSession(secret);
        if ((session == null) && (credentials != null)) {
            session = m_directoryManager.login(context, credentials);
            // Only a successful login publishes its secret id. A failed login falls through to the
            // envelope id lookup.
            if (session != null) {
                // Force session to show up in result
                context.setProperty(ArgumentName.sessionId, session.getSecretId());
            }
        }
        if (session == null) {
            // secret is overwritten here, so the empty check below tests the envelope id, not the
            // sessionId argument. For example, an unknown sessionId with no envelope id yields
            // INVALID_SESSION, not EXPIRED_SESSION.
            secret = args.getEnvelopeSessionId();
            session = m_sessionManager.findSession(secret);
        }
        if (session == null) {
            session = StringUtil.isEmpty(secret) ? Sessions.INVALID_SESSION : Sessions.EXPIRED_SESSION;
        }
        // The guard skips building the trace message when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace("Returning %s", session);
        }
        context.setOutcome(new SuccessWithResult(session));
    }
}
