/*
 * Ends the caller's session. perform deletes the current session through the session manager, sets
 * the session id property to an empty string, and reports success with no result. When statsd is
 * enabled, it then counts the logout.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Session;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.StatsdUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;
import org.ubercraft.statsd.StatsdLogger;

@Api(
  description = "Logout the client session."
)
@NoLicenseRequired()
@RestMapping(
  value = "/sessions",
  method = HttpMethod.DELETE,
  resource = "session"
)
public class LogoutOperation extends ApiOperationSupport<Arguments, Void> {
  private static final StatsdLogger STATSD_LOGGER = StatsdUtil.get("logouts");

  @Lazywired
  private SessionManager m_sessionManager;

  public LogoutOperation() {
    super(Arguments.class);
  }

  @Override
  public void perform(@NotNull final OperationContext<Arguments, Void> context) throws InterruptedException {
    super.perform(context);
    m_sessionManager.deleteSession(context.getSession());
    context.setProperty(ArgumentName.sessionId, "");
    context.setOutcome(new SuccessWithoutResult());

    // The count is taken only after deletion and the outcome succeed, so a failing deletion skips
    // it.
    if (StatsdUtil.isStatsdEnabled()) {
      STATSD_LOGGER.infoCount();
    }
  }

  @Override
  @NotNull
  public String getLabel(@NotNull final OperationContext<Arguments, Void> context) {
    // The label is the current session's string form and does not depend on any argument.
    final Session session = context.getSession();

    return session.toString();
  }
}
