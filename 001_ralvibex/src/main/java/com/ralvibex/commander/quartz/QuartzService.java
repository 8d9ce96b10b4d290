package com.ralvibex.commander.quartz;

import com.ralvibex.commander.dao.LogEntryFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.IntervalUnits;
import com.ralvibex.domain.MisfirePolicy;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.Severity;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.session.Sessions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.FormatUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.Weekday;

import java.text.ParseException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Fires the schedules through Quartz. Each enabled schedule has a Quartz job, named by the
 * schedule's id, with one trigger at its next time: on the days its week days or month days allow
 * (every day when it names none), between its begin and end dates, at its start time and then
 * every interval until its stop time (the end of the day when it has none), in its time zone. When
 * the trigger fires, the schedule's procedure, process or workflow is run, as the server, through
 * its run operation (with its licence check) with the schedule's parameters, and the schedule's
 * next time is set. A continuous schedule starts at its start time, and again each time its job
 * completes while it is within its times. A firing that comes more than a minute late is let go
 * unless the schedule's misfire policy is runOnce. A launch that fails is written in the
 * schedule's log.
 */
public class QuartzService {
    private static final Log log = LogFactory.getLog(QuartzService.class);
    private static final String SERVICE_KEY = "quartzService";
    private static final long MISFIRE_THRESHOLD = 60_000L;

    @Lazywired
    private BeanFactory m_beanFactory;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private LogEntryFactory m_logEntryFactory;
    @Lazywired
    private ExecuteQueue m_quartzQueue;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Nullable private Scheduler m_scheduler;

