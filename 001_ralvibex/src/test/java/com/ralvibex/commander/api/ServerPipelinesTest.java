/*
 * Drives one running server through admin requests to check pipelines, stages, tasks, releases,
 * deployer applications, flows and workflow definitions. start builds the server once per class,
 * logs in as admin and creates project "p", which every test shares, so each test uses its own
 * pipeline, release, flow or definition names; stop closes the server. Each test first expects the
 * run-starting request (runPipeline, startRelease, runFlow or runWorkflow) to fail with
 * NoSuchLicense. It then starts the run with startPipeline, startFlow or startWorkflowRun, which
 * the nested configuration backs with the area tests' operations. Runs finish asynchronously, so
 * await polls a read request until a predicate holds.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.ServerHarness.RawRequest;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.Named;
import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.dao.Dao;
import com.ralvibex.operation.Operation;
import com.ralvibex.util.CrudMode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static com.ralvibex.commander.ServerHarness.fragment;
import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pipelines, releases, flows and workflows through a client of the server
 * as its main starts it. The licence check refuses each run; behind it, the runs begin through the
 * operations of the area tests, which do what follows the check.
 */
class ServerPipelinesTest {
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
    /**
     * The session returned by login; every request in this class is sent with it.
     */
    private static String s_admin;

    /**
     * The operations that start runs behind the licence checks of runPipeline (and startRelease),
     * runFlow and runWorkflow.
     */
    @Configuration
    static class BehindTheCheck {
        /**
         * Each bean is registered under two names, so a lookup by either name yields the same test
         * operation.
         */
        @Bean(name = {"startPipelineOperation", "startPipelineApiOperation"})
        public Operation<?, ?> startPipelineOperation() {
            return new PipelinesTest.StartOperation();
        }

        @Bean(name = {"startFlowOperation", "startFlowApiOperation"})
        public Operation<?, ?> startFlowOperation() {
            return new FlowsTest.StartOperation();
        }

        @Bean(name = {"startWorkflowRunOperation", "startWorkflowRunApiOperation"})
        public Operation<?, ?> startWorkflowRunOperation() {
            // Only this operation gets its mode set, to UPDATE, before it is handed to the server;
            // the other two beans are returned as built.
            Operation<?, ?> operation = new WorkflowsTest.RunBehindTheCheck();
            operation.setMode(CrudMode.UPDATE);
            return operation;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Passing BehindTheCheck.class puts the beans above into the server's context; Map.of()
        // adds no further settings.
        s_server = new ServerHarness("serverPipelines", Map.of(), BehindTheCheck.class);
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        // Project "p" is created once here, and every test builds its objects inside it.
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("p"));
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * namesAndValues alternate parameter name and value, e.g. "projectName", "p"; the request is
     * sent as admin and the answer returned.
     */
    private static CommanderObject ok(String name, Object... namesAndValues) throws Exception {
        return s_server.ok(s_admin, raw(name, namesAndValues));
    }

    /**
     * Returns the error code of a refused request, which the tests compare with codes such as
     * NoSuchLicense or NoSuchEntity.
     */
    private static String error(String name, Object... namesAndValues) throws Exception {
        return s_server.error(s_admin, raw(name, namesAndValues));
    }

    /**
     * Reads the leaf text of each child element called child, in response order; the deletion
     * check relies on it giving an empty list when there are no such children.
     */
    private static List<String> texts(CommanderObject response, String child, String leaf) {
        return response.<CommanderObject>getChildList(child).stream().map(item -> item.get(leaf)).collect(Collectors.toList());
    }

    private static List<String> names(Collection<? extends Named> objects) {
        return objects.stream().map(Named::getName).collect(Collectors.toList());
    }

    /**
     * The answer to the request once it satisfies the check.
     */
    private static CommanderObject await(Predicate<CommanderObject> check, String name, Object... namesAndValues)
            throws Exception {
        // Kept outside the loop so the failure message can show the last answer seen, or null if
        // no poll ran.
        CommanderObject answer = null;
        // Polls every 100 ms for up to 30 seconds, about 300 tries at most; the sleep runs only
        // after a poll that failed the check.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            answer = ok(name, namesAndValues);
            if (check.test(answer)) {
                return answer;
            }
        }
        // An AssertionError makes JUnit report a timeout as a test failure rather than an error.
        throw new AssertionError(name + " did not get there: " + answer);
    }

