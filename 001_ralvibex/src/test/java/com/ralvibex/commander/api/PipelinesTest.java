/*
 * Starts one in-process API server with a fixed set of project, procedure, application, pipeline,
 * release, note and deployer operations, plus an agent host with a local resource. It logs in as
 * admin once and sends every request as an XML string through ok and error. Setup creates project
 * p with procedure build, whose one step echoes; procedure tasks later run it as a job. Runs are
 * started through startPipeline, which StartOperation serves by creating the flow runtime of the
 * pipeline itself. await polls the run details until a condition holds. Every test builds its own
 * pipeline inside the shared project p, and stop() closes server and host after all tests.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Release;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pipelines, their stages, gates and tasks, their runs (started as runPipeline and startRelease
 * start them behind their licence checks), releases with their runs, deployers and notes.
 */
class PipelinesTest {
    /**
     * Assigned in start() only after s_host exists; the host reaches it through a supplier that
     * reads the field when called.
     */
    private static ApiFixture s_server;
    /**
     * Built first so its server URL can go into the server settings, and closed after the server
     * in stop().
     */
    private static AgentHost s_host;
    /**
     * Session returned by the admin login and passed by ok and error with every request.
     */
    private static String s_admin;

    /**
     * What runPipeline does behind its licence check (and startRelease through it): the run of the
     * pipeline's flow, started for the release when one is named.
     */
    static class StartOperation extends EntityCrudSupport<RunPipelineArguments, FlowRuntime> {
        /**
         * Nothing in this class assigns it; perform needs it set before it runs.
         */
        @Lazywired
        private FlowRuntimeFactory m_flowRuntimeFactory;

        /**
         * Takes RunPipelineArguments as its arguments and a pipeline as its entity, so
         * startPipeline names the pipeline by projectName and pipelineName.
         */
        StartOperation() {
            super(RunPipelineArguments.class, Type.pipeline);
        }

