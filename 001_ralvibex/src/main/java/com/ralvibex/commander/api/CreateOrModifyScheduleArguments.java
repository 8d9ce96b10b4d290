/*
 * Gathers a schedule's settings on top of the description, rename and schedule-naming arguments:
 * what it runs, where it runs, its active dates, daily times and repetition, and its parameters.
 * Every getter is @Nullable, all name getters carry @Expand with @OptionalName(min = 0), and the
 * dates, times and interval arrive as strings, not parsed types.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.IntervalUnits;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.MisfirePolicy;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for creating or modifying a schedule. A null getter means the argument was not given,
 * and the stored value is kept.
 */
public interface CreateOrModifyScheduleArguments extends DescriptionArguments, RenameArguments, ScheduleArguments {

    /**
     * Keys are parameter names and values are their string values; an empty map is a given value,
     * while a null map means not given.
     */
    @ApiArgument(description = "Parameters passed to what the schedule runs.", alternatName = "actualParameter")
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    /**
     * A process run is named by application and process, with environment, snapshot and tier map
     * alongside them; a procedure run needs getProcedureName, and a workflow run needs
     * getWorkflowName with getStartingStateName.
     */
    @ApiArgument(description = "The name of the application that owns the process.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getApplicationName();

    @ApiArgument(description = "The date from which the schedule is active, as yyyy-MM-dd.")
    @Nullable
    @OptionalString
    String getBeginDate();

    /**
     * Marked for CrudMode.UPDATE only, because on create there are no stored parameters to remove.
     */
    @ApiArgument(description = "True if the schedule should remove all actual parameters.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalBoolean
    Boolean getClearActualParameters();

    @ApiArgument(description = "The name of a credential to attach to this schedule.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getCredentialName();

    @ApiArgument(description = "The date after which the schedule is inactive, as yyyy-MM-dd.")
    @Nullable
    @OptionalString
    String getEndDate();

    @ApiArgument(description = "The environment the process runs on.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getEnvironmentName();

    @ApiArgument(description = "The environment template of the environment the process runs on.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getEnvironmentTemplateName();

    @ApiArgument(description = "The environment template tier map the process runs with.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getEnvironmentTemplateTierMapName();

    /**
     * Read together with getIntervalUnits: an interval of "15" with units minutes spaces runs 15
     * minutes apart; because the value is a String, the type does not catch a non-numeric value.
     */
    @ApiArgument(description = "The time between the schedule's runs, in its interval units.")
    @Nullable
    @OptionalString
    String getInterval();

    /**
     * Because it is enum-typed, only its constants can be given; unlike the string arguments, it
     * carries no Optional annotation.
     */
    @ApiArgument(description = "The units of the interval: hours, minutes, seconds or continuous.")
    @Nullable
    IntervalUnits getIntervalUnits();

    @ApiArgument(description = "What the schedule does about the runs it missed: ignore or runOnce.")
    @Nullable
    MisfirePolicy getMisfirePolicy();

    @ApiArgument(description = "The days of the month the schedule runs on, such as \"1 15\".")
    @Nullable
    @OptionalString
    String getMonthDays();

    /**
     * Validated by the enum's own nested Optional annotation rather than by the shared annotations
     * in the validation package.
     */
    @ApiArgument(description = "The priority of the jobs the schedule launches.")
    @Nullable
    @JobPriority.Optional
    JobPriority getPriority();

    @ApiArgument(description = "The procedure the schedule runs.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getProcedureName();

    @ApiArgument(description = "The application process the schedule runs.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getProcessName();

    /**
     * The boxed Boolean allows three inputs: null keeps the stored setting, true disables the
     * schedule, and false enables it.
     */
    @ApiArgument(description = "True to keep the schedule from running.")
    @Nullable
    @OptionalBoolean
    Boolean isScheduleDisabled();

    @ApiArgument(description = "The snapshot the process runs.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getSnapshotName();

    @ApiArgument(description = "The state the workflow starts in.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getStartingStateName();

    /**
     * Both this value and getStopTime are read in the zone that getTimeZone names, per its
     * description.
     */
    @ApiArgument(description = "The time of day the schedule starts, as HH:mm or HH:mm:ss.")
    @Nullable
    @OptionalString
    String getStartTime();

    @ApiArgument(description = "The time of day the schedule stops, as HH:mm or HH:mm:ss.")
    @Nullable
    @OptionalString
    String getStopTime();

    @ApiArgument(description = "The tier map the process runs with.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getTierMapName();

    /**
     * Keys are resource template tier names and values are their counts as strings; for example, a
     * tier mapped to "3" asks for three resources.
     */
    @ApiArgument(description = "Resource count per resource template tier", alternatName = "tierResourceCount")
    @Nullable
    @OptionalMap(code = "InvalidTierResourceCount")
    Map<String, String> getTierResourceCounts();

    @ApiArgument(description = "The time zone of the schedule's times, such as \"Europe/Paris\".")
    @Nullable
    @OptionalString
    String getTimeZone();

    @ApiArgument(description = "The days of the week the schedule runs on, such as \"Monday Friday\".")
    @Nullable
    @OptionalString
    String getWeekDays();

    @ApiArgument(description = "The workflow the schedule starts.")
    @Nullable
    @Expand
    @OptionalName(min = 0)
    String getWorkflowName();
}