    /**
     * A run is done when pipelineRuntimeDetail/completed reads "1"; the detail is returned so
     * callers can check its outcome.
     */
    private static CommanderObject awaitRun(String runId) throws Exception {
        return await(run -> "1".equals(run.get("pipelineRuntimeDetail/completed")), "getPipelineRuntimeDetails",
                "flowRuntimeId", runId);
    }

    @Test
    void aPipelineRunWaitsForItsManualTaskAndIsDeleted() throws Exception {
        ok("createPipeline", "projectName", "p", "pipelineName", "ship");
        ok("createStage", "projectName", "p", "pipelineName", "ship", "stageName", "prod");
        // Though created after "prod", "dev" is placed before it by beforeStage, so the listing
        // below reads dev, prod.
        ok("createStage", "projectName", "p", "pipelineName", "ship", "stageName", "dev", "beforeStage", "prod");
        // A MANUAL task holds the run until admin, its approver, completes it.
        ok("createTask", "projectName", "p", "pipelineName", "ship", "stageName", "dev", "taskName", "check",
                "taskType", "MANUAL", "approver", "admin", "notificationTemplate", "tmpl");
        assertEquals(List.of("dev", "prod"), texts(ok("getStages", "projectName", "p", "pipelineName", "ship"),
                "stage", "stageName"));
        assertEquals("MANUAL", ok("getTask", "projectName", "p", "pipelineName", "ship", "stageName", "dev",
                "taskName", "check").get("task/taskType"));
        // The licence check refuses the run; the startPipeline request below starts it behind the
        // check.
        assertEquals("NoSuchLicense", error("runPipeline", "projectName", "p", "pipelineName", "ship"));

        String runId = ok("startPipeline", "projectName", "p", "pipelineName", "ship").get("flowRuntime/flowRuntimeId");
        // Waits until the run has reached the manual task, shown by its one task reading
        // "pending", before completing it.
        await(tasks -> texts(tasks, "task", "status").equals(List.of("pending")), "getPipelineStageRuntimeTasks",
                "flowRuntimeId", runId, "stageName", "dev");
        // The approve action goes in as a nested actualParameter built with fragment.
        ok("completeManualTask", "flowRuntimeId", runId, "stageName", "dev", "taskName", "check",
                "actualParameter", fragment("actualParameterName", "action", "value", "approve"));
        // The approval lets the run finish, with outcome "success".
        assertEquals("success", awaitRun(runId).get("pipelineRuntimeDetail/outcome"));
        assertEquals(List.of(runId), texts(ok("getPipelineRuntimes", "projectName", "p", "pipelineName", "ship"),
                "flowRuntime", "flowRuntimeId"));
        ok("deletePipelineRun", "flowRuntimeId", runId);
        // After deletion, the pipeline lists no runs at all.
        assertEquals(List.of(), texts(ok("getPipelineRuntimes", "projectName", "p", "pipelineName", "ship"),
                "flowRuntime", "flowRuntimeId"));
    }