        @Override
        public void perform(@NotNull OperationContext<RunPipelineArguments, FlowRuntime> context) throws InterruptedException {
            // The base perform runs first, and only then is the pipeline loaded from the request.
            super.perform(context);
            Pipeline pipeline = m_entityLocator.loadRequired(context);
            // The run is built from the pipeline's flow, so its stages, gates and tasks are those
            // defined before the start.
            FlowRuntime run = m_flowRuntimeFactory.create(context, pipeline.getFlow(), null, null);
            // With a releaseId the run gets both the release object and its name. The release test
            // relies on this when getRelease returns the run and when deleting the release removes
            // it.
            if (context.getArguments().getReleaseId() != null) {
                Release release = m_entityLocator.loadRequired(context, Type.release.specifier(context.getArguments().getReleaseId()));
                run.setRelease(release);
                run.setReleaseName(release.getName());
            }
            // The response carries the run in its Details view; startRun reads
            // flowRuntime/flowRuntimeId from it.
            context.setOutcome(new SuccessWithResult<>(run, InfosetViews.Details.class));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The supplier reads s_server lazily, so it sees the server assigned on the next
        // statement.
        s_host = new AgentHost(() -> s_server);
        // Shared create-or-modify classes are registered twice, once with CREATE and once with
        // UPDATE. The entries added through internal are never sent by name from any test.
        s_server = new ApiFixture("pipelines").setting("server.url", s_host.getServerUrl())
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createApplication", new CreateOrModifyApplicationOperation(), CrudMode.CREATE)
                .operation("createApplicationTier", new CreateOrModifyApplicationTierOperation(), CrudMode.CREATE)
                .operation("createProcess", new CreateOrModifyProcessOperation(), CrudMode.CREATE)
                .operation("createProcessStep", new CreateOrModifyProcessStepOperation(), CrudMode.CREATE)
                .operation("createEnvironment", new CreateOrModifyEnvironmentOperation(), CrudMode.CREATE)
                .operation("addResourceToEnvironmentTier", new AddResourceToEnvironmentTierOperation())
                .operation("createWorkflowDefinition", new CreateOrModifyWorkflowDefinitionOperation(), CrudMode.CREATE)
                .operation("createStateDefinition", new CreateOrModifyStateDefinitionOperation(), CrudMode.CREATE)
                .operation("createPipeline", new CreateOrModifyPipelineOperation(), CrudMode.CREATE)
                .operation("modifyPipeline", new CreateOrModifyPipelineOperation(), CrudMode.UPDATE)
                .operation("getPipeline", new GetPipelineOperation())
                .operation("getPipelines", new GetPipelinesOperation())
                .operation("deletePipeline", new DeletePipelineOperation())
                .operation("createStage", new CreateOrModifyStageOperation(), CrudMode.CREATE)
                .operation("modifyStage", new CreateOrModifyStageOperation(), CrudMode.UPDATE)
                .operation("getStages", new GetStagesOperation())
                .operation("deleteStage", new DeleteStageOperation())
                .operation("createTask", new CreateOrModifyTaskOperation(), CrudMode.CREATE)
                .operation("modifyTask", new CreateOrModifyTaskOperation(), CrudMode.UPDATE)
                .operation("getTask", new GetTaskOperation())
                .operation("getTasks", new GetTasksOperation())
                .operation("deleteTask", new DeleteTaskOperation())
                .operation("finishCommand", new FinishCommandOperation())
                .operation("runPipeline", new RunPipelineOperation())
                .operation("startPipeline", new StartOperation())
                .operation("completeManualTask", new CompleteManualTaskOperation())
                .internal("completeFlowRuntimeStateOperation", new CompleteFlowRuntimeStateOperation(), CrudMode.READ)
                .operation("getPipelineRuntimes", new GetPipelineRuntimesOperation())
                .operation("getPipelineRuntimeDetails", new GetPipelineRuntimeDetailsOperation())
                .operation("getPipelineStageRuntimeTasks", new GetPipelineStageRuntimeTasksOperation())
                .operation("abortPipelineRun", new AbortPipelineRunOperation())
                .internal("abortFlowRuntimeOperation", new AbortFlowRuntimeOperation(), CrudMode.UPDATE)
                .operation("deletePipelineRun", new DeletePipelineRunOperation())
                .internal("deleteFlowRuntimeOperation", new DeleteFlowRuntimeOperation(), CrudMode.DELETE)
                .operation("createRelease", new CreateOrModifyReleaseOperation(), CrudMode.CREATE)
                .operation("modifyRelease", new CreateOrModifyReleaseOperation(), CrudMode.UPDATE)
                .operation("getRelease", new GetReleaseOperation())
                .operation("deleteRelease", new DeleteReleaseOperation())
                .operation("startRelease", new StartReleaseOperation())
                .operation("completeRelease", new CompleteReleaseOperation())
                .internal("getPipelineRuntimesOperation", new GetPipelineRuntimesOperation(), CrudMode.READ)
                .operation("createNote", new CreateOrModifyNoteOperation(), CrudMode.CREATE)
                .operation("modifyNote", new CreateOrModifyNoteOperation(), CrudMode.UPDATE)
                .operation("getNotes", new GetNotesOperation())
                .operation("deleteNote", new DeleteNoteOperation())
                .operation("getJobNotes", new GetJobNotesOperation())
                .operation("createDeployerApplication", new CreateOrModifyDeployerApplicationOperation(), CrudMode.CREATE)
                .operation("modifyDeployerApplication", new CreateOrModifyDeployerApplicationOperation(), CrudMode.UPDATE)
                .operation("getPipelineStageRuntimeDeployerTasks", new GetPipelineStageRuntimeDeployerTasksOperation())
                .operation("getDeployerApplications", new GetDeployerApplicationsOperation())
                .operation("removeDeployerApplication", new RemoveDeployerApplicationOperation())
                .operation("createDeployerConfiguration", new CreateOrModifyDeployerConfigurationOperation(), CrudMode.CREATE)
                .operation("validateDeployer", new ValidateDeployerOperation())
                .start();
        // One login for the whole class; every helper reuses this session.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // The project and the qa environment tier below name their resource local.
        s_host.addLocalResource(s_server, Files.createTempDirectory("pipelines").toString());
        // Project p names resource local; every pipeline, release and application of the tests
        // lives in this project.
        ok("<createProject><projectName>p</projectName><resourceName>local</resourceName></createProject>");
        ok("<createProcedure><projectName>p</projectName><procedureName>build</procedureName></createProcedure>");
        // echo exits with success, so a procedure task calling build reaches success and the run
        // moves on to its next task.
        ok("<createStep><projectName>p</projectName><procedureName>build</procedureName><stepName>compile</stepName>"
                + "<command>echo built</command></createStep>");
    }

    @AfterAll
    static void stop() {
        s_server.close();
        s_host.close();
    }

    /**
     * Returns the response element of a request that must succeed, sent as admin.
     */
    private static Element ok(String request) throws Exception {
        return s_server.ok(s_admin, request);
    }

    /**
     * Returns the error code of a failing request as text, for comparison with an expected code
     * such as DuplicateTask.
     */
    private static String error(String request) throws Exception {
        return s_server.error(s_admin, request);
    }

