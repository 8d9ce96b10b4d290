/*
 * Checks the time limit pair of TimeLimitArguments. An empty limit is accepted with no further
 * checks. Otherwise the limit must be a non-negative number or a property reference, and a unit
 * must then be given.
 */
package com.ralvibex.commander.api;

import com.ralvibex.context.Context;
import com.ralvibex.domain.TimeLimitArguments;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeLimitHelper
{
    /**
     * Matches a whole value of the form $[...] whose inside holds no closing bracket, such as
     * $[/myProject/limit] or even $[].
     */
    private static final Pattern PAT = Pattern.compile("^\\$\\[[^\\]]*\\]$");

    private TimeLimitHelper()
    {
    }

    public static void validateTimeLimit(Context<?> context, TimeLimitArguments args)
    {
        String timeLimit = args.getTimeLimit();
        if (StringUtil.isEmpty(timeLimit)) {
            return;
        }

        try {
            double limit = Double.parseDouble(timeLimit);
            if (limit < 0) {
                throw EcException
                        .code(ErrorCodes.InvalidTimeLimit)
                        .location(context.getArgumentSource(ArgumentName.timeLimit))
                        .message("The specified time limit must be a positive number or a property reference")
                        .build();
            }
        }
        catch (NumberFormatException e) {
            // Check reference syntax
            Matcher matcher = PAT.matcher(timeLimit);
            // Reached only when the text does not parse as a number. For example, -5 fails the
            // sign check above, 10 passes it, abc fails here, and $[/p/limit] passes here.
            if (!matcher.find()) {
                throw EcException
                        .code(ErrorCodes.InvalidTimeLimit)
                        .location(context.getArgumentSource(ArgumentName.timeLimit))
                        .cause(e)
                        .message("The specified time limit must be a positive number or a property reference")
                        .build();
            }
        }
        TimeLimitUnits timeLimitUnits = args.getTimeLimitUnits();
        // Units are checked only once a limit has been accepted, so a missing unit with no limit
        // is fine.
        if (timeLimitUnits == null) {
            throw EcException.code(ErrorCodes.InvalidTimeLimitUnits)
                    .location(context.getArgumentSource(ArgumentName.timeLimitUnits))
                    .message("Time limit units must be provided when a time limit is specified")
                    .build();
        }
    }
}
