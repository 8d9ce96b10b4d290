/*
 * Changes the level of a named logger at runtime. The level argument is upper-cased and parsed as
 * a `LogLevel`, then applied to the logger found by name, and the previous level is returned in
 * lower case.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SetLogLevelResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Change log level of a logger.",
    hidden = Hidden.internal,
    mode = CrudMode.UPDATE
)
@Permission(
    privilege = Privilege.modify,
    type = SystemObject.class,
    systemType = "log"
)
@RestMapping(
    method = HttpMethod.PUT,
    resource = "server",
    value = "/log/{logger}"
)
public class SetLogLevelOperation
extends ApiOperationSupport<LogArguments, SetLogLevelResult> {

    public SetLogLevelOperation() {
        super(LogArguments.class);
    }

    @Override
    @Transactional(
        propagation = Propagation.SUPPORTS
    )
    public void perform(@NotNull OperationContext<LogArguments, SetLogLevelResult> context)
    throws InterruptedException {
        super.perform(context);
        final LogArguments args = context.getArguments();
        final String levelStr = args.getLevel();
        final Log logger = LogFactory.getLog(args.getLogger());
        assert levelStr != null;
        // The level argument is case-insensitive: "debug" becomes `DEBUG` before the enum lookup,
        // and a name with no matching constant makes `valueOf` throw `IllegalArgumentException`.
        final LogLevel level = LogLevel.valueOf(levelStr.toUpperCase());
        final LogLevel oldLevel = logger.setLevel(level);
        // The old level comes from `setLevel`'s return value, so a change from `INFO` to `DEBUG`
        // reports "info".
        context.setOutcome(new SuccessWithResult<>(new SetLogLevelResult(oldLevel.name().toLowerCase())));
    }
}