    /**
     * Reads the <element>Name text of each child in document order; names(r, "stage") collects
     * stageName from every stage child.
     */
    private static List<String> names(Element response, String element) {
        return response.elements(element).stream().map(item -> item.elementText(element + "Name")).collect(Collectors.toList());
    }

    /**
     * Creates a stage of project p; extra is raw XML such as beforeStage or afterStage, inserted
     * before the closing tag.
     */
    private static void stage(String pipeline, String stage, String extra) throws Exception {
        ok("<createStage><projectName>p</projectName><pipelineName>" + pipeline + "</pipelineName><stageName>" + stage
                + "</stageName>" + extra + "</createStage>");
    }

    /**
     * Sends through error, so the result is the error code of a failed creation. Tests that only
     * build a pipeline ignore it.
     */
    private static String task(String pipeline, String stage, String task, String extra) throws Exception {
        return error("<createTask><projectName>p</projectName><pipelineName>" + pipeline + "</pipelineName><stageName>"
                + stage + "</stageName><taskName>" + task + "</taskName>" + extra + "</createTask>");
    }

    /**
     * A null gate leaves out gateType and lists the stage's own tasks; a POST or PRE gate lists
     * only the tasks of that gate.
     */
    private static List<String> tasks(String pipeline, String stage, String gate) throws Exception {
        return names(ok("<getTasks><projectName>p</projectName><pipelineName>" + pipeline + "</pipelineName><stageName>"
                + stage + "</stageName>" + (gate == null ? "" : "<gateType>" + gate + "</gateType>") + "</getTasks>"), "task");
    }

    private static Element run(String runId) throws Exception {
        return ok("<getPipelineRuntimeDetails><flowRuntimeId>" + runId + "</flowRuntimeId></getPipelineRuntimeDetails>");
    }

    /**
     * extra may carry a releaseId, which StartOperation turns into a link between run and release.
     */
    private static String startRun(String pipeline, String extra) throws Exception {
        return ok("<startPipeline><projectName>p</projectName><pipelineName>" + pipeline + "</pipelineName>" + extra
                + "</startPipeline>").element("flowRuntime").elementText("flowRuntimeId");
    }

    /**
     * Completes a manual or approval task by passing the actual parameter action, approve or
     * reject. A null gate is for a task of the stage itself, and the result is the error code if
     * one comes back.
     */
    private static String complete(String runId, String stage, String gate, String task, String action) throws Exception {
        return error("<completeManualTask><flowRuntimeId>" + runId + "</flowRuntimeId><stageName>" + stage + "</stageName>"
                + (gate == null ? "" : "<gateType>" + gate + "</gateType>") + "<taskName>" + task + "</taskName>"
                + "<actualParameter><actualParameterName>action</actualParameterName><value>" + action + "</value>"
                + "</actualParameter></completeManualTask>");
    }

    /**
     * Waits until the run's details satisfy the check.
     */
    private static Element await(String runId, Function<Element, Boolean> check) throws Exception {
        // Checks at most every 100 ms for 30 seconds. The sleep is the loop's update step, so a
        // check that passes on the first read returns without waiting.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            Element details = run(runId);
            if (check.apply(details)) {
                return details;
            }
        }
        // On timeout the message holds a fresh read of the run's details.
        throw new AssertionError("The run did not get there: " + run(runId).asXML());
    }

    /**
     * Maps each stage to stageName/activeTask, with a missing active task read as empty, and keeps
     * the first that does not end in a slash. Stages dev with check and prod with none give dev/
     * and prod/..., so the result is dev/check; with no active task anywhere it is empty.
     */
    private static String activeTask(Element details) {
        return details.element("pipelineRuntimeDetail").elements("stageRuntimeDetail").stream()
                .map(stage -> stage.elementText("stageName") + "/" + Objects.toString(stage.elementText("activeTask"), ""))
                .filter(name -> !name.endsWith("/")).findFirst().orElse("");
    }

