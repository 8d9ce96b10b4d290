package com.ralvibex.commander.api;

import com.ralvibex.agent.AgentStandIn;
import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.JobOutcome;
import com.ralvibex.commander.client.domain.JobStatus;
import com.ralvibex.commander.client.domain.JobStep;
import com.ralvibex.commander.client.domain.StepErrorCode;
import com.ralvibex.commander.client.domain.impl.JobImpl;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.Operation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Running a procedure and following its job and the jobs and steps that outside tools report,
 * through a client of the server as its main starts it. The licence check refuses the
 * launches; behind it, a job made by the job factory ("launch", as runProcedure makes it) runs its
 * steps on the agent stand-in, which reports back to the server over HTTP.
 */
class ServerJobsTest {
    /**
     * Shared by every test: start builds it once and stop closes it.
     */
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
    private static AgentStandIn s_agent;
    /**
     * Session of the administrator returned by login; every request in these tests is sent with
     * it.
     */
    private static String s_admin;

    /**
     * The operation that launches a job behind runProcedure's licence check.
     */
    @Configuration
    static class Launch {
        /**
         * Both names point at the same bean, so a lookup under either name gets a
         * JobsTest.LaunchOperation.
         */
        @Bean(name = {"launchOperation", "launchApiOperation"})
        public Operation<?, ?> launchOperation() {
            return new JobsTest.LaunchOperation();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        s_agent = new AgentStandIn(0);
        // Passing Launch adds the launch operation bean to the server's context.
        s_server = new ServerHarness("serverJobs", Map.of(), Launch.class);
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        // A fresh temporary directory serves as the workspace's Unix path, so job files from
        // separate runs do not mix.
        Path workspace = Files.createTempDirectory("serverJobs");
        s_server.ok(s_admin, s_requests.createCreateWorkspaceRequest().setWorkspaceName("ws")
                .setAgentUnixPath(workspace.toString()));
        // The resource and its agent are made through the server's beans inside a transaction
        // rather than by requests; the callback returns null because it has to return a value.
        s_server.inTransaction(() -> {
            Resource resource = s_server.bean(ResourceFactory.class).create("local");
            AgentSettingsImpl settings = new AgentSettingsImpl();
            settings.setHostName("localhost");
            settings.setPort(s_agent.getPort());
            s_server.bean(AgentManager.class).assignAgent(resource, settings);
            resource.setWorkspaceName("ws");
            return null;
        });
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("jobs").setResourceName("local"));
    }

    @AfterAll
    static void stop() {
        s_server.close();
        s_agent.stop();
    }

