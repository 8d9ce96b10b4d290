/*
 * Lists the step arguments a request may pass, on top of the time-limit arguments it inherits,
 * with each getter annotated both for validation and for API documentation. Each getter returns
 * null when the argument is absent. Each carries an Optional validation annotation suited to its
 * kind: clob for long text, name for names, and boolean or map for the rest. Some checks pass
 * their own error code, such as InvalidSubprocedure or InvalidProjectName.
 */
package com.ralvibex.domain;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * What a step does and where it runs, as a request gives it; a null value leaves the step's own.
 */
public interface StepProperties extends TimeLimitArguments {
    @Nullable
    @OptionalClob
    @ApiArgument(description = "The command the step runs.")
    String getCommand();

    @Nullable
    @OptionalClob
    @ApiArgument(description = "The shell the command runs in.")
    String getShell();

    @Nullable
    @OptionalClob
    @ApiArgument(description = "The directory the command runs in.")
    String getWorkingDirectory();

    @Nullable
    @OptionalName(min = 0)
    @ApiArgument(description = "The name of the resource the step runs on.")
    String getResourceName();

    @Nullable
    @OptionalName(min = 0)
    @ApiArgument(description = "The name of the workspace of the step.")
    String getWorkspaceName();

    @Nullable
    @OptionalName(min = 0, code = "InvalidSubprocedure")
    @ApiArgument(description = "The procedure the step calls instead of running a command.")
    String getSubprocedure();

    @Nullable
    @OptionalName(min = 0, code = "InvalidProjectName")
    @ApiArgument(description = "The project of the subprocedure; by default the step's own.")
    String getSubproject();

    /**
     * Boxed Boolean, so null can leave the step's own setting, as distinct from an explicit false;
     * isAlwaysRun and isBroadcast work the same way.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "True to run the step in parallel with its neighbours.")
    Boolean isParallel();

    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "True to run the step even after the job has failed.")
    Boolean isAlwaysRun();

    @Nullable
    @OptionalBoolean(code = "InvalidBroadcastValue")
    @ApiArgument(description = "True to run the step on every resource of its pool.")
    Boolean isBroadcast();

    @Nullable
    @OptionalClob
    @ApiArgument(description = "The step runs only when this, expanded, is not \"0\" or \"false\".")
    String getCondition();

    /**
     * Besides its description, this argument's ApiArgument also carries the alternate name
     * actualParameter.
     */
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    @ApiArgument(description = "Parameters passed to the subprocedure.", alternatName = "actualParameter")
    Map<String, String> getActualParameters();
}
