/*
 * Writes a caller-supplied message into the server's log, under modify privilege on the log system
 * object. perform reads the level, logger name and message from the arguments and falls back to a
 * default for each one that is absent. It then emits a single log entry and reports success with
 * no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;
import com.google.common.base.Strings;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
  description = "Enter a message in the server's log.",
  hidden = Hidden.internal
)
@NoLicenseRequired()
@RestMapping(
  value = "/log/{logger}",
  method = HttpMethod.POST,
  resource = "server"
)
@Permission(
  privilege = Privilege.modify,
  type = SystemObject.class,
  systemType = "log"
)
public class LogMessageOperation extends ApiOperationSupport<LogMessageArguments, Void> {
  private static final Log log = LogFactory.getLog(LogMessageOperation.class);

  public LogMessageOperation () {
    super(LogMessageArguments.class);
  }

  @Override
  @Transactional(
    propagation = Propagation.SUPPORTS,
    readOnly = true)
  public void perform(@NotNull final OperationContext<LogMessageArguments, Void> context)
      throws InterruptedException {
    super.perform(context);
    final LogMessageArguments args = context.getArguments();
    final String levelName = args.getLevel();
    final String loggerName = args.getLogger();
    // A missing message becomes an empty string, so an entry is still written.
    final String message = Strings.nullToEmpty(args.getMessage());
    // DEBUG is kept whenever the level argument is null or empty. Otherwise the name is
    // upper-cased first, so "warn" selects WARN.
    LogLevel level = LogLevel.DEBUG;

    if (!StringUtil.isEmpty(levelName)) {
      assert levelName != null;
      level = LogLevel.valueOf(levelName.toUpperCase());
    }

    // Without a logger name, the entry goes to this class's own log.
    final Log logger = StringUtil.isEmpty(loggerName) ? log : LogFactory.getLog(loggerName);

    logger.log(level, message);

    context.setOutcome(new SuccessWithoutResult());
  }
}
