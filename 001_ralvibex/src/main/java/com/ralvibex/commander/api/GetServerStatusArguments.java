/*
 * Optional flags for GetServerStatusOperation. Each getter may return null when the caller leaves
 * the argument out.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface GetServerStatusArguments
        extends Arguments
{
    /**
     * When true, the operation waits for a state update before reading the status it returns.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(
            description = "True means wait until the server reaches a new state."
    )
    Boolean getBlock();

    /**
     * Only matters when the full status is produced; the /server/diagnostics mapping sets it to 1.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(
            description = "True to include server diagnostics."
    )
    Boolean getDiagnostics();

    @Nullable
    @OptionalBoolean
    @ApiArgument(
            description = "The response includes only the serverState element."
    )
    Boolean getServerStateOnly();

    /**
     * Read only when block is true; the operation passes it to ConvertUtil.unbox with a 120-second
     * fallback.
     */
    @Nullable
    @OptionalNumber(min = 0)
    @ApiArgument(
            description = "How many seconds before the blocking command times out."
    )
    Integer getTimeout();

}
