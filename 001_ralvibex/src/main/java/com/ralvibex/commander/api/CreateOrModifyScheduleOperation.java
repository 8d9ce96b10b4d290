/*
 * Creates a schedule when none is found for the request, or updates the one found, writing only
 * the arguments that were supplied. validateArguments rejects malformed times, dates, day lists
 * and intervals, and argument combinations that cannot go together. perform picks the schedule's
 * target on creation, merges the supplied values, checks the merged state, flushes, and stores the
 * schedule both as the outcome and as a context property. post takes that property and
 * reconfigures Quartz from the schedule's UUID, while rollback discards the property so no Quartz
 * update follows a failed attempt.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierFactory;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.IntervalUnits;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.MisfirePolicy;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Schedule;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.FormatUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Weekday;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
  Creates or modifies a schedule.

  Note that if credentialName is supplied and the procedure to be run by the schedule already has a credential
  attached, the operation fails.
 */
@Apis({
        @Api(mode = CrudMode.CREATE,
                description = "Create a new schedule."
        ),
        @Api(mode = CrudMode.UPDATE,
                description = "Modify a schedule."
        ),
})
@DslMapping(
        method = "schedule",
        positionalArguments = {"scheduleName"}
)
@RestMappings({
        // POST on the project's schedule collection serves creation, and PUT on a named schedule
        // serves modification, matching the two CrudMode entries above.
        @RestMapping(value = "/projects/{projectName}/schedules", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/schedules/{scheduleName}", method = HttpMethod.PUT),
})
@Permissions({
        // Creating a schedule needs modify rights on the owning project, since no schedule exists
        // yet to check, while updating one needs modify rights on the schedule itself.
        @Permission(
                privilege = Privilege.modify,
                type = Project.class,
                modes = {CrudMode.CREATE}
        ),
        @Permission(
                privilege = Privilege.modify,
                type = Schedule.class,
                modes = {CrudMode.UPDATE}
        ),
})
@LockRequirement(name = "quartz", type = LockType.write)
public class CreateOrModifyScheduleOperation
        extends AbstractScheduleOperation<CreateOrModifyScheduleArguments, Schedule> {

    // Lazily injected collaborator that perform calls to apply the actual-parameter map, and
    // optionally clear the existing one, on the schedule.
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    // Lazily injected collaborator that perform calls to apply per-tier resource counts to the
    // schedule.
    @Lazywired
    private EnvironmentTemplateTierFactory m_environmentTemplateTierFactory;

    // Used at the end of perform to flush pending changes and initialize the schedule's project
    // before the result is published.
    @Lazywired
    private Dao m_dao;

    // Used only by post, after perform has stored the schedule, to push the schedule's timing into
    // Quartz; setQuartzService can replace it.
    @Lazywired
    private QuartzService m_quartzService;

    // Hands the argument class to the base class so the framework can bind incoming arguments to
    // CreateOrModifyScheduleArguments.
    public CreateOrModifyScheduleOperation() {
        super(CreateOrModifyScheduleArguments.class);
    }

    // Merges the arguments into a new or existing schedule, in two passes. A null argument means
    // "leave unchanged", and an empty string usually overwrites the stored value with empty.
    // Checks that depend on stored state, such as the credential conflict, the weekDays/monthDays
    // conflict and the date range, run here rather than in validateArguments.
    @Override
    public void perform(@NotNull final OperationContext<CreateOrModifyScheduleArguments, Schedule> context)
            throws InterruptedException {
        // The base class runs its own handling before this method loads or creates anything.
        super.perform(context);

        // A null result is the only signal that the request creates a new schedule; newSchedule
        // records this for the priority default below.
        Schedule schedule = m_entityLocator.load(context);

        CreateOrModifyScheduleArguments args = context.getArguments();

        boolean newSchedule = false;
        if (schedule == null) {
            newSchedule = true;
            final Project project = m_entityLocator.loadRequired(context, Type.project);

            // The target is chosen by precedence: a non-empty procedureName wins, then a non-empty
            // processName, and otherwise the schedule is created on the workflow name, even if
            // that name is null or empty. validateArguments rejects requests naming more than one
            // target.
            if (StringUtil.isNotEmpty(args.getProcedureName())) {
                schedule = m_scheduleFactory.createOnProcedure(
                        project,
                        args.getScheduleName(),
                        args.getProcedureName());
            } else if (StringUtil.isNotEmpty(args.getProcessName())) {
                schedule = m_scheduleFactory.createOnProcess(
                        project,
                        args.getScheduleName(),
                        args.getProcessName(),
                        args.getApplicationName(),
                        args.getSnapshotName(),
                        args.getTierMapName(),
                        args.getEnvironmentName(),
                        args.getEnvironmentTemplateName(),
                        args.getEnvironmentTemplateTierMapName());
            } else {
                schedule = m_scheduleFactory.createOnWorkflow(
                        project,
                        args.getScheduleName(),
                        args.getWorkflowName());
            }
        }

        // Renaming happens before any other field is set, so every later setter acts on the
        // renamed schedule; null or empty newName keeps the current name.
        final String newName = args.getNewName();
        if (!StringUtil.isEmpty(newName)) {
            m_scheduleFactory.rename(context, schedule, newName);
        }

        final String credentialName = args.getCredentialName();
        final String beginDate = args.getBeginDate();
        final String description = args.getDescription();
        final Boolean disabled = args.isScheduleDisabled();
        final String endDate = args.getEndDate();
        final String environmentName = args.getEnvironmentName();
        final String environmentTemplateName = args.getEnvironmentTemplateName();
        final String interval = args.getInterval();
        final IntervalUnits intervalUnits = args.getIntervalUnits();
        final MisfirePolicy misfirePolicy = args.getMisfirePolicy();
        final String monthDays = args.getMonthDays();
        JobPriority priority = args.getPriority();
        final String procedureName = args.getProcedureName();
        final String processName = args.getProcessName();
        final String projectName = args.getProjectName();
        final String snapshotName = args.getSnapshotName();
        final String startingStateName = args.getStartingStateName();
        final String startTime = args.getStartTime();
        final String stopTime = args.getStopTime();
        final String templateTierMapName = args.getEnvironmentTemplateTierMapName();
        final String tierMapName = args.getTierMapName();
        final String timeZone = args.getTimeZone();
        final String weekDays = args.getWeekDays();
        final String workflowName = args.getWorkflowName();

        // Only a new schedule gets the normal priority by default. On update a missing priority
        // leaves the stored one as it is.
        if (priority == null && newSchedule) {
            priority = JobPriority.normal;
        }

        if (priority != null) {
            schedule.setJobPriority(priority);
        }

        if (description != null) {
            schedule.setDescription(description);
        }

        if (environmentName != null) {
            schedule.setEnvironmentName(environmentName);
        }

        if (environmentTemplateName != null) {
            schedule.setEnvironmentTemplateName(environmentTemplateName);
        }

        if (procedureName != null) {
            schedule.setProcedureName(procedureName);
        }

        if (processName != null) {
            schedule.setProcessName(processName);
        }

        if (snapshotName != null) {
            schedule.setSnapshotName(snapshotName);
        }

        // A schedule holds either a tier map or an environment-template tier map, never both, so
        // setting one clears the other. If both arrive, the template tier map is applied second
        // and wins, though validateArguments refuses two non-empty values.
        if (tierMapName != null) {
            if (schedule.getEnvironmentTemplateTierMapName() != null) {
                schedule.setEnvironmentTemplateTierMapName(null);
            }

            schedule.setTierMapName(tierMapName);
        }

        if (templateTierMapName != null) {
            if (schedule.getTierMapName() != null) {
                schedule.setTierMapName(null);
            }

            schedule.setEnvironmentTemplateTierMapName(templateTierMapName);
        }

        if (workflowName != null) {
            schedule.setWorkflowName(workflowName);
        }

        if (startingStateName != null) {
            schedule.setStartingStateName(startingStateName);
        }

        if (credentialName != null) {
            final String procName = schedule.getProcedureName();

            if (!credentialName.isEmpty() && procName != null) {
                final Procedure procedure = m_entityLocator.loadOptional(context,
                        Type.procedure.specifier(
                                Type.project.specifier(projectName),
                                ArgumentName.procedureName,
                                procName
                        ));

                // A schedule may not add its own credential when the procedure it runs already
                // carries an impersonation credential; a missing procedure is not treated as a
                // conflict here.
                if (procedure != null && procedure.getImpersonationCredential() != null) {
                    throw EcException
                            .code(ErrorCodes.CredentialAlreadyAttached)
                            .location(context.getArgumentSource(ArgumentName.credentialName))
                            .message("A credential has already been attached to the procedure (%s) to be run by " +
                                    "this schedule", procName)
                            .build();
                }
            }
            // This helper is inherited from the base class and is reached for any non-null
            // credentialName, empty or not, once the conflict check passes.
            handleImpersonationCredential(context, credentialName, schedule);
        }

        if (disabled != null) {
            schedule.setDisabled(disabled);
        }

        if (interval != null) {
            schedule.setInterval(interval);
        }

        if (intervalUnits != null) {
            schedule.setIntervalUnits(intervalUnits);
        }

        if (startTime != null) {
            schedule.setStartTime(startTime);
        }

        if (stopTime != null) {
            schedule.setStopTime(stopTime);
        }

        if (beginDate != null) {
            schedule.setBeginDate(beginDate);
        }

        if (endDate != null) {
            schedule.setEndDate(endDate);
        }

        if (misfirePolicy != null) {
            schedule.setMisfirePolicy(misfirePolicy);
        }

        // The conflict check looks at both the request and the stored schedule. For example,
        // weekDays "mon" with monthDays "5" fails, but weekDays "mon" with monthDays "" passes,
        // and the monthDays block below then writes "" over the stored month days. An empty
        // weekDays skips the check and simply clears the stored week days.
        if (weekDays != null) {
            if (!weekDays.isEmpty()
                    && !StringUtil.isZeroLength(monthDays)
                    // An empty monthDays argument clears the existing value, so it doesn't conflict
                    && (!StringUtil.isEmpty(schedule.getMonthDays()) || !StringUtil.isEmpty(monthDays))) {
                throw EcException
                        .code(ErrorCodes.CantSpecifyWeekDaysAndMonthDays)
                        .location(context.getArgumentSource(ArgumentName.monthDays))
                        .message("weekDays and monthDays can't both be provided")
                        .build();
            }

            schedule.setWeekDays(weekDays);
        }

        // This mirrors the weekDays check above with the roles swapped, and reports the error
        // against the weekDays argument, the field that holds the conflicting value.
        if (monthDays != null) {
            if (!monthDays.isEmpty()
                    && !StringUtil.isZeroLength(weekDays)
                    && (!StringUtil.isEmpty(schedule.getWeekDays()) || !StringUtil.isEmpty(weekDays))) {
                throw EcException
                        .code(ErrorCodes.CantSpecifyWeekDaysAndMonthDays)
                        .location(context.getArgumentSource(ArgumentName.weekDays))
                        .message("weekDays and monthDays can't both be provided")
                        .build();
            }

            schedule.setMonthDays(monthDays);
        }

        // A non-empty zone name is stored as the ID that TimeZone.getTimeZone returns, and for an
        // unrecognized ID that method returns GMT. An empty string resets the zone to the JVM
        // default only in UPDATE mode; on create an empty value leaves whatever the factory set.
        if (timeZone != null && !StringUtil.isEmpty(timeZone)) {
            schedule.setTimeZone(TimeZone.getTimeZone(timeZone).getID());
        } else if (getMode() == CrudMode.UPDATE && timeZone != null && StringUtil.isEmpty(timeZone)) {
            // Update to default
            schedule.setTimeZone(TimeZone.getDefault().getID());
        }

        // The range check uses the merged values, so a new end date is compared against a stored
        // begin date and the other way round. Equal dates pass, because Date.after is strict.
        final String currentBeginDate = schedule.getBeginDate();
        final String currentEndDate = schedule.getEndDate();

        if (!StringUtil.isEmpty(currentBeginDate) && !StringUtil.isEmpty(currentEndDate)) {
            try {
                final Date begin = FormatUtil.parseYmdDate(currentBeginDate);
                final Date end = FormatUtil.parseYmdDate(currentEndDate);

                if (begin.after(end)) {
                    throw EcException.code(ErrorCodes.InvalidDateRange)
                            .location(context.getArgumentSource(ArgumentName.endDate))
                            .message(String.format(
                                    "The begin date \'%s\' is after the end date \'%s\'",
                                    currentBeginDate,
                                    currentEndDate))
                            .build();
                }
            } catch (ParseException e) {
                /* The dates have already been validated, so this should never happen */
            }
        }

        // Null maps become empty maps, so each factory always receives a map even when the request
        // sent no parameters or counts.
        Map<String, String> actuals = CollectionUtil.nullToEmpty(args.getActualParameters());
        m_actualParameterFactory.handleActualParameters(
                schedule,
                ConvertUtil.unbox(args.getClearActualParameters()),
                actuals);

        Map<String, String> tierResourceCounts = CollectionUtil.nullToEmpty(args.getTierResourceCounts());
        m_environmentTemplateTierFactory.handleTierResourceCounts(schedule, tierResourceCounts);

        // Pending changes are flushed and the owning project is initialized before the schedule
        // becomes the outcome and the context property that post reads.
        m_dao.flush();
        m_dao.initialize(schedule.getProject());

        // This property is the handoff to post; rollback removes it so a failed attempt does not
        // reach Quartz.
        context.setProperty(ArgumentName.schedule, schedule);
        context.setOutcome(new SuccessWithResult(schedule));
    }

    // Runs after perform. It takes the schedule out of the context and configures Quartz from its
    // UUID, and does nothing if no schedule was stored. Removing the property means a second post
    // call cannot configure the same schedule again.
    @Override
    public void post(@NotNull final OperationContext<CreateOrModifyScheduleArguments, Schedule> context)
            throws InterruptedException {
        super.post(context);
        Schedule schedule;
        if ((schedule = (Schedule) context.removeProperty(ArgumentName.schedule)) != null) {
            m_quartzService.configureQuartzFromSchedule(schedule.getUUID());
        }
    }

    // The property is removed before the base rollback runs, so a schedule written by the
    // rolled-back perform never reaches Quartz through post, whatever the retry flag.
    @Override
    public void rollback(@NotNull final OperationContext<CreateOrModifyScheduleArguments, Schedule> context,
                         boolean retry)
            throws InterruptedException {
        context.removeProperty(ArgumentName.schedule);
        super.rollback(context, retry);
    }

    // Checks the arguments alone, with no lookups. It covers time and date formats, day lists, the
    // interval, and which target and environment arguments may appear together. Many combination
    // rules apply only in CREATE mode, because on update the missing pieces may already be stored
    // on the schedule.
    @Override
    public void validateArguments(
            @NotNull final OperationContext<CreateOrModifyScheduleArguments, Schedule> context)
            throws InterruptedException {
        super.validateArguments(context);
        final CreateOrModifyScheduleArguments args = context.getArguments();

        final String startTime = args.getStartTime();
        final String stopTime = args.getStopTime();
        final String beginDate = args.getBeginDate();
        final String endDate = args.getEndDate();
        final String weekDays = args.getWeekDays();
        final String monthDays = args.getMonthDays();
        final String intervalStr = args.getInterval();
        final IntervalUnits intervalUnits = args.getIntervalUnits();

        // The parsed value is thrown away; the parse only proves the format and turns a
        // ParseException into an argument-specific error.
        if (!StringUtil.isEmpty(startTime)) {
            try {
                FormatUtil.parseHmsTimestamp(startTime);
            } catch (ParseException e) {
                throw EcException
                        .code(ErrorCodes.InvalidStartTime)
                        .location(context.getArgumentSource(ArgumentName.startTime))
                        .cause(e)
                        .message("The start time is invalid")
                        .build();
            }
        }

        if (!StringUtil.isEmpty(stopTime)) {
            try {
                FormatUtil.parseHmsTimestamp(stopTime);
            } catch (ParseException e) {
                throw EcException
                        .code(ErrorCodes.InvalidStopTime)
                        .location(context.getArgumentSource(ArgumentName.stopTime))
                        .cause(e)
                        .message("The stop time is invalid")
                        .build();
            }
        }

        // Begin and end dates use the same year-month-day parser that perform uses later for its
        // range check.
        if (!StringUtil.isEmpty(beginDate)) {
            try {
                assert beginDate != null;
                FormatUtil.parseYmdDate(beginDate);
            } catch (ParseException e) {
                throw EcException
                        .code(ErrorCodes.InvalidBeginDate)
                        .location(context.getArgumentSource(ArgumentName.beginDate))
                        .cause(e)
                        .message("The begin date is invalid")
                        .build();
            }
        }

        if (!StringUtil.isEmpty(endDate)) {
            try {
                assert endDate != null;
                FormatUtil.parseYmdDate(endDate);
            } catch (ParseException e) {
                throw EcException
                        .code(ErrorCodes.InvalidEndDate)
                        .location(context.getArgumentSource(ArgumentName.endDate))
                        .cause(e)
                        .message("The end date is invalid")
                        .build();
            }
        }

        // Each listed day is upper-cased with Locale.US, which avoids locale-specific case rules,
        // and must match a Weekday constant name exactly. For example "mon" becomes "MON" and is
        // accepted only if Weekday declares that constant. A null list is treated as empty and
        // checks nothing.
        for (String day : StringUtil.split(Strings.nullToEmpty(weekDays))) {
            try {
                Weekday.valueOf(day.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                throw EcException
                        .code(ErrorCodes.InvalidWeekDay)
                        .location(context.getArgumentSource(ArgumentName.weekDays))
                        .cause(e)
                        .message("The weekDay '%s' is invalid", day)
                        .build();
            }
        }

        // Each entry must parse as an integer from 1 to 31: "31" passes for any month, "0" and
        // "32" fail the range test, and "x" fails as non-numeric.
        for (String day : StringUtil.split(Strings.nullToEmpty(monthDays))) {
            try {
                final int dayNum = Integer.valueOf(day);
                if (dayNum < 1 || dayNum > 31) {
                    throw EcException
                            .code(ErrorCodes.InvalidMonthDay)
                            .location(context.getArgumentSource(ArgumentName.monthDays))
                            .message("The monthDay '%s' is invalid", day)
                            .build();
                }
            } catch (NumberFormatException e) {
                throw EcException
                        .code(ErrorCodes.InvalidMonthDay)
                        .location(context.getArgumentSource(ArgumentName.monthDays))
                        .cause(e)
                        .message("The monthDay '%s' is non-numeric", day)
                        .build();
            }
        }

        // Here only the request's own values are compared; perform also checks them against the
        // days already stored on the schedule.
        if (!StringUtil.isEmpty(weekDays) && !StringUtil.isEmpty(monthDays)) {
            throw EcException
                    .code(ErrorCodes.CantSpecifyWeekDaysAndMonthDays)
                    .location(context.getArgumentSource(ArgumentName.monthDays))
                    .message("weekDays and monthDays can't both be provided")
                    .build();
        }

        // The interval may be fractional and may be zero: "1.5" and "0" pass, "-1" is rejected,
        // and "abc" is reported as non-numeric. Any non-empty interval also requires
        // intervalUnits.
        if (!StringUtil.isEmpty(intervalStr)) {
            try {
                final double interval = Double.valueOf(intervalStr);
                if (interval < 0) {
                    throw EcException
                            .code(ErrorCodes.InvalidInterval)
                            .location(context.getArgumentSource(ArgumentName.interval))
                            .message("Interval must be >= 0")
                            .build();
                }
            } catch (NumberFormatException e) {
                throw EcException
                        .code(ErrorCodes.InvalidInterval)
                        .location(context.getArgumentSource(ArgumentName.interval))
                        .cause(e)
                        .message("Interval must be numeric")
                        .build();
            }

            if (intervalUnits == null) {
                throw EcException
                        .code(ErrorCodes.InvalidIntervalUnits)
                        .location(context.getArgumentSource(ArgumentName.intervalUnits))
                        .message("Interval units must be provided when an interval is specified")
                        .build();
            }
        }

        // A stop time needs an interval to repeat over, unless the units are continuous, which is
        // the one case allowed without an interval string.
        final boolean requireInterval = !StringUtil.isEmpty(stopTime);

        if (requireInterval && StringUtil.isEmpty(intervalStr) && intervalUnits != IntervalUnits.continuous) {
            throw EcException
                    .code(ErrorCodes.InvalidInterval)
                    .location(context.getArgumentSource(ArgumentName.interval))
                    .message("Interval must be provided when an interval unit is specified")
                    .build();
        }

        final String procedureName = args.getProcedureName();
        final String applicationName = args.getApplicationName();
        final String environmentName = args.getEnvironmentName();
        final String environmentTemplateName = args.getEnvironmentTemplateName();
        final String processName = args.getProcessName();
        final String tierMapName = args.getTierMapName();
        final String templateTierMapName = args.getEnvironmentTemplateTierMapName();
        final String snapshotName = args.getSnapshotName();
        final String workflowName = args.getWorkflowName();
        final String startingState = args.getStartingStateName();

        // At most one of the three run targets may be named, whatever the mode; this keeps the
        // precedence in perform from silently dropping a second target.
        if ((StringUtil.isNotEmpty(procedureName) && StringUtil.isNotEmpty(processName))
                || (StringUtil.isNotEmpty(procedureName) && StringUtil.isNotEmpty(workflowName))
                || (StringUtil.isNotEmpty(workflowName) && StringUtil.isNotEmpty(processName))) {
            throw EcException
                    .code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Only one of (process name, procedure name, workflow name) may be specified")
                    .build();
        }

        // On create, processName and applicationName must come together; this check and the next
        // one cover each direction.
        if (StringUtil.isEmpty(processName)
                && StringUtil.isNotEmpty(applicationName)
                && getMode() == CrudMode.CREATE) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("processName must be specified if applicationName is specified.").build();
        }

        if (StringUtil.isNotEmpty(processName)
                && StringUtil.isEmpty(applicationName)
                && getMode() == CrudMode.CREATE) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("applicationName must be specified if processName is specified.").build();
        }

        // On create, a process schedule for an application needs somewhere to run: an environment
        // name, a tier map, an environment template or a template tier map.
        if (StringUtil.isNotEmpty(applicationName)
                && StringUtil.isEmpty(environmentName)
                && StringUtil.isEmpty(tierMapName)
                && StringUtil.isEmpty(environmentTemplateName)
                && StringUtil.isEmpty(templateTierMapName)
                && getMode() == CrudMode.CREATE) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("environmentName for the new environment must be specified if environmentTemplateName " +
                            "is specified.")
                    .build();
        }

        // This rule holds in every mode. It covers the request only; perform clears template tier
        // maps but not environment names when a tier map is set.
        if (StringUtil.isNotEmpty(environmentName) && StringUtil.isNotEmpty(tierMapName)) {
            throw EcException
                    .code(ErrorCodes.InvalidArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Only one of environmentName or tierMapName must be specified.")
                    .build();
        }

        if (StringUtil.isEmpty(applicationName)
                && StringUtil.isNotEmpty(environmentName)
                && getMode() == CrudMode.CREATE) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Both applicationName and processName must be specified if environmentName is specified.")
                    .build();
        }
        //apply same checks for the dynamic environment arguments
        validateDynamicEnvironmentRelatedArguments(
                context,
                applicationName,
                environmentName,
                environmentTemplateName,
                templateTierMapName,
                tierMapName);
        // On create, a snapshot schedule also needs the process, the application and one of the
        // two tier-map kinds.
        if (StringUtil.isNotEmpty(snapshotName)
                && (StringUtil.isEmpty(processName)
                || StringUtil.isEmpty(applicationName)
                || (StringUtil.isEmpty(tierMapName) && StringUtil.isEmpty(templateTierMapName)))
                && getMode() == CrudMode.CREATE) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("All three arguments: processName, applicationName and tierMapName/" +
                            "environmentTemplateTierMapName must be provided if creating a Snapshot related Schedule")
                    .build();
        }

        // A workflow schedule always needs a starting state, in create and update alike.
        if (StringUtil.isNotEmpty(workflowName) && StringUtil.isEmpty(startingState)) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.workflowName))
                    .message("starting state for the workflow must be specified")
                    .build();
        }

        // On update a starting state alone is accepted, since the workflow can already be stored
        // on the schedule.
        if (StringUtil.isEmpty(workflowName)
                && StringUtil.isNotEmpty(startingState)
                && getMode() == CrudMode.CREATE) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.workflowName))
                    .message("workflow name must be provided if a starting state is provided")
                    .build();
        }
    }

    // Applies the environment-template rules. On create, a template name or template tier map
    // requires an application. In every mode, each of them requires environmentName for the
    // environment to be created, and a template tier map excludes a plain tier map.
    private void validateDynamicEnvironmentRelatedArguments(
            @NotNull OperationContext<CreateOrModifyScheduleArguments, Schedule> context,
            @Nullable String applicationName,
            @Nullable String environmentName,
            @Nullable String environmentTemplateName,
            @Nullable String templateTierMapName,
            @Nullable String tierMapName) {
        if (StringUtil.isEmpty(applicationName)
                && StringUtil.isNotEmpty(environmentTemplateName)
                && getMode() == CrudMode.CREATE) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Both applicationName and processName must be specified if environmentTemplateName is specified.")
                    .build();
        }

        if (StringUtil.isEmpty(applicationName)
                && StringUtil.isNotEmpty(templateTierMapName)
                && getMode() == CrudMode.CREATE) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Both applicationName and processName must be specified if environmentTemplateTierMapName is specified.")
                    .build();
        }

        if (StringUtil.isNotEmpty(environmentTemplateName) && StringUtil.isEmpty(environmentName)) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.environmentName))
                    .message("environmentName for the new environment must be specified if environmentTemplateName " +
                            "is specified.")
                    .build();
        }

        if (StringUtil.isNotEmpty(templateTierMapName) && StringUtil.isEmpty(environmentName)) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.environmentName))
                    .message("environmentName for the new environment must be specified if " +
                            "environmentTemplateTierMapName is specified.")
                    .build();
        }

        if (StringUtil.isNotEmpty(templateTierMapName) && StringUtil.isNotEmpty(tierMapName)) {
            throw EcException.code(ErrorCodes.InvalidArgument)
                    .location(context.getArgumentSource(ArgumentName.tierMapName))
                    .message("Only one of tierMapName or environmentTemplateTierMapName may be specified.")
                    .build();
        }
    }

    // Replaces the Quartz service that post uses to configure triggers.
    public void setQuartzService(@NotNull QuartzService quartzService) {
        m_quartzService = quartzService;
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