    @Test
    void tasksMadeInOneBatchGoInTheirOrder() throws Exception {
        ok("createPipeline", "projectName", "p", "pipelineName", "two");
        ok("createStage", "projectName", "p", "pipelineName", "two", "stageName", "s");
        // PROCEDURE tasks must name an existing procedure, so "proc" is created first.
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("p").setProcedureName("proc"));
        // Five requests in one batch: two task creations, a read, a clone of the stage to "s2",
        // and a read of the clone.
        RawRequest[] requests = new RawRequest[5];
        for (int i = 0; i < 2; i++) {
            requests[i] = raw("createTask", "projectName", "p", "pipelineName", "two", "stageName", "s", "taskName", "t" + i,
                    "taskType", "PROCEDURE", "subproject", "p", "subprocedure", "proc");
        }
        requests[2] = raw("getTasks", "projectName", "p", "pipelineName", "two", "stageName", "s");
        requests[3] = raw("clone", "projectName", "p", "pipelineName", "two", "stageName", "s", "cloneName", "s2");
        requests[4] = raw("getTasks", "projectName", "p", "pipelineName", "two", "stageName", "s2");
        List<Object> answers = s_server.batch(s_admin, null, requests);
        // Answers come back indexed like the requests; the read at index 2 sees the tasks in
        // creation order, t0 then t1.
        assertEquals(List.of("t0", "t1"), texts((CommanderObject) answers.get(2), "task", "taskName"));
        // The cloned stage keeps the same task order.
        assertEquals(List.of("t0", "t1"), texts((CommanderObject) answers.get(4), "task", "taskName"));
    }

    @Test
    void aStageCreatedAgainWhereItIsStaysThere() throws Exception {
        ok("createPipeline", "projectName", "p", "pipelineName", "again");
        for (String stage : List.of("dev", "qa", "prod")) {
            ok("createStage", "projectName", "p", "pipelineName", "again", "stageName", stage);
        }
        // Without a place given, the stage goes after the one before the last: here itself.
        ok("createStage", "projectName", "p", "pipelineName", "again", "stageName", "qa");
        // Recreating "qa" leaves the order unchanged.
        assertEquals(List.of("dev", "qa", "prod"), texts(ok("getStages", "projectName", "p", "pipelineName", "again"),
                "stage", "stageName"));
    }

    @Test
    void deployerApplicationsGoToTheirOrderIndexFromOneAndShowTheirPlace() throws Exception {
        ok("createRelease", "projectName", "p", "releaseName", "ordered");
        // Applications join the release in order a1, a2, a3.
        for (String application : List.of("a1", "a2", "a3")) {
            ok("createApplication", "projectName", "p", "applicationName", application);
            ok("createDeployerApplication", "projectName", "p", "releaseName", "ordered", "applicationName", application);
        }
        // orderIndex "1" moves a3 to the front.
        ok("modifyDeployerApplication", "projectName", "p", "releaseName", "ordered", "applicationName", "a3",
                "orderIndex", "1");
        // Reads the stored index straight from the database inside a transaction; assertEquals
        // boxes 1 to an Integer, so the query must return an Integer 1.
        assertEquals(1, s_server.inTransaction(() -> s_server.bean(Dao.class).createQuery("select applicationOrderIndex "
                + "from DeployerApplication where application.name = :name").setParameter("name", "a3").uniqueResult()));
        // With a1 removed, the listing below shows a3, a2 renumbered 1 and 2, not 1 and 3.
        ok("removeDeployerApplication", "projectName", "p", "releaseName", "ordered", "applicationName", "a1");
        CommanderObject applications = ok("getDeployerApplications", "projectName", "p", "releaseName", "ordered");
        assertEquals(List.of("a3", "a2"), texts(applications, "deployerApplication", "applicationName"));
        assertEquals(List.of("1", "2"), texts(applications, "deployerApplication", "orderIndex"));
    }

    @Test
    void aReleaseRunsItsPipelineKeepsNotesAndCompletes() throws Exception {
        ok("createPipeline", "projectName", "p", "pipelineName", "rel");
        ok("createStage", "projectName", "p", "pipelineName", "rel", "stageName", "only");
        ok("createApplication", "projectName", "p", "applicationName", "app");
        // The release is tied to pipeline "rel"; its id is kept to start that pipeline for this
        // release.
        String releaseId = ok("createRelease", "projectName", "p", "releaseName", "r1", "pipelineName", "rel")
                .get("release/releaseId");
        assertEquals("PLANNED", ok("getRelease", "projectName", "p", "releaseName", "r1").get("release/releaseStatus"));
        ok("createDeployerApplication", "projectName", "p", "releaseName", "r1", "applicationName", "app");
        // An application with no process gets the validation code MissingProcess.
        assertEquals("MissingProcess", ok("getDeployerApplications", "projectName", "p", "releaseName", "r1")
                .get("deployerApplication/validationError/code"));
        ok("createNote", "projectName", "p", "releaseName", "r1", "noteName", "qa", "note", "Ready for QA");
        assertEquals("Ready for QA", ok("getNote", "projectName", "p", "releaseName", "r1", "noteName", "qa")
                .get("note/note"));
        assertEquals("NoSuchLicense", error("startRelease", "projectName", "p", "releaseName", "r1"));

        // Passing releaseId runs the pipeline on behalf of release r1.
        String runId = ok("startPipeline", "projectName", "p", "pipelineName", "rel", "releaseId", releaseId)
                .get("flowRuntime/flowRuntimeId");
        // The run must finish before the release is completed.
        awaitRun(runId);
        assertEquals("COMPLETED", ok("completeRelease", "projectName", "p", "releaseName", "r1").get("release/releaseStatus"));
        ok("deleteRelease", "projectName", "p", "releaseName", "r1");
        // After deletion, r1 is gone from the project's releases.
        assertTrue(!texts(ok("getReleases", "projectName", "p"), "release", "releaseName").contains("r1"));
    }

    @Test
    void aFlowRunEntersItsStatesAndIsCompletedByHand() throws Exception {
        ok("createFlow", "projectName", "p", "flowName", "f");
        // "wait" is a manual state, so the run stops there; "done" gets no type.
        ok("createFlowState", "projectName", "p", "flowName", "f", "flowStateName", "wait", "flowStateType", "manual");
        ok("createFlowState", "projectName", "p", "flowName", "f", "flowStateName", "done");
        // Transition "on" leads from wait to done.
        ok("createFlowTransition", "projectName", "p", "flowName", "f", "flowStateName", "wait",
                "flowTransitionName", "on", "targetState", "done");
        assertEquals(List.of("done"), texts(ok("getFlowTransitions", "projectName", "p", "flowName", "f",
                "flowStateName", "wait"), "flowTransition", "targetState"));
        assertEquals("NoSuchLicense", error("runFlow", "projectName", "p", "flowName", "f"));

        // Started behind the refused runFlow check, the run enters its first state, "wait".
        String runId = ok("startFlow", "projectName", "p", "flowName", "f").get("flowRuntime/flowRuntimeId");
        CommanderObject run = ok("getFlowRuntimeDetails", "flowRuntimeId", runId);
        assertEquals("1", run.get("flowRuntime/flowRuntimeState/active"));
        // Completing the active state by its id lets the run follow the transition to "done".
        ok("completeFlowRuntimeState", "flowRuntimeStateId", run.get("flowRuntime/flowRuntimeState/flowRuntimeStateId"));
        run = ok("getFlowRuntimeDetails", "flowRuntimeId", runId);
        // The run lists the states it entered, in order.
        assertEquals(List.of("wait", "done"), texts(run.getChild("flowRuntime"), "flowRuntimeState", "flowRuntimeStateName"));
        assertEquals("success", run.get("flowRuntime/outcome"));
        ok("deleteFlowRuntime", "flowRuntimeId", runId);
        // A deleted run can no longer be read.
        assertEquals("NoSuchFlowRuntime", error("getFlowRuntimeDetails", "flowRuntimeId", runId));
    }

    @Test
    void aWorkflowRunsFromItsDefinitionAndIsTransitionedByHand() throws Exception {
        // The workflow name template "wf" gives the name under which the started workflow is read
        // below.
        s_server.ok(s_admin, s_requests.createCreateWorkflowDefinitionRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd").setWorkflowNameTemplate("wf"));
        for (String state : new String[] {"review", "done"}) {
            s_server.ok(s_admin, s_requests.createCreateStateDefinitionRequest().setProjectName("p")
                    .setWorkflowDefinitionName("wd").setStateDefinitionName(state));
        }
        // A manual trigger means the transition fires only on a transitionWorkflow request.
        s_server.ok(s_admin, s_requests.createCreateTransitionDefinitionRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd").setStateDefinitionName("review").setTransitionDefinitionName("approve")
                .setTargetState("done").setTrigger(Trigger.manual));
        assertEquals(List.of("review", "done"), names(s_server.ok(s_admin, s_requests.createGetStateDefinitionsRequest()
                .setProjectName("p").setWorkflowDefinitionName("wd"))));
        assertEquals("wf", s_server.ok(s_admin, s_requests.createGetWorkflowDefinitionRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd")).getWorkflowNameTemplate());
        // The typed runWorkflow request is refused by the licence check like the raw ones.
        assertEquals("NoSuchLicense", s_server.error(s_admin, s_requests.createRunWorkflowRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd")));

        ok("startWorkflowRun", "projectName", "p", "workflowDefinitionName", "wd");
        Workflow workflow = s_server.ok(s_admin, s_requests.createGetWorkflowRequest().setProjectName("p").setWorkflowName("wf"));
        // The workflow begins in "review", the first state definition created.
        assertEquals("review", workflow.getActiveState());
        assertEquals(Trigger.manual, s_server.ok(s_admin, s_requests.createGetTransitionsRequest().setProjectName("p")
                .setWorkflowName("wf").setStateName("review")).get(0).getTrigger());
        s_server.ok(s_admin, s_requests.createTransitionWorkflowRequest().setProjectName("p").setWorkflowName("wf")
                .setStateName("review").setTransitionName("approve"));
        // Waits until the workflow has moved to "done" and reads as completed.
        await(answer -> "done".equals(answer.get("workflow/activeState")) && "1".equals(answer.get("workflow/completed")),
                "getWorkflow", "projectName", "p", "workflowName", "wf");
        // The workflow keeps both states it passed through, in order.
        assertEquals(List.of("review", "done"), names(s_server.ok(s_admin, s_requests.createGetStatesRequest()
                .setProjectName("p").setWorkflowName("wf"))));
        s_server.ok(s_admin, s_requests.createDeleteWorkflowRequest().setProjectName("p").setWorkflowName("wf"));
        // After deletion, the workflow is reported as NoSuchEntity.
        assertEquals("NoSuchEntity", s_server.error(s_admin, s_requests.createGetWorkflowRequest().setProjectName("p")
                .setWorkflowName("wf")));
    }

    @Test
    void aTaskModifiedWithoutItsSkipSettingKeepsIt() throws Exception {
        ok("createPipeline", "projectName", "p", "pipelineName", "keep");
        ok("createStage", "projectName", "p", "pipelineName", "keep", "stageName", "s");
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("p").setProcedureName("build"));
        // The task starts as skippable.
        ok("createTask", "projectName", "p", "pipelineName", "keep", "stageName", "s", "taskName", "t",
                "taskType", "PROCEDURE", "subproject", "p", "subprocedure", "build", "skippable", "1");
        // The modification sends only a description and leaves skippable out.
        ok("modifyTask", "projectName", "p", "pipelineName", "keep", "stageName", "s", "taskName", "t",
                "description", "builds");
        // The omitted setting keeps its old value rather than being cleared.
        assertEquals("1", ok("getTask", "projectName", "p", "pipelineName", "keep", "stageName", "s", "taskName", "t")
                .get("task/skippable"));
    }

    @Test
    void aTransitionDefinitionGivenAnUnknownTargetIsRefusedAndKeepsItsTarget() throws Exception {
        // No name template is needed here, since this test never starts a workflow.
        s_server.ok(s_admin, s_requests.createCreateWorkflowDefinitionRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd2"));
        for (String state : new String[] {"a", "b"}) {
            s_server.ok(s_admin, s_requests.createCreateStateDefinitionRequest().setProjectName("p")
                    .setWorkflowDefinitionName("wd2").setStateDefinitionName(state));
        }
        s_server.ok(s_admin, s_requests.createCreateTransitionDefinitionRequest().setProjectName("p")
                .setWorkflowDefinitionName("wd2").setStateDefinitionName("a").setTransitionDefinitionName("go")
                .setTargetState("b"));
        // A target that names no state definition is refused with InvalidStateDefinitionName.
        assertEquals("InvalidStateDefinitionName", error("modifyTransitionDefinition", "projectName", "p",
                "workflowDefinitionName", "wd2", "stateDefinitionName", "a", "transitionDefinitionName", "go",
                "targetState", "nowhere"));
        // The refused change leaves the transition's target as "b".
        assertEquals("b", ok("getTransitionDefinition", "projectName", "p", "workflowDefinitionName", "wd2",
                "stateDefinitionName", "a", "transitionDefinitionName", "go").get("transitionDefinition/targetState"));
    }
}
