/*
 * Integration tests for the schedule operations, run against an ApiFixture server wired to an
 * AgentHost that plays the agent for one resource. The BeforeAll method must run first: it starts
 * both, logs in as admin and stores a resource "local", a workspace "ws" in a temporary directory,
 * and a project "p" with an empty procedure "nothing". Every test then builds on that shared state
 * through the static helpers, which send XML requests and read the answers. Firings are observed
 * in two ways: through the Quartz triggers kept under each schedule's id, and through the log
 * entries a firing leaves behind.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ScheduleFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.IntervalUnits;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.LogEntryImpl;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Schedules: their times become Quartz triggers, a firing goes through runProcedure's licence check
 * and refuses without a licence; behind the check the job a schedule launches takes its parameters
 * and, for a continuous schedule, fires it again once it completes. Also the resources the
 * engine's running steps hold, where a job's files are, and pausing the step scheduler.
 */
class SchedulesTest {
    /**
     * The running server, shared by all tests; created in start and closed in stop.
     */
    private static ApiFixture s_server;
    /**
     * Created before s_server because the server's "server.url" setting needs its URL, so it gets
     * the server through a supplier that is read later.
     */
    private static AgentHost s_host;
    /**
     * Temporary directory used as the Unix path of workspace "ws"; resolveFile answers with job
     * directories beneath it.
     */
    private static Path s_workspace;
    /**
     * Session of the admin login, passed to every request the tests send as admin.
     */
    private static String s_admin;

    /**
     * What runProcedure does behind its licence check for a schedule that fired: the job of the
     * schedule's procedure, with the schedule's parameters and access, whose state machine starts.
     */
    static class LaunchScheduleOperation extends CreateJobSupport<RunProcedureArguments, RunProcedureResult> {
        /**
         * Registers RunProcedureArguments as the argument type, so a launchSchedule request takes
         * a projectName and a scheduleName.
         */
        LaunchScheduleOperation() {
            super(RunProcedureArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<RunProcedureArguments, RunProcedureResult> context)
                throws InterruptedException {
            // The project name and schedule name together identify the schedule; loadRequired
            // stops the operation if no such schedule exists.
            RunProcedureArguments args = context.getArguments();
            Schedule schedule = m_entityLocator.loadRequired(context, Type.schedule.specifier(
                    Type.project.specifier(args.getProjectName()), args.getScheduleName()));
            // The procedure is looked up by the name stored on the schedule, within the schedule's
            // own project.
            Procedure procedure = schedule.getProject().getProcedure(schedule.getProcedureName());
            JobFactoryState state = m_jobFactory.createFactoryState();
            try {
                // The explicit parameter map is empty, so the job's actual parameters come from
                // the schedule; in the parameters test the schedule's "who" = "world" ends up as
                // the job's property.
                m_jobFactory.createFromProcedure(context, state, schedule.getProject(), procedure, schedule, null, null,
                        RunProcedureOperation.createParameterMap(Map.of(), schedule, null, null), Map.of(), false);
            } catch (FormalParameterException e) {
                // A missing or invalid parameter is answered with an EcException that keeps the
                // original error code and message.
                throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
            }
            Job job = state.getJob();
            // Marks the job as started by its schedule; after this the schedule's ACL is merged
            // into the job, and only then is the state stored.
            job.setScheduleFired(true);
            m_jobFactory.mergeScheduleAcl(schedule, job);
            m_jobFactory.store(state);
            // The session is opened only after store, so it belongs to the job that was just
            // saved.
            createJobSession(context, job, schedule);
            // The lastRunTime that getSchedule later reports is set here, at launch time, not when
            // the job finishes.
            schedule.setLastRunTime(new Date());
            context.setProperty(ArgumentName.jobId, job.getId());
            // Starts the job's state machine; this is what later runs the steps and completes the
            // job, which lets a continuous schedule fire again.
            handleStateMachine(context, job, schedule, false);
            context.setOutcome(new SuccessWithResult<>(new RunProcedureResult(job.getId())));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The supplier is read lazily, so s_server may still be null at this point.
        s_host = new AgentHost(() -> s_server);
        s_workspace = Files.createTempDirectory("schedules");
        s_server = new ApiFixture("schedules").setting("server.url", s_host.getServerUrl())
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.CREATE)
                .operation("createWorkspace", new CreateOrModifyWorkspaceOperation(), CrudMode.CREATE)
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("runProcedure", new RunProcedureOperation())
                .operation("launchSchedule", new LaunchScheduleOperation())
                .operation("createSchedule", new CreateOrModifyScheduleOperation(), CrudMode.CREATE)
                .operation("modifySchedule", new CreateOrModifyScheduleOperation(), CrudMode.UPDATE)
                .operation("getSchedule", new GetScheduleOperation())
                .operation("deleteSchedule", new DeleteScheduleOperation())
                .operation("getJobsForSchedule", new GetJobsForScheduleOperation())
                .operation("getJobDetails", new GetJobDetailsOperation())
                .operation("finishCommand", new FinishCommandOperation())
                .operation("getResourceUsage", new GetResourceUsageOperation())
                .operation("resolveFile", new ResolveFileOperation())
                .operation("pauseScheduler", new PauseSchedulerOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        inTransaction(dao -> {
            // The resource, its agent settings and its workspace name are stored directly in one
            // transaction, because no create operation for them is registered.
            Resource resource = s_server.bean(ResourceFactory.class).create("local");
            AgentSettingsImpl settings = new AgentSettingsImpl();
            settings.setHostName("localhost");
            settings.setPort(s_host.getAgentPort());
            settings.setZone(s_server.bean(ZoneFactory.class).findByName(ZoneFactory.DEFAULT_ZONE));
            // The agent points at the AgentHost's port in the default zone, so steps on "local"
            // run through that host.
            s_server.bean(AgentManager.class).assignAgent(resource, settings);
            resource.setWorkspaceName("ws");
            return null;
        });
        // The workspace path is s_workspace, which is why resolveFile reports the job directory as
        // s_workspace plus "/" plus the job's name.
        s_server.ok(s_admin, "<createWorkspace><workspaceName>ws</workspaceName><agentUnixPath>" + s_workspace
                + "</agentUnixPath></createWorkspace>");
        s_server.ok(s_admin, "<createProject><projectName>p</projectName><resourceName>local</resourceName></createProject>");
        s_server.ok(s_admin, "<createProcedure><projectName>p</projectName><procedureName>nothing</procedureName></createProcedure>");
    }

    @AfterAll
    static void stop() {
        s_server.close();
        s_host.close();
    }

    /**
     * Runs work inside one Spring transaction and returns its result. Entity reads such as
     * getProperty or getAgent are done inside the lambda so that they happen within that
     * transaction.
     */
    private static <T> T inTransaction(Function<Dao, T> work) {
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class))
                .execute(status -> work.apply(s_server.bean(Dao.class)));
    }