    @Test
    void stagesAndTasksKeepTheirOrderAndTheirRules() throws Exception {
        ok("<createPipeline><projectName>p</projectName><pipelineName>order</pipelineName></createPipeline>");
        ok("<createPipeline><projectName>p</projectName><pipelineName>other</pipelineName></createPipeline>");
        // Renaming order onto the name of pipeline other is refused.
        assertEquals("DuplicatePipeline", error("<modifyPipeline><projectName>p</projectName><pipelineName>order</pipelineName>"
                + "<newName>other</newName></modifyPipeline>"));
        stage("order", "test", "");
        stage("order", "prod", "");
        // test and prod were appended in creation order; build goes before test and qa after it,
        // giving build, test, qa, prod.
        stage("order", "build", "<beforeStage>test</beforeStage>");
        stage("order", "qa", "<afterStage>test</afterStage>");
        assertEquals(List.of("build", "test", "qa", "prod"), names(ok("<getStages><projectName>p</projectName>"
                + "<pipelineName>order</pipelineName></getStages>"), "stage"));
        // beforeStage and afterStage together are refused, and so is a request without
        // pipelineName below.
        assertEquals("InvalidOperationArguments", error("<createStage><projectName>p</projectName><pipelineName>order"
                + "</pipelineName><stageName>x</stageName><beforeStage>test</beforeStage><afterStage>qa</afterStage></createStage>"));
        assertEquals("NoSuchStage", error("<createStage><projectName>p</projectName><pipelineName>order</pipelineName>"
                + "<stageName>x</stageName><afterStage>none</afterStage></createStage>"));
        assertEquals("InvalidOperationArguments", error("<createStage><projectName>p</projectName><stageName>x</stageName>"
                + "<afterStage>test</afterStage></createStage>"));
        assertEquals("DuplicateStageName", error("<modifyStage><projectName>p</projectName><pipelineName>order</pipelineName>"
                + "<stageName>qa</stageName><newName>prod</newName></modifyStage>"));
        // Deleting qa leaves build, test, prod in their order.
        ok("<deleteStage><projectName>p</projectName><pipelineName>order</pipelineName><stageName>qa</stageName></deleteStage>");
        assertEquals(List.of("build", "test", "prod"), names(ok("<getStages><projectName>p</projectName>"
                + "<pipelineName>order</pipelineName></getStages>"), "stage"));

        // unit is a procedure task on p/build and package has no type given; lint placed before
        // unit gives lint, unit, package.
        assertEquals("", task("order", "build", "unit", "<taskType>PROCEDURE</taskType><subproject>p</subproject>"
                + "<subprocedure>build</subprocedure>"));
        assertEquals("", task("order", "build", "package", ""));
        assertEquals("", task("order", "build", "lint", "<beforeTask>unit</beforeTask>"));
        assertEquals(List.of("lint", "unit", "package"), tasks("order", "build", null));
        // Moving lint after package puts it last: unit, package, lint.
        ok("<modifyTask><projectName>p</projectName><pipelineName>order</pipelineName><stageName>build</stageName>"
                + "<taskName>lint</taskName><afterTask>package</afterTask></modifyTask>");
        assertEquals(List.of("unit", "package", "lint"), tasks("order", "build", null));
        assertEquals("DuplicateTask", task("order", "build", "unit", ""));
        // A procedure task needs a subprocedure, a missing one gives NoSuchProcedure, and an
        // instruction on a procedure task is refused.
        assertEquals("InvalidArgument", task("order", "build", "x", "<taskType>PROCEDURE</taskType><subproject>p</subproject>"));
        assertEquals("NoSuchProcedure", task("order", "build", "x", "<taskType>PROCEDURE</taskType><subproject>p</subproject>"
                + "<subprocedure>none</subprocedure>"));
        assertEquals("InvalidArgument", task("order", "build", "x", "<taskType>PROCEDURE</taskType><subproject>p</subproject>"
                + "<subprocedure>build</subprocedure><instruction>do it</instruction>"));
        // A MANUAL task in the PRE gate of test is refused with InvalidTaskType, while the POST
        // gate below accepts an APPROVAL task.
        assertEquals("InvalidTaskType", task("order", "test", "x", "<gateType>PRE</gateType><taskType>MANUAL</taskType>"));
        assertEquals("NoSuchTask", task("order", "build", "x", "<afterTask>none</afterTask>"));
        // Approvers of a manual task are told through a notifier, which needs a template.
        assertEquals("MissingArgument", task("order", "test", "x", "<taskType>MANUAL</taskType><approver>admin</approver>"));
        // With a notificationTemplate the same approver set is accepted.
        assertEquals("", task("order", "test", "sign", "<gateType>POST</gateType><taskType>APPROVAL</taskType>"
                + "<approver>admin</approver><notificationTemplate>tmpl</notificationTemplate>"));
        // sign is listed only under gateType POST; the stage test itself still has no tasks.
        assertEquals(List.of("sign"), tasks("order", "test", "POST"));
        assertEquals(List.of(), tasks("order", "test", null));
        ok("<deleteTask><projectName>p</projectName><pipelineName>order</pipelineName><stageName>build</stageName>"
                + "<taskName>package</taskName></deleteTask>");
        assertEquals(List.of("unit", "lint"), tasks("order", "build", null));
        // runPipeline answers NoSuchLicense in this setup, so the other tests start their runs
        // through startPipeline instead.
        assertEquals("NoSuchLicense", error("<runPipeline><projectName>p</projectName><pipelineName>order</pipelineName>"
                + "</runPipeline>"));
        ok("<deletePipeline><projectName>p</projectName><pipelineName>order</pipelineName></deletePipeline>");
        // Other tests put their pipelines into project p as well, so only the name order is
        // checked for absence.
        assertEquals(List.of(), names(ok("<getPipelines><projectName>p</projectName></getPipelines>"), "pipeline").stream()
                .filter("order"::equals).collect(Collectors.toList()));
    }