    /**
     * Each step is given as "name|command", and the pipe is escaped because split takes a regex:
     * "compile|echo compiled" makes step compile with command "echo compiled".
     */
    private static String launch(String procedure, String... steps) throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("jobs").setProcedureName(procedure));
        for (String step : steps) {
            String[] nameAndCommand = step.split("\\|");
            s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("jobs").setProcedureName(procedure)
                    .setStepName(nameAndCommand[0]).setCommand(nameAndCommand[1]));
        }
        // Confirms that the licensed path is refused before the job is started through the raw
        // launch request.
        assertEquals("NoSuchLicense", s_server.error(s_admin, s_requests.createRunProcedureRequest()
                .setProjectName("jobs").setProcedureName(procedure)));
        CommanderObject launched = s_server.ok(s_admin, raw("launch", "projectName", "jobs", "procedureName", procedure));
        return launched.get("jobId");
    }

    /**
     * The job's details once it (or its step, when named) has the status.
     */
    private static Job await(String jobId, String stepName, JobStatus status) throws Exception {
        // Polls every 100 ms for at most 30 seconds. The sleep sits in the loop's update part, so
        // the first check runs at once.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            Job job = new JobImpl(s_server.<CommanderObject>ok(s_admin, raw("getJobDetails", "jobId", jobId)).getChild("job"));
            // With a step name, that step's status is compared instead of the job's.
            if ((stepName == null ? job.getStatus() : steps(job).get(stepName).getStatus()) == status) {
                return job;
            }
        }
        // Reached only after 30 seconds without the status.
        throw new AssertionError("The job " + jobId + " did not get to " + status);
    }

    private static Map<String, JobStep> steps(Job job) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so a job with two
        // steps of the same name fails here.
        return job.getSteps().stream().collect(Collectors.toMap(JobStep::getName, step -> step));
    }

    @Test
    void aProcedureRunsAsAJobThatIsFollowedRenamedAbortedAndDeleted() throws Exception {
        // The second step exits with 3 while the first succeeds, which gives the error outcome
        // checked below.
        String jobId = launch("build", "compile|echo compiled", "fail|exit 3");
        Job job = await(jobId, null, JobStatus.completed);
        assertEquals(JobOutcome.error, job.getOutcome());
        assertEquals(0, steps(job).get("compile").getExitCode());
        assertEquals(3, steps(job).get("fail").getExitCode());
        Job info = s_server.ok(s_admin, s_requests.createGetJobInfoRequest().setJobId(jobId));
        assertEquals(JobStatus.completed, info.getStatus());
        assertEquals("build", info.getProcedureName());
        assertTrue(s_server.ok(s_admin, s_requests.createGetJobsRequest()).stream()
                .anyMatch(listed -> job.getName().equals(listed.getName())));
        // After the rename, getJobStatus is asked with the new name "renamed" as its jobId and
        // still finds the job.
        s_server.ok(s_admin, raw("setJobName", "jobId", jobId, "newName", "renamed"));
        assertEquals("completed", s_server.<CommanderObject>ok(s_admin, raw("getJobStatus", "jobId", "renamed")).get("status"));

        // The 30-second sleep keeps "wait" running long enough for the abort to reach it. The
        // later step "next" must end up skipped.
        String waiting = launch("wait", "wait|sleep 30", "next|echo next");
        await(waiting, "wait", JobStatus.running);
        s_server.ok(s_admin, raw("abortJob", "jobId", waiting));
        Job aborted = await(waiting, null, JobStatus.completed);
        assertEquals(StepErrorCode.ABORTED, steps(aborted).get("wait").getErrorCode());
        assertEquals(JobOutcome.skipped, steps(aborted).get("next").getOutcome());

        // The delete waits until it is complete, so the getJobInfo that follows by id already sees
        // NoSuchJob even though the delete used the name.
        s_server.ok(s_admin, raw("deleteJob", "jobId", "renamed", "waitForDeleteToComplete", "1"));
        assertEquals("NoSuchJob", s_server.error(s_admin, s_requests.createGetJobInfoRequest().setJobId(jobId)));
    }

    @Test
    void jobsAreListedWhenTheSortKeyIsEmptyAndSummarizedWithoutALimit() throws Exception {
        Job job = s_server.ok(s_admin, s_requests.createGetJobInfoRequest().setJobId(launch("listed", "say|echo listed")));
        // An empty sort key must still return the list.
        assertTrue(s_server.ok(s_admin, s_requests.createGetJobsRequest().setSortKey("")).stream()
                .anyMatch(listed -> job.getName().equals(listed.getName())));
        // getJobSummaries is sent with no limit, and its entries are matched by jobName.
        assertTrue(s_server.ok(s_admin, raw("getJobSummaries")).<CommanderObject>getChildList("job").stream()
                .anyMatch(summary -> job.getName().equals(summary.get("jobName"))));
    }

    @Test
    void outsideToolsReportStepsOfTheirOwnInARunningJob() throws Exception {
        // createJob with no license is refused with NoAvailableLicenses.
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, raw("createJob", "projectName", "jobs")));
        // The 2-second sleep keeps the job running while an outside step is added to it.
        String jobId = launch("outside", "hold|sleep 2");
        Job job = await(jobId, "hold", JobStatus.running);
        // The outside step is hung under the job's path "/jobs/<job name>" and marked external, so
        // it is reported by the request sequence below instead of being run.
        CommanderObject external = s_server.ok(s_admin, raw("createJobStep", "parentPath", "/jobs/" + job.getName(),
                "jobStepName", "tool", "external", "1"));
        String stepId = external.getChild("jobStep").get("jobStepId");
        s_server.ok(s_admin, raw("modifyJobStep", "jobStepId", stepId, "status", "running"));
        // The external step completes with outcome warning and exit code 2. After that, the job's
        // outcome becomes warning.
        s_server.ok(s_admin, raw("completeJobStep", "jobStepId", stepId, "outcome", "warning", "exitCode", "2"));
        job = await(jobId, null, JobStatus.completed);
        assertEquals(JobOutcome.warning, job.getOutcome());
        assertEquals(2, steps(job).get("tool").getExitCode());
    }
}