    /**
     * Creates the schedule of the procedure in project "p" with the fields given as elements.
     */
    private static UUID schedule(String name, String procedure, String fields) throws Exception {
        return UUID.fromString(s_server.ok(s_admin, "<createSchedule><projectName>p</projectName><scheduleName>" + name
                + "</scheduleName><procedureName>" + procedure + "</procedureName>" + fields + "</createSchedule>")
                .element("schedule").elementText("scheduleId"));
    }

    private static Element getSchedule(String name) throws Exception {
        return s_server.ok(s_admin, "<getSchedule><projectName>p</projectName><scheduleName>" + name
                + "</scheduleName></getSchedule>").element("schedule");
    }

    /**
     * Quartz keeps a schedule's triggers under a JobKey named by the schedule's id, so an empty
     * list means the schedule is not scheduled to fire.
     */
    private static List<? extends Trigger> triggers(UUID scheduleId) throws Exception {
        return s_server.bean(QuartzService.class).getScheduler().getTriggersOfJob(new JobKey(scheduleId.toString()));
    }

    /**
     * Message of each log entry whose subject is the schedule. Under runProcedure's licence check
     * a firing leaves a log entry instead of a job, so the tests count these entries to see how
     * often a schedule fired.
     */
    private static List<String> log(UUID scheduleId) {
        return inTransaction(dao -> ((List<?>) dao.criteria(LogEntryImpl.class)
                .add(Restrictions.eq("subject.id", scheduleId)).list()).stream()
                .map(entry -> ((LogEntryImpl) entry).getMessage()).collect(Collectors.toList()));
    }

