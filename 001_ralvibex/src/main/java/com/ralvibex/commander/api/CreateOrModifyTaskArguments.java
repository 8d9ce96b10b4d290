/*
 * Declares the arguments accepted when creating or modifying a task, on top of the description,
 * rename and task-identifying arguments it extends. Every getter here is nullable, so an argument
 * that was not supplied reads as null. Each carries a validation annotation whose code attribute
 * names the error code reported when a supplied value breaks the rule. Boolean flags use the
 * wrapper type, so "not supplied" (null) stays distinct from false.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.ErrorHandling;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.TaskProcessType;
import com.ralvibex.domain.TaskType;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyTaskArguments
    extends
        DescriptionArguments,
        RenameArguments,
        TaskArguments
{
    /**
     * Overrides the inherited getter to attach task-specific documentation and map validation;
     * alternatName gives the alternate argument name "actualParameter".
     */
    @Override
    @ApiArgument(description = "Actual parameters passed to an invoked subprocedure",
            alternatName = "actualParameter")
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    /**
     * afterTask and beforeTask are independent optional names; nothing in this interface prevents
     * both from being supplied.
     */
    @ApiArgument(description = "If specified, the task will be placed after the named task.")
    @Nullable
    @OptionalName(code = "InvalidName")
    String getAfterTask();

    /**
     * The limit applies to each approver string: any entry longer than 255 characters is reported
     * as NameTooLong.
     */
    @ApiArgument(description = "A list of task approvers who receive the notification.",
            alternatName = "approver")
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getApprovers();

    @ApiArgument(description = "If specified, the task will be placed before the named task.")
    @Nullable
    @OptionalName(code = "InvalidName")
    String getBeforeTask();

    /**
     * Documented only for UPDATE mode.
     */
    @ApiArgument(
        description = "True if the task should remove all actual parameters.",
        modes = CrudMode.UPDATE)
    @Nullable
    @OptionalBoolean
    Boolean getClearActualParameters();

    /**
     * Credentials are structured RuntimeCredential values rather than plain names, and failures
     * are reported as InvalidCredential.
     */
    @ApiArgument(description = "Credentials to be used in the task.", alternatName = "credential")
    @Infoset
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    Collection<RuntimeCredential> getCredentials();

    @ApiArgument(description = "Environment name to create from template.")
    @Nullable
    @OptionalString
    String getEnvironmentName();

    @ApiArgument(description = "Environment template name.")
    @Nullable
    @OptionalString
    String getEnvironmentTemplateName();

    @ApiArgument(description = "Specifies error handling for this task.")
    @Nullable
    @ErrorHandling.Optional
    ErrorHandling getErrorHandling();

    @ApiArgument(description = "Instruction associated with the task.")
    @Nullable
    @OptionalClob
    String getInstruction();

    @ApiArgument(description = "String containing email formatting instructions for " +
                                                                    "generating notifications.")
    @Nullable
    @OptionalClob
    String getNotificationTemplate();

    @ApiArgument(description = "Name of the snapshot associated with the application.")
    @Nullable
    @OptionalName(code = "InvalidSnapshotName")
    String getSnapshotName();

    /**
     * The whole pattern is optional, so an empty string matches, as do "17:00", "9:5" and
     * "17:00:30"; max 8 fits the longest hh:mm:ss form. The pattern checks only the digit layout,
     * not hour or minute ranges.
     */
    @ApiArgument(description = "The time of day to begin invoking this task (24-hour clock, for " +
                "example, 17:00).")
    @Nullable
    @OptionalString(
            max = 8,
            pattern = "(\\d{1,2}:\\d{1,2}(:\\d{1,2})?)?",
            message = "must be in hh:mm:ss format"
    )
    String getStartTime();

    /**
     * The sub* names use the validation annotation by its fully qualified name with its default
     * error code, unlike the coded OptionalName uses elsewhere.
     */
    @ApiArgument(description = "The name of the application that owns the subprocess.")
    @Nullable
    @com.ralvibex.validation.OptionalName
    String getSubapplication();

    @ApiArgument(description = "If referencing a procedure, the name of the procedure's pluginKey.")
    @com.ralvibex.validation.OptionalName
    @NonNls
    @Nullable
    String getSubpluginKey();

    @ApiArgument(description = "If referencing a procedure, the name of the procedure.")
    @Nullable
    @com.ralvibex.validation.OptionalName
    String getSubprocedure();

    @ApiArgument(description = "The name of the process.")
    @Nullable
    @com.ralvibex.validation.OptionalName
    String getSubprocess();

    @ApiArgument(description = "If referencing a procedure, the name of the procedure's project.")
    @com.ralvibex.validation.OptionalName
    @NonNls
    @Nullable
    String getSubproject();

    @ApiArgument(description = "If referencing a workflow definition, the name of the workflow " +
                                                                                "definition.")
    @Nullable
    @OptionalName(code = "NoSuchWorkflowDefinition")
    String getSubworkflowDefinition();

    @ApiArgument(description = "The name of the starting state in the specified workflow definition.")
    @Nullable
    @OptionalName(code = "NoSuchStateDefinition")
    String getSubworkflowStartingState();

    @ApiArgument(description = "The type of the process a task can invoke.")
    @Nullable
    @TaskProcessType.Optional (code = "InvalidTaskProcessType")
    TaskProcessType getTaskProcessType();

    @ApiArgument(description = "The type of the task.")
    @Nullable
    @TaskType.Optional (code = "InvalidTaskType")
    TaskType getTaskType();

    /**
     * Keys and values are both strings, so any numeric count arrives as text; failures are
     * reported as InvalidTierResourceCount.
     */
    @ApiArgument(description = "Resource count per resource template tier", alternatName = "tierResourceCount")
    @Nullable
    @OptionalMap(code = "InvalidTierResourceCount")
    Map<String, String> getTierResourceCounts();

    /**
     * min = 0 sets a zero minimum length, so this rule accepts an empty workspace name.
     */
    @ApiArgument(description = "The name of the workspace.")
    @Nullable
    @OptionalName(min = 0)
    String getWorkspaceName();

    @ApiArgument(description = "True to enable the task.")
    @Nullable
    @OptionalBoolean
    Boolean isEnabled();

    @ApiArgument(description = "True to enable advanced mode so as to templatize snapshotName.")
    @Nullable
    @OptionalBoolean
    Boolean isAdvancedMode();

    @ApiArgument(description = "True if a task is skippable.")
    @Nullable
    @OptionalBoolean
    Boolean isSkippable();

    @ApiArgument(description = "True to keep environment on error (default is false)")
    @Nullable
    @OptionalBoolean
    Boolean isKeepOnError();
}