    @Test
    void aRunGoesThroughStagesTasksAndGatesUntilAnApproverRejects() throws Exception {
        ok("<createPipeline><projectName>p</projectName><pipelineName>flow</pipelineName></createPipeline>");
        stage("flow", "dev", "");
        stage("flow", "prod", "");
        // dev runs compile (procedure build) and then the manual task check; prod has the approval
        // gate ready before its deploy task.
        task("flow", "dev", "compile", "<taskType>PROCEDURE</taskType><subproject>p</subproject><subprocedure>build</subprocedure>");
        task("flow", "dev", "check", "<taskType>MANUAL</taskType><approver>admin</approver>"
                + "<notificationTemplate>tmpl</notificationTemplate>");
        task("flow", "prod", "ready", "<gateType>PRE</gateType><taskType>APPROVAL</taskType><approver>admin</approver>"
                + "<notificationTemplate>tmpl</notificationTemplate>");
        task("flow", "prod", "deploy", "<taskType>PROCEDURE</taskType><subproject>p</subproject><subprocedure>build</subprocedure>");

        String runId = startRun("flow", "");
        // The procedure runs as a job on the agent; the manual task then waits for its approver.
        Element details = await(runId, run -> activeTask(run).equals("dev/check"));
        Element tasks = ok("<getPipelineStageRuntimeTasks><flowRuntimeId>" + runId + "</flowRuntimeId><stageName>dev"
                + "</stageName></getPipelineStageRuntimeTasks>");
        // Statuses come in definition order: compile has finished, check waits for its approver.
        assertEquals(List.of("compile:success", "check:pending"), tasks.elements("task").stream()
                .map(task -> task.elementText("taskName") + ":" + task.elementText("status")).collect(Collectors.toList()));
        assertEquals("dev", details.element("pipelineRuntimeDetail").elementText("activeStage"));
        // A task name the stage does not have gives InvalidTaskName; approving check lets the run
        // leave dev.
        assertEquals("InvalidTaskName", complete(runId, "dev", null, "none", "approve"));
        assertEquals("", complete(runId, "dev", null, "check", "approve"));
        // While the PRE gate of prod waits, no stage reports an active task and activeStage reads
        // prod.
        await(runId, run -> activeTask(run).isEmpty() && "prod".equals(run.element("pipelineRuntimeDetail")
                .elementText("activeStage")));
        Element runs = ok("<getPipelineRuntimes><projectName>p</projectName><pipelineName>flow</pipelineName>"
                + "</getPipelineRuntimes>");
        // admin is the approver of ready, and the listing reports 1 for the logged-in admin.
        assertEquals("1", runs.element("flowRuntime").elementText("allowCurrentUserToApprove"));
        // The approval of the gate before "prod" is rejected: the run ends in error without "deploy".
        assertEquals("", complete(runId, "prod", "PRE", "ready", "reject"));
        // After the rejection, completed turns to 1.
        details = await(runId, run -> "1".equals(run.element("pipelineRuntimeDetail").elementText("completed")));
        assertEquals("error", details.element("pipelineRuntimeDetail").elementText("outcome"));
        // Index 1 is prod: its own task deploy never ran, so it counts 0, while its gate counts
        // the rejected ready as 1.
        Element prod = details.element("pipelineRuntimeDetail").elements("stageRuntimeDetail").get(1);
        assertEquals("0", prod.elementText("completedTaskCount"));
        assertEquals("1", prod.elements("gateRuntimeDetail").get(0).elementText("completedTaskCount"));

        // An aborted run ends in error at once; a deleted one is gone.
        String aborted = startRun("flow", "");
        // The abort is sent while this second run waits at dev/check.
        await(aborted, run -> activeTask(run).equals("dev/check"));
        ok("<abortPipelineRun><flowRuntimeId>" + aborted + "</flowRuntimeId></abortPipelineRun>");
        // Read directly, without await.
        assertEquals("error", run(aborted).element("pipelineRuntimeDetail").elementText("outcome"));
        // The gate of an aborted run cannot be completed any more: InvalidFlowRuntimeStateId.
        assertEquals("InvalidFlowRuntimeStateId", complete(aborted, "prod", "PRE", "ready", "approve"));
        ok("<deletePipelineRun><flowRuntimeId>" + aborted + "</flowRuntimeId></deletePipelineRun>");
        // The first run of flow may still be listed, so only entries with the aborted id are
        // counted.
        assertEquals(0, ok("<getPipelineRuntimes><projectName>p</projectName><pipelineName>flow</pipelineName>"
                + "</getPipelineRuntimes>").elements("flowRuntime").stream()
                .filter(run -> run.elementText("flowRuntimeId").equals(aborted)).count());
    }