    /**
     * Checks the condition before each 100 ms sleep and fails with what once 30 s have passed. A
     * condition that is already true returns at once without sleeping.
     */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        for (long deadline = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < deadline, what);
        }
    }

    /**
     * First jobStep of the job's details; every procedure these tests launch has at most one step.
     */
    private static Element step(String jobId) throws Exception {
        return s_server.ok(s_admin, "<getJobDetails><jobId>" + jobId + "</jobId></getJobDetails>").element("job")
                .element("jobStep");
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException so that the method can be used
     * inside a BooleanSupplier passed to await.
     */
    private static String status(String jobId) {
        try {
            return s_server.ok(s_admin, "<getJobDetails><jobId>" + jobId + "</jobId></getJobDetails>").element("job")
                    .elementText("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Goes through LaunchScheduleOperation, so there is no licence check and no Quartz firing;
     * returns the new job's id as text.
     */
    private static String launch(String schedule) throws Exception {
        return s_server.ok(s_admin, "<launchSchedule><projectName>p</projectName><scheduleName>" + schedule
                + "</scheduleName></launchSchedule>").elementText("jobId");
    }

    /**
     * Parses an ISO-8601 instant in UTC, for example "2024-05-03T13:00:00Z".
     */
    private static Date at(String instant) {
        return Date.from(java.time.Instant.parse(instant));
    }

    @Test
    void aSchedulesDaysTimesIntervalDatesAndZoneBecomeItsTrigger() throws Exception {
        Project project = inTransaction(dao -> s_server.bean(ProjectFactory.class).findByName("p"));
        ScheduleImpl weekly = new ScheduleImpl(project, "weekly");
        // Mixed case in the day names is accepted.
        weekly.setWeekDays("Monday friday");
        weekly.setStartTime("09:00");
        weekly.setStopTime("17:00");
        weekly.setInterval("90");
        weekly.setIntervalUnits(IntervalUnits.minutes);
        weekly.setTimeZone("America/New_York");
        // Wednesday 08:00 in New York: Friday's first time, then every 90 minutes until 17:00, then Monday.
        assertEquals(at("2024-05-03T13:00:00Z"), QuartzService.nextFireTime(weekly, at("2024-05-01T12:00:00Z")));
        // 13:00Z is 09:00 EDT; adding 90 minutes gives 10:30 EDT, which is 14:30Z.
        assertEquals(at("2024-05-03T14:30:00Z"), QuartzService.nextFireTime(weekly, at("2024-05-03T13:00:00Z")));
        // 20:30Z is 16:30 EDT; the next step of 90 minutes would be 18:00, after the 17:00 stop,
        // so the next firing is Monday 2024-05-06 09:00 EDT, which is 13:00Z.
        assertEquals(at("2024-05-06T13:00:00Z"), QuartzService.nextFireTime(weekly, at("2024-05-03T20:30:00Z")));

        ScheduleImpl monthly = new ScheduleImpl(project, "monthly");
        monthly.setMonthDays("15");
        // A one-digit hour is accepted.
        monthly.setStartTime("6:30");
        monthly.setTimeZone("Asia/Tokyo");
        monthly.setBeginDate("2024-06-01");
        monthly.setEndDate("2024-07-20");
        // Tokyo is UTC+9, so 06:30 on June 15 is 21:30Z on June 14; the 15th of May is before the
        // begin date and is skipped.
        assertEquals(at("2024-06-14T21:30:00Z"), QuartzService.nextFireTime(monthly, at("2024-05-01T00:00:00Z")));
        assertEquals(at("2024-07-14T21:30:00Z"), QuartzService.nextFireTime(monthly, at("2024-06-14T21:30:00Z")));
        // The next 15th, in August, comes after the 2024-07-20 end date, so there is no next fire
        // time.
        assertNull(QuartzService.nextFireTime(monthly, at("2024-07-14T21:30:00Z")));

        // Quartz holds the trigger of an enabled schedule at its next time, none for a disabled one.
        LocalDate begin = LocalDate.now().plusDays(10);
        // The schedule has no timeZone, so its first trigger time is 03:00 on the begin date in
        // the JVM's default zone.
        UUID later = schedule("later", "nothing", "<startTime>03:00</startTime><beginDate>" + begin + "</beginDate>");
        assertEquals(Date.from(begin.atTime(3, 0).atZone(ZoneId.systemDefault()).toInstant()),
                triggers(later).get(0).getStartTime());
        // A schedule created disabled gets no trigger; enabling it through modifySchedule adds
        // exactly one.
        UUID off = schedule("off", "nothing", "<scheduleDisabled>1</scheduleDisabled>");
        assertTrue(triggers(off).isEmpty());
        s_server.ok(s_admin, "<modifySchedule><projectName>p</projectName><scheduleName>off</scheduleName>"
                + "<scheduleDisabled>0</scheduleDisabled></modifySchedule>");
        assertEquals(1, triggers(off).size());

        // refreshSchedules reloads the triggers from the schedules stored.
        inTransaction(dao -> {
            // These changes go straight to the database, without any schedule operation.
            dao.get(ScheduleImpl.class, off).setDisabled(true);
            s_server.bean(ScheduleFactory.class).delete(dao.get(ScheduleImpl.class, later));
            return null;
        });
        // refreshSchedules rebuilds the triggers from what is stored: "off" is now disabled and
        // "later" no longer exists, so neither has a trigger afterwards.
        s_server.ok(s_admin, "<refreshSchedules/>");
        assertTrue(triggers(off).isEmpty());
        assertTrue(triggers(later).isEmpty());
    }

    @Test
    void createAndModifyCheckTheirArgumentsAndKeepWhatIsNotGiven() throws Exception {
        String create = "<createSchedule><projectName>p</projectName><scheduleName>checked</scheduleName>"
                + "<procedureName>nothing</procedureName>%s</createSchedule>";
        // Each fragment is sent on its own with the create template, so the entries are
        // independent and Map.of's iteration order does not matter. An interval without units, a
        // stopTime without an interval, and an unknown processName element are all refused.
        Map<String, String> refused = Map.of(
                "<startTime>25:00</startTime>", "InvalidStartTime",
                "<weekDays>Someday</weekDays>", "InvalidWeekDay",
                "<monthDays>32</monthDays>", "InvalidMonthDay",
                "<weekDays>Monday</weekDays><monthDays>1</monthDays>", "CantSpecifyWeekDaysAndMonthDays",
                "<interval>5</interval>", "InvalidIntervalUnits",
                "<interval>-1</interval><intervalUnits>minutes</intervalUnits>", "InvalidInterval",
                "<stopTime>10:00</stopTime>", "InvalidInterval",
                "<beginDate>2030-02-01</beginDate><endDate>2030-01-01</endDate>", "InvalidDateRange",
                "<processName>deploy</processName>", "InvalidOperationArguments");
        refused.forEach((fields, code) -> {
            try {
                assertEquals(code, s_server.error(s_admin, String.format(create, fields)), fields);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Because every refused create left nothing behind, the name "checked" is still free here.
        // An unknown time zone is stored as GMT, and priority defaults to "normal".
        Element created = s_server.ok(s_admin, String.format(create, "<monthDays>1 15</monthDays><timeZone>Nowhere/City"
                + "</timeZone>")).element("schedule");
        assertEquals(List.of("normal", "GMT", "1 15"), List.of(created.elementText("priority"),
                created.elementText("timeZone"), created.elementText("monthDays")));

        // Week days need the stored month days cleared in the same call.
        String modify = "<modifySchedule><projectName>p</projectName><scheduleName>checked</scheduleName>%s</modifySchedule>";
        // The stored month days "1 15" are still in place, so weekDays on its own conflicts with
        // them.
        assertEquals("CantSpecifyWeekDaysAndMonthDays", s_server.error(s_admin, String.format(modify,
                "<weekDays>Monday</weekDays>")));
        // An empty monthDays element clears the stored month days in the same call, so the week
        // days are accepted.
        s_server.ok(s_admin, String.format(modify, "<weekDays>Monday</weekDays><monthDays></monthDays>"));
        schedule("other", "nothing", "");
        assertEquals("DuplicateScheduleName", s_server.error(s_admin, String.format(modify, "<newName>other</newName>")));
        // A modify changes only the fields it is given: weekDays, timeZone GMT and the procedure
        // stay as they were.
        s_server.ok(s_admin, String.format(modify, "<newName>renamed</newName><description>d</description>"
                + "<priority>high</priority>"));
        Element renamed = getSchedule("renamed");
        assertEquals(List.of("d", "high", "Monday", "GMT", "nothing"), List.of(renamed.elementText("description"),
                renamed.elementText("priority"), renamed.elementText("weekDays"), renamed.elementText("timeZone"),
                renamed.elementText("procedureName")));
        assertTrue(StringUtil.isEmpty(renamed.elementText("monthDays")));
        // An empty timeZone resets it to the JVM default zone id, unlike an unknown name, which
        // becomes GMT.
        s_server.ok(s_admin, "<modifySchedule><projectName>p</projectName><scheduleName>renamed</scheduleName>"
                + "<timeZone></timeZone></modifySchedule>");
        assertEquals(TimeZone.getDefault().getID(), getSchedule("renamed").elementText("timeZone"));
    }

    @Test
    void aFiringReachesTheLicenceCheckAndADisabledScheduleDoesNotFire() throws Exception {
        String everySecond = "<interval>1</interval><intervalUnits>seconds</intervalUnits>";
        // Fires every second; runProcedure's licence check then refuses each firing.
        UUID every = schedule("every", "nothing", everySecond);
        UUID disabled = schedule("disabled", "nothing", everySecond + "<scheduleDisabled>1</scheduleDisabled>");
        await("the schedule fires", () -> !log(every).isEmpty());
        // The first firing's log entry reports the missing licence, and no job is created.
        assertTrue(log(every).get(0).contains("No valid license"), log(every).get(0));
        assertTrue(s_server.ok(s_admin, "<getJobsForSchedule><projectName>p</projectName><scheduleName>every"
                + "</scheduleName></getJobsForSchedule>").elements("job").isEmpty());
        // A second entry shows the trigger keeps firing after a refusal, while the disabled
        // schedule has logged nothing over the same time.
        await("the schedule fires again", () -> log(every).size() > 1);
        assertTrue(log(disabled).isEmpty());
        // Deleting the schedule removes its one-second trigger, so it stops firing during later
        // tests.
        s_server.ok(s_admin, "<deleteSchedule><projectName>p</projectName><scheduleName>every</scheduleName></deleteSchedule>");
    }

    @Test
    void behindTheCheckTheJobTakesTheSchedulesParametersAndAContinuousScheduleFiresAgain() throws Exception {
        s_server.ok(s_admin, "<createProcedure><projectName>p</projectName><procedureName>greet</procedureName></createProcedure>");
        // The parameter is required, so without the schedule's actual parameter
        // createFromProcedure would fail with a FormalParameterException.
        s_server.ok(s_admin, "<createFormalParameter><projectName>p</projectName><procedureName>greet</procedureName>"
                + "<formalParameterName>who</formalParameterName><required>1</required></createFormalParameter>");
        // The 23:59 start time only gives the schedule a daily trigger; the jobs in this test come
        // from launch.
        UUID greeter = schedule("greeter", "greet", "<startTime>23:59</startTime><actualParameter><actualParameterName>who"
                + "</actualParameterName><value>world</value></actualParameter>");
        String first = launch("greeter");
        String second = launch("greeter");
        assertEquals("world", inTransaction(dao -> dao.get(JobImpl.class, UUID.fromString(first)).getProperty("who")
                .getValue()));
        String jobs = "<getJobsForSchedule><projectName>p</projectName><scheduleName>greeter</scheduleName></getJobsForSchedule>";
        // The schedule lists both of its jobs, in launch order.
        assertEquals(List.of(first, second), s_server.ok(s_admin, jobs).elements("job").stream()
                .map(job -> job.elementText("jobId")).collect(Collectors.toList()));
        assertTrue(getSchedule("greeter").elementText("lastRunTime") != null);

        // A deleted schedule is gone, its jobs stay; deleting it again deletes nothing.
        s_server.ok(s_admin, "<deleteSchedule><projectName>p</projectName><scheduleName>greeter</scheduleName></deleteSchedule>");
        // A second delete of the same schedule still succeeds and deletes nothing.
        s_server.ok(s_admin, "<deleteSchedule><projectName>p</projectName><scheduleName>greeter</scheduleName></deleteSchedule>");
        assertEquals("NoSuchSchedule", s_server.error(s_admin, jobs));
        assertTrue(triggers(greeter).isEmpty());
        assertEquals("NoSuchSchedule", s_server.error(s_admin, "<getSchedule><projectName>p</projectName><scheduleName>"
                + "greeter</scheduleName></getSchedule>"));
        // The first job can still be read and runs to completion after its schedule has been
        // deleted.
        await("the job completes", () -> "completed".equals(status(first)));

        // Once its job completes, a continuous schedule fires again (and meets the licence check);
        // any other waits for its next time.
        UUID continuous = schedule("continuous", "nothing", "<intervalUnits>continuous</intervalUnits>");
        UUID daily = schedule("daily", "nothing", "<startTime>23:59</startTime>");
        launch("daily");
        launch("continuous");
        await("the continuous schedule fires again", () -> !log(continuous).isEmpty());
        assertTrue(log(daily).isEmpty());
    }

    @Test
    void runningStepsHoldTheirResourcesAndAgentsFindAJobsFiles() throws Exception {
        s_server.ok(s_admin, "<createProcedure><projectName>p</projectName><procedureName>busy</procedureName></createProcedure>");
        s_server.ok(s_admin, "<createStep><projectName>p</projectName><procedureName>busy</procedureName><stepName>work"
                + "</stepName><command>sleep 3</command></createStep>");
        schedule("busy", "busy", "<startTime>23:59</startTime>");
        String jobId = launch("busy");
        await("the step runs", () -> {
            try {
                return "running".equals(step(jobId).elementText("status"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Element work = step(jobId);
        // While the step runs, the usage record names the resource, the step and the job.
        Element usage = s_server.ok(s_admin, "<getResourceUsage/>").element("resourceUsage");
        assertEquals(List.of("local", "work", jobId), List.of(usage.elementText("resourceName"),
                usage.elementText("jobStepName"), usage.elementText("jobId")));
        s_server.ok(s_admin, "<createUser><userName>bob</userName><password>bobpw</password></createUser>");
        String bob = s_server.login("bob", "bobpw");
        // Bob has no read privilege on "local", so its usage is hidden from him.
        assertTrue(s_server.ok(bob, "<getResourceUsage/>").elements("resourceUsage").isEmpty());
        s_server.ok(s_admin, "<createAclEntry><resourceName>local</resourceName><principalType>user</principalType>"
                + "<principalName>bob</principalName><readPrivilege>allow</readPrivilege></createAclEntry>");
        // With read access on the resource alone, bob sees the usage record but not its job id.
        usage = s_server.ok(bob, "<getResourceUsage/>").element("resourceUsage");
        assertEquals("local", usage.elementText("resourceName"));
        assertNull(usage.elementText("jobId"));

        // The agent asks where the step's files are.
        String agentId = inTransaction(dao -> s_server.bean(ResourceFactory.class).findByName("local").getAgent()
                .getId().toString());
        Element file = s_server.ok(s_admin, "<resolveFile><fromAgentId>" + agentId + "</fromAgentId><workspaceName>ws"
                + "</workspaceName><jobStepId>" + work.elementText("jobStepId") + "</jobStepId></resolveFile>")
                .element("resolveFile");
        String jobName = inTransaction(dao -> dao.get(JobImpl.class, UUID.fromString(jobId)).getName());
        assertEquals(s_workspace + "/" + jobName, file.elementText("unixJobDirectory"));
        assertEquals(work.elementText("logFileName"), file.elementText("stepLogFileName"));
        assertEquals("artifacts", file.elementText("artifactsDirectory"));
        // Without a jobStepId there is no step to resolve, and the call is refused with
        // InvalidJobStepParent.
        assertEquals("InvalidJobStepParent", s_server.error(s_admin, "<resolveFile><fromAgentId>" + agentId
                + "</fromAgentId><workspaceName>ws</workspaceName></resolveFile>"));

        // Once the job has completed, no usage record is left, so the step's hold on the resource
        // has been released.
        await("the job completes", () -> "completed".equals(status(jobId)));
        Element left = s_server.ok(s_admin, "<getResourceUsage/>");
        assertTrue(left.elements("resourceUsage").isEmpty(), left.asXML());
    }

    @Test
    void aPausedStepSchedulerAbortsNoLateStepUntilItResumes() throws Exception {
        s_server.ok(s_admin, "<createProcedure><projectName>p</projectName><procedureName>late</procedureName></createProcedure>");
        s_server.ok(s_admin, "<createStep><projectName>p</projectName><procedureName>late</procedureName><stepName>slow"
                + "</stepName><command>sleep 5</command><timeLimit>1</timeLimit><timeLimitUnits>seconds</timeLimitUnits>"
                + "</createStep>");
        schedule("late", "late", "<startTime>23:59</startTime>");
        // The pause is applied before launch; the step still starts, since it is running 2.5 s
        // later.
        s_server.ok(s_admin, "<pauseScheduler><paused>1</paused></pauseScheduler>");
        String jobId = launch("late");
        // This is 1.5 s past the limit, yet the paused scheduler has not aborted the step.
        Thread.sleep(2500);
        Element slow = step(jobId);
        assertEquals("running", slow.elementText("status"));
        assertNull(slow.elementText("errorCode"));
        // After the scheduler resumes, the overdue step gets the TIMEOUT error code while its 5 s
        // sleep is still going.
        s_server.ok(s_admin, "<pauseScheduler><paused>0</paused></pauseScheduler>");
        await("the late step is aborted", () -> {
            try {
                return "TIMEOUT".equals(step(jobId).elementText("errorCode"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