    /**
     * Starts Quartz, each server with a scheduler of its own, with the triggers of the schedules
     * stored.
     */
    public void start() throws SchedulerException {
        Properties properties = new Properties();
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "commander-" + UUID.randomUUID());
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_MAKE_SCHEDULER_THREAD_DAEMON, "true");
        properties.setProperty("org.quartz.threadPool.threadCount", "1");
        properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        m_scheduler = new StdSchedulerFactory(properties).getScheduler();
        m_scheduler.getContext().put(SERVICE_KEY, this);
        refresh();
        m_scheduler.start();
    }

    public void shutdown() throws SchedulerException {
        getScheduler().shutdown(false);
    }

    @NotNull
    public Scheduler getScheduler() {
        if (m_scheduler == null) {
            throw new IllegalStateException("The Quartz scheduler has not started");
        }
        return m_scheduler;
    }

    /**
     * Drops every trigger and makes those of the schedules stored.
     */
    public void refresh() throws SchedulerException {
        List<?> ids = inTransaction(() -> m_dao.criteria(ScheduleImpl.class).setProjection(Projections.id())
                .setComment("refreshSchedules").list());
        getScheduler().clear();
        for (Object id : ids) {
            configureQuartzFromSchedule((UUID) id);
        }
    }

    /**
     * Sets the schedule's trigger at its next time; a schedule that is disabled, deleted or has no
     * time left gets none.
     */
    public void configureQuartzFromSchedule(@Nullable UUID scheduleId) {
        if (scheduleId == null) {
            return;
        }
        Date next = inTransaction(() -> {
            Schedule schedule = m_dao.get(ScheduleImpl.class, scheduleId);
            return schedule == null || schedule.isDisabled() ? null : nextFireTime(schedule, new Date());
        });
        unconfigureQuartzFromSchedule(scheduleId);
        if (next == null) {
            return;
        }
        JobKey key = new JobKey(scheduleId.toString());
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(scheduleId + "-" + next.getTime()).forJob(key)
                .startAt(next).withSchedule(SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionFireNow())
                .build();
        try {
            getScheduler().scheduleJob(JobBuilder.newJob(FireJob.class).withIdentity(key).build(), trigger);
        } catch (SchedulerException e) {
            log.error(e, "Cannot set the trigger of schedule %s", scheduleId);
        }
    }

    /**
     * Removes the schedule's trigger.
     */
    public void unconfigureQuartzFromSchedule(@Nullable UUID scheduleId) {
        if (scheduleId == null) {
            return;
        }
        try {
            getScheduler().deleteJob(new JobKey(scheduleId.toString()));
        } catch (SchedulerException e) {
            log.error(e, "Cannot remove the trigger of schedule %s", scheduleId);
        }
    }

    /**
     * Runs the continuous schedule again when it is within its times now: its last job has
     * completed.
     */
    public void triggerSchedule(@NotNull UUID scheduleId) {
        boolean again = inTransaction(() -> {
            Schedule schedule = m_dao.get(ScheduleImpl.class, scheduleId);
            return schedule != null && !schedule.isDisabled() && schedule.getIntervalUnits() == IntervalUnits.continuous
                    && isWithinTimes(schedule, new Date());
        });
        if (again) {
            m_quartzQueue.submit(() -> fire(scheduleId));
        }
    }

    /**
     * The trigger's firing: the schedule runs unless the firing comes too late for its misfire
     * policy, and gets its next time.
     */
    void fired(@NotNull UUID scheduleId, @NotNull Date scheduledTime, @NotNull Date fireTime) {
        m_quartzQueue.submit(() -> {
            MisfirePolicy policy = inTransaction(() -> {
                Schedule schedule = m_dao.get(ScheduleImpl.class, scheduleId);
                return schedule == null ? null : schedule.getMisfirePolicy();
            });
            if (fireTime.getTime() - scheduledTime.getTime() <= MISFIRE_THRESHOLD || policy == MisfirePolicy.runOnce) {
                fire(scheduleId);
            }
            configureQuartzFromSchedule(scheduleId);
        });
    }

    /**
     * Runs what the enabled schedule names, as the server, with the schedule's parameters; a
     * launch that fails is written in the schedule's log.
     */
    private void fire(@NotNull UUID scheduleId) {
        try {
            Outcome<?> outcome = launch(scheduleId);
            if (outcome != null && outcome.isError() && outcome.getFailure() != null) {
                writeFailure(scheduleId, outcome.getFailure().getMessage());
            }
        } catch (RuntimeException e) {
            writeFailure(scheduleId, e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The outcome of the run, or null when the schedule is gone or disabled.
     */
    @Nullable
    private Outcome<?> launch(@NotNull UUID scheduleId) throws InterruptedException {
        OperationContext<?, ?> run = inTransaction(() -> {
            Schedule schedule = m_dao.get(ScheduleImpl.class, scheduleId);
            if (schedule == null || schedule.isDisabled()) {
                return null;
            }
            String operation = !StringUtil.isEmpty(schedule.getProcedureName()) ? "runProcedureOperation"
                    : !StringUtil.isEmpty(schedule.getProcessName()) ? "runProcessOperation" : "runWorkflowOperation";
            OperationContext<?, ?> context = m_contextFactory.createPrivilegedContext(
                    m_beanFactory.getBean(operation, Operation.class), null, Sessions.ADMIN_SESSION);
            context.addArgument(ArgumentName.projectName, schedule.getProject().getName())
                    .addArgument(ArgumentName.scheduleName, schedule.getName());
            if (schedule.getWorkflowName() == null) {
                context.addArgument(ArgumentName.scheduleFired, true);
            }
            return context;
        });
        return run == null ? null : run.perform();
    }

    private void writeFailure(@NotNull UUID scheduleId, @Nullable String message) {
        inTransaction(() -> {
            Schedule schedule = m_dao.get(ScheduleImpl.class, scheduleId);
            if (schedule != null) {
                m_logEntryFactory.addLogEntry(schedule.getProject(), schedule, String.format(
                        "Schedule '%s' did not launch its job: %s", schedule.getName(), message), Severity.ERROR,
                        null, true);
            }
            return null;
        });
    }

    @Nullable
    private <T> T inTransaction(@NotNull Supplier<T> work) {
        return new TransactionTemplate(m_transactionManager).execute(status -> work.get());
    }

    /**
     * The schedule's first time after the given one, or null when it has none.
     */
    @Nullable
    public static Date nextFireTime(@NotNull Schedule schedule, @NotNull Date after) {
        ZoneId zone = zone(schedule);
        ZonedDateTime from = after.toInstant().atZone(zone);
        LocalTime start = time(schedule.getStartTime(), LocalTime.MIDNIGHT);
        LocalTime stop = time(schedule.getStopTime(), LocalTime.MAX);
        long interval = intervalSeconds(schedule);
        LocalDate day = from.toLocalDate();
        LocalDate begin = date(schedule.getBeginDate());
        LocalDate end = date(schedule.getEndDate());
        if (begin != null && begin.isAfter(day)) {
            day = begin;
        }
        // A year and a month hold every day of the week and of the month.
        for (int count = 0; count < 400 && (end == null || !day.isAfter(end)); count++, day = day.plusDays(1)) {
            if (!isScheduledDay(schedule, day)) {
                continue;
            }
            ZonedDateTime candidate = day.atTime(start).atZone(zone);
            if (interval > 0 && !candidate.isAfter(from)) {
                candidate = candidate.plusSeconds((Duration.between(candidate, from).getSeconds() / interval + 1) * interval);
            }
            if (candidate.isAfter(from) && !candidate.isAfter(day.atTime(stop).atZone(zone))) {
                return Date.from(candidate.toInstant());
            }
        }
        return null;
    }

    /**
     * Whether the time is on one of the schedule's days, between its start and stop times.
     */
    private static boolean isWithinTimes(@NotNull Schedule schedule, @NotNull Date time) {
        ZonedDateTime now = time.toInstant().atZone(zone(schedule));
        LocalDate begin = date(schedule.getBeginDate());
        LocalDate end = date(schedule.getEndDate());
        LocalTime timeOfDay = now.toLocalTime();
        return (begin == null || !now.toLocalDate().isBefore(begin)) && (end == null || !now.toLocalDate().isAfter(end))
                && isScheduledDay(schedule, now.toLocalDate())
                && !timeOfDay.isBefore(time(schedule.getStartTime(), LocalTime.MIDNIGHT))
                && !timeOfDay.isAfter(time(schedule.getStopTime(), LocalTime.MAX));
    }

    private static boolean isScheduledDay(@NotNull Schedule schedule, @NotNull LocalDate day) {
        List<String> weekDays = StringUtil.split(schedule.getWeekDays());
        List<String> monthDays = StringUtil.split(schedule.getMonthDays());
        return (weekDays.isEmpty() || weekDays.stream().anyMatch(weekDay ->
                Weekday.valueOf(weekDay.toUpperCase(Locale.US)).name().equals(day.getDayOfWeek().name())))
                && (monthDays.isEmpty() || monthDays.stream().anyMatch(monthDay ->
                Integer.parseInt(monthDay) == day.getDayOfMonth()));
    }

    /**
     * The interval in seconds; 0 for a schedule that runs once a day, or continuously.
     */
    private static long intervalSeconds(@NotNull Schedule schedule) {
        IntervalUnits units = schedule.getIntervalUnits();
        if (StringUtil.isEmpty(schedule.getInterval()) || units == null || units == IntervalUnits.continuous) {
            return 0;
        }
        long unit = units == IntervalUnits.hours ? 3600 : units == IntervalUnits.minutes ? 60 : 1;
        return Math.round(Double.parseDouble(schedule.getInterval()) * unit);
    }

    @NotNull
    private static ZoneId zone(@NotNull Schedule schedule) {
        return StringUtil.isEmpty(schedule.getTimeZone()) ? ZoneId.systemDefault()
                : TimeZone.getTimeZone(schedule.getTimeZone()).toZoneId();
    }

    @NotNull
    private static LocalTime time(@Nullable String value, @NotNull LocalTime absent) {
        try {
            return StringUtil.isEmpty(value) ? absent
                    : LocalTime.ofInstant(FormatUtil.parseHmsTimestamp(value).toInstant(), ZoneId.systemDefault());
        } catch (ParseException e) {
            return absent;
        }
    }

    @Nullable
    private static LocalDate date(@Nullable String value) {
        try {
            return StringUtil.isEmpty(value) ? null
                    : LocalDate.ofInstant(FormatUtil.parseYmdDate(value).toInstant(), ZoneId.systemDefault());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The Quartz job of a schedule: tells the service the schedule's trigger fired.
     */
    public static class FireJob implements Job {
        @Override
        public void execute(JobExecutionContext context) throws JobExecutionException {
            try {
                ((QuartzService) context.getScheduler().getContext().get(SERVICE_KEY)).fired(
                        UUID.fromString(context.getJobDetail().getKey().getName()), context.getScheduledFireTime(),
                        context.getFireTime());
            } catch (SchedulerException e) {
                throw new JobExecutionException(e);
            }
        }
    }
}