    @Test
    void releasesRunTheirPipelineWithProcessesWorkflowsAndDeployersAndKeepNotes() throws Exception {
        // An application whose process "deploy" runs a step on the resource of its environment "qa".
        ok("<createApplication><projectName>p</projectName><applicationName>app</applicationName></createApplication>");
        ok("<createApplicationTier><projectName>p</projectName><applicationName>app</applicationName>"
                + "<applicationTierName>front</applicationTierName></createApplicationTier>");
        ok("<createProcess><projectName>p</projectName><applicationName>app</applicationName><processName>deploy"
                + "</processName></createProcess>");
        ok("<createProcessStep><projectName>p</projectName><applicationName>app</applicationName><processName>deploy"
                + "</processName><processStepName>go</processStepName><applicationTierName>front</applicationTierName>"
                + "<command>true</command></createProcessStep>");
        // Environment qa is built from app, and its tier front gets resource local, where step go
        // of process deploy runs.
        ok("<createEnvironment><projectName>p</projectName><environmentName>qa</environmentName><applicationName>app"
                + "</applicationName></createEnvironment>");
        ok("<addResourceToEnvironmentTier><projectName>p</projectName><environmentName>qa</environmentName>"
                + "<environmentTierName>front</environmentTierName><resourceName>local</resourceName>"
                + "</addResourceToEnvironmentTier>");
        ok("<createWorkflowDefinition><projectName>p</projectName><workflowDefinitionName>wf</workflowDefinitionName>"
                + "</createWorkflowDefinition>");
        // start is marked startable, so a WORKFLOW task can name it as its starting state.
        ok("<createStateDefinition><projectName>p</projectName><workflowDefinitionName>wf</workflowDefinitionName>"
                + "<stateDefinitionName>start</stateDefinitionName><startable>1</startable></createStateDefinition>");

        ok("<createPipeline><projectName>p</projectName><pipelineName>rel</pipelineName></createPipeline>");
        stage("rel", "only", "");
        // Shared XML of a PROCESS task on process deploy of app; without an environmentName it is
        // refused, and an unknown one gives NoSuchEnvironment.
        String process = "<taskType>PROCESS</taskType><subproject>p</subproject><subapplication>app</subapplication>"
                + "<subprocess>deploy</subprocess>";
        assertEquals("MissingArgument", task("rel", "only", "install", process));
        assertEquals("NoSuchEnvironment", task("rel", "only", "install", process + "<environmentName>none</environmentName>"));
        task("rel", "only", "install", process + "<environmentName>qa</environmentName>");
        // A starting state the workflow does not define gives NoSuchStateDefinition.
        assertEquals("NoSuchStateDefinition", task("rel", "only", "review", "<taskType>WORKFLOW</taskType><subproject>p"
                + "</subproject><subworkflowDefinition>wf</subworkflowDefinition><subworkflowStartingState>none"
                + "</subworkflowStartingState>"));
        task("rel", "only", "review", "<taskType>WORKFLOW</taskType><subproject>p</subproject><subworkflowDefinition>wf"
                + "</subworkflowDefinition><subworkflowStartingState>start</subworkflowStartingState>");
        // ship names no application of its own; what it deploys comes from the release's deployer
        // configuration further down.
        task("rel", "only", "ship", "<taskType>DEPLOYER</taskType>");
        task("rel", "only", "wait", "<taskType>MANUAL</taskType><approver>admin</approver><notificationTemplate>t</notificationTemplate>");

        // A release without a pipeline cannot start: MissingReleasePipeline.
        ok("<createRelease><projectName>p</projectName><releaseName>empty</releaseName></createRelease>");
        assertEquals("MissingReleasePipeline", error("<startRelease><projectName>p</projectName><releaseName>empty"
                + "</releaseName></startRelease>"));
        assertEquals("NoSuchPipeline", error("<createRelease><projectName>p</projectName><releaseName>r</releaseName>"
                + "<pipelineName>none</pipelineName></createRelease>"));
        // An end date before the start date gives InvalidDateRange.
        assertEquals("InvalidDateRange", error("<createRelease><projectName>p</projectName><releaseName>r</releaseName>"
                + "<plannedStartDate>2030-05-02</plannedStartDate><plannedEndDate>2030-05-01</plannedEndDate></createRelease>"));
        Element release = ok("<createRelease><projectName>p</projectName><releaseName>r</releaseName><pipelineName>rel"
                + "</pipelineName></createRelease>").element("release");
        // A new release is PLANNED; startRelease then stops at NoSuchLicense, like runPipeline
        // does.
        assertEquals("PLANNED", release.elementText("releaseStatus"));
        assertEquals("NoSuchLicense", error("<startRelease><projectName>p</projectName><releaseName>r</releaseName>"
                + "</startRelease>"));

        // The release's deployer deploys the application by its process on "qa" in the stage.
        String application = "<projectName>p</projectName><releaseName>r</releaseName><applicationName>app</applicationName>";
        // Each deployer request repeats project, release and application; naming a missing process
        // fails.
        assertEquals("NoSuchProcess", error("<createDeployerApplication>" + application + "<processName>none</processName>"
                + "</createDeployerApplication>"));
        // Created without a process, the application is accepted but listed with validation error
        // MissingProcess until the modify below sets deploy.
        ok("<createDeployerApplication>" + application + "</createDeployerApplication>");
        assertEquals("MissingProcess", ok("<getDeployerApplications><projectName>p</projectName><releaseName>r</releaseName>"
                + "</getDeployerApplications>").element("deployerApplication").element("validationError").elementText("code"));
        ok("<modifyDeployerApplication>" + application + "<processName>deploy</processName></modifyDeployerApplication>");
        // Configuring a missing stage fails outright, while validateDeployer reports an unknown
        // environment inside its response.
        assertEquals("NoSuchStage", error("<createDeployerConfiguration>" + application + "<stageName>none</stageName>"
                + "</createDeployerConfiguration>"));
        assertEquals("NoSuchEnvironment", ok("<validateDeployer>" + application + "<stageName>only</stageName>"
                + "<environmentName>none</environmentName></validateDeployer>").element("deployerConfiguration")
                .element("validationError").elementText("code"));
        // A configuration for stage only on qa comes back without validationError.
        assertEquals(null, ok("<createDeployerConfiguration>" + application + "<stageName>only</stageName><environmentName>"
                + "qa</environmentName></createDeployerConfiguration>").element("deployerConfiguration").element("validationError"));

        // Started with the release id, the run is tied to release r.
        String runId = startRun("rel", "<releaseId>" + release.elementText("releaseId") + "</releaseId>");
        // The process's job, the workflow (which completes on its own) and the deployer's run complete
        // their tasks.
        await(runId, run -> activeTask(run).equals("only/wait"));
        List<Element> tasks = ok("<getPipelineStageRuntimeTasks><flowRuntimeId>" + runId + "</flowRuntimeId><stageName>only"
                + "</stageName></getPipelineStageRuntimeTasks>").elements("task");
        // Tasks in order: install, review and ship have succeeded, and wait holds the run.
        assertEquals(List.of("install:success", "review:success", "ship:success", "wait:pending"), tasks.stream()
                .map(task -> task.elementText("taskName") + ":" + task.elementText("status")).collect(Collectors.toList()));
        Element deployed = ok("<getPipelineStageRuntimeDeployerTasks><flowRuntimeId>" + runId + "</flowRuntimeId><stageName>"
                + "only</stageName><taskName>ship</taskName></getPipelineStageRuntimeDeployerTasks>").element("task");
        // The deployer task's entry reports process deploy of app with success.
        assertEquals("app:deploy:success", deployed.elementText("subapplication") + ":" + deployed.elementText("subprocess")
                + ":" + deployed.elementText("status"));
        // The release cannot complete while its run waits at wait.
        assertEquals("ReleaseStillRunning", error("<completeRelease><projectName>p</projectName><releaseName>r</releaseName>"
                + "</completeRelease>"));
        // getRelease shows the run started with its id.
        assertEquals(runId, ok("<getRelease><projectName>p</projectName><releaseName>r</releaseName></getRelease>")
                .element("release").element("flowRuntime").elementText("flowRuntimeId"));

        // Notes: a job of the release's run shows them.
        ok("<createNote><projectName>p</projectName><releaseName>r</releaseName><noteName>qa</noteName>"
                + "<note>Ready for QA</note></createNote>");
        ok("<createNote><projectName>p</projectName><releaseName>r</releaseName><noteName>second</noteName>"
                + "<note>text</note></createNote>");
        // Creating a note under a name in use gives DuplicateNote; renaming onto one gives
        // DuplicateNoteName.
        assertEquals("DuplicateNote", error("<createNote><projectName>p</projectName><releaseName>r</releaseName>"
                + "<noteName>second</noteName><note>again</note></createNote>"));
        assertEquals("DuplicateNoteName", error("<modifyNote><projectName>p</projectName><releaseName>r</releaseName>"
                + "<noteName>second</noteName><newName>qa</newName></modifyNote>"));
        ok("<deleteNote><projectName>p</projectName><releaseName>r</releaseName><noteName>second</noteName></deleteNote>");
        assertEquals(List.of("qa"), names(ok("<getNotes><projectName>p</projectName><releaseName>r</releaseName>"
                + "</getNotes>"), "note"));
        // tasks.get(0) is install, whose job ran the process; that job lists the release's
        // remaining note qa.
        assertEquals(List.of("qa"), names(ok("<getJobNotes><jobId>" + tasks.get(0).elementText("jobId") + "</jobId>"
                + "</getJobNotes>"), "note"));

        // The release completes once its run has; deleting it deletes its runs.
        assertEquals("", complete(runId, "only", null, "wait", "approve"));
        // Approving wait lets the run finish, and only after that does completeRelease succeed.
        await(runId, run -> "1".equals(run.element("pipelineRuntimeDetail").elementText("completed")));
        assertEquals("COMPLETED", ok("<completeRelease><projectName>p</projectName><releaseName>r</releaseName>"
                + "</completeRelease>").element("release").elementText("releaseStatus"));
        // A completed release cannot be started again.
        assertEquals("ReleaseAlreadyCompleted", error("<startRelease><projectName>p</projectName><releaseName>r"
                + "</releaseName></startRelease>"));
        ok("<removeDeployerApplication>" + application + "</removeDeployerApplication>");
        // Removing the only deployer application leaves the list empty.
        assertTrue(ok("<getDeployerApplications><projectName>p</projectName><releaseName>r</releaseName>"
                + "</getDeployerApplications>").elements("deployerApplication").isEmpty());
        ok("<deleteRelease><projectName>p</projectName><releaseName>r</releaseName></deleteRelease>");
        // The run id is now unknown to getPipelineStageRuntimeTasks.
        assertEquals("NoSuchFlowRuntime", error("<getPipelineStageRuntimeTasks><flowRuntimeId>" + runId
                + "</flowRuntimeId><stageName>only</stageName></getPipelineStageRuntimeTasks>"));
    }

