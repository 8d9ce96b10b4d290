/*
 * Forwards one statistic value to statsd, choosing the kind of emission from the statistic type
 * argument. When statsd is disabled, perform only reports success. Otherwise it looks up a statsd
 * logger by the statistic name and emits the value once.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.StatsdUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.ubercraft.statsd.StatsdLogger;

@Api(description = "Emit a statistics value to statsd.")
@NoLicenseRequired()
@RestMapping(
  value = "/statistics/{type}/{name}",
  method = HttpMethod.PUT,
  resource = "server"
)
@Permission(
  privilege = Privilege.modify,
  type = SystemObject.class,
  systemType = "log"
)
public class LogStatisticOperation extends ApiOperationSupport<LogStatisticsArguments, Void> {
  public LogStatisticOperation() {
    super(LogStatisticsArguments.class);
  }

  @Override
  @Transactional(
    propagation = Propagation.SUPPORTS, readOnly = true)
  public void perform(@NotNull final OperationContext<LogStatisticsArguments, Void> context)
      throws InterruptedException {
    super.perform(context);

    // Returning early here means a disabled statsd still reports success, so the caller cannot
    // tell whether a value was sent.
    if (!StatsdUtil.isStatsdEnabled()) {
      context.setOutcome(new SuccessWithoutResult());
      return;
    }

    final LogStatisticsArguments args = context.getArguments();
    final String name = args.getName();
    final StatsdLogger logger = StatsdUtil.get(name);

    switch (args.getType()) {
      case counter:
        logger.infoCount(args.getValue().longValue());
        break;
      case gauge:
        // Gauges take an int, so the Long is narrowed with intValue. Counters keep the full long,
        // and timers receive the Long itself.
        logger.infoGauge(args.getValue().intValue());
        break;
      case timer:
        logger.infoTime(args.getValue());
        // There is no default branch, so a type other than these three emits nothing but still
        // reaches the success outcome.
        break;
    }

    context.setOutcome(new SuccessWithoutResult());
  }
}
