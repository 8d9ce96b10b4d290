/*
 * Declares the optional arguments of the statistics dump: whether to reset the counters
 * afterwards, lap times versus global times, an output file, and the text or xml format.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface DumpStatisticsArguments extends Arguments
{
    @OptionalBoolean
    @Nullable
    @ApiArgument(description = "True to clear the statistics after logging them.")
    Boolean getClearStatistics();

    @OptionalBoolean
    @Nullable
    @ApiArgument(description = "True to dump lap times, otherwise global times are dumped.")
    Boolean getDumpLapTimes();

    @OptionalString
    @Nullable
    @ApiArgument(
            description
                = "If non-null, output will be redirected to this file. If the path is relative, it's written relative to the working directory of the server."
    )
    String getFileName();

    /**
     * Only the exact string 'xml' selects XML output; an empty value or any other value yields
     * text.
     */
    @OptionalString
    @Nullable
    @ApiArgument(description = "Valid choices are 'text' and 'xml'. Defaults to 'text'.")
    String getFormat();
}
