/*
 * Authenticates a client and returns the session's secret id together with the resolved user name.
 * perform either reuses an already authenticated session or builds an authentication token and
 * hands it to the directory manager. In the second case it switches the operation context to the
 * session that comes back and stores that session's id as a context property. A statsd login count
 * is taken only after the outcome is set, so any thrown error skips it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.LoginResult;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.StatsdUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.AuthenticationToken;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.PasswordAuthenticationToken;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.ubercraft.statsd.StatsdLogger;

@Api(
  description = "Login the client with the given credentials.",
  wrap = true
)
@NoLicenseRequired()
@RestMapping(
  value = "/sessions",
  method = HttpMethod.POST,
  resource = "session"
)
public class LoginOperation extends ApiOperationSupport<LoginArguments, LoginResult> {
  private static final StatsdLogger STATSD_LOGGER = StatsdUtil.get("login");

  @Lazywired
  private DirectoryManager m_directoryManager;

  public LoginOperation() {
    super(LoginArguments.class);
  }

  @Override
  public void perform(@NotNull final OperationContext<LoginArguments, LoginResult> context)
      throws InterruptedException {
    super.perform(context);

    final LoginArguments args = context.getArguments();
    String userName = args.getUserName();
    Session session = context.getSession();

    /*
      If the current session is already authenticated,
      and no userName or password were given, then use the current session's auth.
     */
    if (session.getPrimaryAuthentication().isAuthenticated() && userName == null && args.getPassword() == null) {
      // Reuse applies only when both arguments are null. An empty user name such as "" enters the
      // other branch, where it fails with NoCredentials unless a credentials token is present.
      userName = session.getPrimaryAuthentication().getUserName();
    }
    else {
      // A token supplied as the credentials argument takes precedence, and the user name and
      // password arguments are then not checked.
      AuthenticationToken token = (AuthenticationToken) context.getArgument(ArgumentName.credentials);
      
      if (token == null) {
        if (StringUtil.isEmpty(userName)) {
          throw EcException.code(ErrorCodes.NoCredentials)
            .location(context.getArgumentSource(ArgumentName.userName))
            .message("Argument %s is missing", ArgumentName.userName)
            .build();
        }

        final String password = args.getPassword();

        if (StringUtil.isEmpty(password)) {
          throw EcException.code(ErrorCodes.NoCredentials)
            .location(context.getArgumentSource(ArgumentName.password))
            .message("Argument %s is missing", ArgumentName.password)
            .build();
        }

        assert userName != null;
        // Both values were checked non-empty above, so this token is built only from a complete
        // pair.
        token = new PasswordAuthenticationToken(userName, password);
      }

      session = m_directoryManager.login(context, token);

      // The reported user name is the one the directory resolved, not the argument, and an empty
      // resolution is rejected below.
      userName = session.getPrimaryAuthentication().getUserName();

      if (StringUtil.isEmpty(userName)) {
        throw EcException.code(ErrorCodes.InvalidUserName)
          .location(context.getArgumentSource(ArgumentName.userName))
          .message("The user name resolved to an empty string when authenticated against the directory provider(s)")
          .build();
      }

      final String sessionId = session.getSecretId(); // id of the newly authenticated session
      context.setSession(session); // switch to the new session
      context.setProperty(ArgumentName.sessionId, sessionId);
    }

    context.setOutcome(new SuccessWithResult(new LoginResult(session.getSecretId(), userName)));

    if (StatsdUtil.isStatsdEnabled()) {
      STATSD_LOGGER.infoCount();
    }
  }

  @Override
  @NotNull
  public String getLabel(@NotNull final OperationContext<LoginArguments, LoginResult> context) {
    // The label is the requested user name, or an empty string when none was given, so the
    // session-reuse path gets an empty label.
    return StringUtil.nullToEmpty(context.getArguments().getUserName());
  }

  @NotNull
  public Integer getPriority() {
    return OperationPriority.high.getNumericValue();
  }
}