    @Test
    void deployerTasksOfAStageAreFoundWhateverTheCaseOfItsName() throws Exception {
        ok("<createPipeline><projectName>p</projectName><pipelineName>cased</pipelineName></createPipeline>");
        stage("cased", "Build", "");
        // The deployer task is skipped, so its tasks come from the definition.
        task("cased", "Build", "ship", "<taskType>DEPLOYER</taskType><enabled>0</enabled>");
        // A manual task after ship keeps the run waiting, so the request below finds it still
        // there.
        task("cased", "Build", "wait", "<taskType>MANUAL</taskType><approver>admin</approver><notificationTemplate>t"
                + "</notificationTemplate>");
        String runId = startRun("cased", "");
        // The stage was created as Build.
        await(runId, run -> activeTask(run).equals("Build/wait"));
        // Names the stage in lower case; the request still goes through ok, so Build and its
        // deployer task are found.
        ok("<getPipelineStageRuntimeDeployerTasks><flowRuntimeId>" + runId + "</flowRuntimeId><stageName>build</stageName>"
                + "<taskName>ship</taskName></getPipelineStageRuntimeDeployerTasks>");
        // Rejecting wait completes the manual task, which ends the run.
        assertEquals("", complete(runId, "Build", null, "wait", "reject"));
    }

    @Test
    void aStageRenamedOnlyInCaseOntoAnotherStagesNameIsADuplicate() throws Exception {
        ok("<createPipeline><projectName>p</projectName><pipelineName>cases</pipelineName></createPipeline>");
        stage("cases", "Build", "");
        // Creation accepts Build and build as two stages.
        stage("cases", "build", "");
        // Renaming Build to build is refused as a duplicate, and both stages keep their names and
        // their order.
        assertEquals("DuplicateStageName", error("<modifyStage><projectName>p</projectName><pipelineName>cases</pipelineName>"
                + "<stageName>Build</stageName><newName>build</newName></modifyStage>"));
        assertEquals(List.of("Build", "build"), names(ok("<getStages><projectName>p</projectName><pipelineName>cases"
                + "</pipelineName></getStages>"), "stage"));
    }
}
