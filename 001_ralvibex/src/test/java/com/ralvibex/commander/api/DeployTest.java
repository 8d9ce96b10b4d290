/*
 * Tests deploying an application process. The real runProcess is refused without a licence, so a
 * test operation repeats its steps past that check and can also add provisioning steps. Setup
 * creates two resources on one local agent, a component whose process checks its version property,
 * and two processes: "deploy" succeeds and "fail" fails. Both have ERROR branches that run only
 * after a failure. The tests poll each launched job until it completes, then inspect its nested
 * steps, job properties and the environment's deployment history.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.TierMap;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.SuccessWithResult;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Deploying: runProcess is refused without a licence; behind the check, a process's job runs its
 * steps, and those of the component processes they call, on the resources of the environment tiers
 * their application tiers map to, in the order of their dependencies, and is recorded in the
 * environment's deployment history.
 */
class DeployTest extends ApplicationAreaSupport {
    /**
     * This single instance is registered as runProcess, and LaunchOperation also calls its helper
     * methods.
     */
    private static final RunProcessOperation RUN_PROCESS = new RunProcessOperation();
    /**
     * The agent host the resources point at. It is closed after all tests.
     */
    private static AgentHost s_host;

    /**
     * What runProcess does behind its licence check: finds the process, from a snapshot or not,
     * checks the tier map maps its tiers, makes the job, names it and starts it.
     */
    static class LaunchOperation extends CreateJobSupport<RunProcessArguments, RunProcedureResult> {
        /** Whether the job first provisions its environment, as one made from a template does. */
        private final boolean m_provision;

        LaunchOperation(boolean provision) {
            super(RunProcessArguments.class);
            m_provision = provision;
        }

        @Override
        public void perform(@NotNull OperationContext<RunProcessArguments, RunProcedureResult> context)
                throws InterruptedException {
            // The steps run in this order: validate the arguments, find the process, load the
            // application, check the tier map, create and store the job, then start it.
            RunProcessArguments args = context.getArguments();
            RUN_PROCESS.validateArguments(context);
            Process process = RUN_PROCESS.findProcess(context);
            // The application is loaded by project and application name, apart from the process
            // found above.
            Application application = m_entityLocator.loadRequired(context,
                    Type.application.specifier(Type.project.specifier(args.getProjectName()), args.getApplicationName()));
            // The tier map is looked up by name on the process's own application. Its environment
            // name becomes the target of the job.
            TierMap tierMap = process.getApplication().getTierMap(args.getTierMapName());
            RUN_PROCESS.validateProcessStep(context, process, tierMap);
            // A snapshot is used only when a snapshot name is given. Missing actual parameters
            // become an empty collection.
            JobFactoryState state = RUN_PROCESS.createJob(context, process, application, tierMap.getName(),
                    tierMap.getEnvironmentName(), JobPriority.normal, application.getProject(), null, false,
                    CollectionUtil.nullToEmpty(args.getActualParameters()), args.getSnapshotName() != null,
                    args.getSnapshotName(), List.of(), null);
            Job job = state.getJob();
            // The job is stored before any provisioning container is attached to its root step.
            m_jobFactory.store(state);
            // A "provision" command step is added, with an error handler that runs a "tearDown"
            // command. The test sees these under "Setup qa" and "Error Handling".
            if (m_provision) {
                ProcedureDescriptorContainer container = s_server.bean(ProcedureDescriptorContainerFactory.class).create(null);
                ProcedureDescriptorFactory descriptors = s_server.bean(ProcedureDescriptorFactory.class);
                container.addProcedureDescriptorComponent(descriptors.createCommandProcedureDescriptor("provision", "true"));
                container.addErrorHandlerProcedureDescriptorComponent(s_server.bean(ProcedureDescriptorContainerFactory.class)
                        .createErrorHandlingContainer(descriptors.createCommandProcedureDescriptor("tearDown", "true")));
                m_jobFactory.addContainerRootStepParameters(job.getRootStep(), container);
            }
            createJobSession(context, job, null);
            // The counter under the application is incremented and joined with the process and
            // application names, so the first deploy job is named like "1_deploy_app". This
            // matches the test's pattern of digits_deploy_app.
            m_jobFactory.expandJobName(context, job, "$[/increment /myProject/applications/" + application.getName()
                    + "/jobCounter]_$[/myJob/processName]_$[/myJob/applicationName]");
            context.setProperty(ArgumentName.jobId, job.getId());
            // The job starts running here. The job id is returned to the caller as the result.
            handleStateMachine(context, job, null, false);
            context.setOutcome(new SuccessWithResult<>(new RunProcedureResult(job.getId())));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The host gets the server through a supplier because s_server is only assigned by the
        // start call that follows.
        s_host = new AgentHost(() -> s_server);
        // The server URL is set to the host's, so agents report back to this server.
        start(new ApiFixture("deploy").setting("server.url", s_host.getServerUrl())
                .operation("runProcess", RUN_PROCESS)
                .operation("launch", new LaunchOperation(false))
                .operation("launchProvisioned", new LaunchOperation(true))
                .operation("finishCommand", new FinishCommandOperation())
                .operation("getJobDetails", new GetJobDetailsOperation())
                .operation("addResourceToEnvironmentTier", new AddResourceToEnvironmentTierOperation()));
        // A temporary directory becomes the agent path of the shared workspace "ws".
        String workspace = Files.createTempDirectory("deploy").toString();
        inTransaction(dao -> {
            // Both resources point at the same local agent port and use workspace "ws".
            for (String name : List.of("dep-r1", "dep-r2")) {
                Resource resource = s_server.bean(ResourceFactory.class).create(name);
                AgentSettingsImpl settings = new AgentSettingsImpl();
                settings.setHostName("localhost");
                settings.setPort(s_host.getAgentPort());
                s_server.bean(AgentManager.class).assignAgent(resource, settings);
                resource.setWorkspaceName("ws");
            }
            s_server.bean(WorkspaceFactoryImpl.class).create("ws").setAgentUnixPath(workspace);
            return null;
        });
        // A master component whose process unpacks it, referred to by the application's component.
        ok("createProject", "projectName", "dep", "resourceName", "dep-r1");
        // The master component's plugin parameters give version 1.0. The unpack step fails if the
        // job's lib-version property is empty.
        ok("createComponent", "projectName", "dep", "componentName", "lib", "pluginKey", "EC-Demo", "pluginParameter",
                entry("pluginParameter", "artifactName=org:lib") + entry("pluginParameter", "version=1.0"));
        ok("createProcess", "projectName", "dep", "componentName", "lib", "processName", "install");
        ok("createProcessStep", "projectName", "dep", "componentName", "lib", "processName", "install",
                "processStepName", "unpack", "command", "test '$[/myJob/lib-version]' != ''");
        String[] app = {"projectName", "dep", "applicationName", "app"};
        ok("createApplication", app);
        ok("createApplicationTier", concat(app, "applicationTierName", "front"));
        // The application's component refers to the master component in project "dep" rather than
        // copying it.
        ok("createComponent", concat(app, "componentName", "lib", "sourceComponentName", "lib", "sourceProjectName", "dep",
                "reference", "1"));
        // deploy: prepare, then install the component, then rescue only once the job has failed, and
        // report too when its branch condition also holds.
        String[] deploy = concat(app, "processName", "deploy");
        ok("createProcess", deploy);
        ok("createProcessStep", concat(deploy, "processStepName", "prepare", "applicationTierName", "front", "command", "true"));
        ok("createProcessStep", concat(deploy, "processStepName", "install", "applicationTierName", "front",
                "processStepType", "process", "subcomponent", "lib", "subcomponentApplicationName", "app",
                "subcomponentProcess", "install"));
        ok("createProcessStep", concat(deploy, "processStepName", "rescue", "applicationTierName", "front", "command", "true"));
        // prepare runs before install. rescue and report follow install only on its ERROR branch,
        // and report also needs its custom condition on the job name.
        ok("createProcessDependency", concat(deploy, "processStepName", "prepare", "targetProcessStepName", "install"));
        ok("createProcessDependency", concat(deploy, "processStepName", "install", "targetProcessStepName", "rescue",
                "branchType", "ERROR"));
        ok("createProcessStep", concat(deploy, "processStepName", "report", "applicationTierName", "front", "command", "true"));
        ok("createProcessDependency", concat(deploy, "processStepName", "install", "targetProcessStepName", "report",
                "branchType", "ERROR", "branchConditionType", "CUSTOM", "branchCondition", "$[/myJob/jobName]",
                "branchConditionName", "named"));
        // fail: a failing step, then rescue and report, which run as the job has failed.
        String[] fail = concat(app, "processName", "fail");
        ok("createProcess", fail);
        // The boom step exits with status 3, which fails the job, so its ERROR branches run.
        ok("createProcessStep", concat(fail, "processStepName", "boom", "applicationTierName", "front", "command", "exit 3"));
        ok("createProcessStep", concat(fail, "processStepName", "rescue", "applicationTierName", "front", "command", "true"));
        ok("createProcessDependency", concat(fail, "processStepName", "boom", "targetProcessStepName", "rescue",
                "branchType", "ERROR"));
        ok("createProcessStep", concat(fail, "processStepName", "report", "applicationTierName", "front", "command", "true"));
        ok("createProcessDependency", concat(fail, "processStepName", "boom", "targetProcessStepName", "report",
                "branchType", "ERROR", "branchConditionType", "CUSTOM", "branchCondition", "$[/myJob/jobName]",
                "branchConditionName", "named"));
        // The environment made from the application has its tier, mapped; it gets two resources.
        ok("createEnvironment", "projectName", "dep", "environmentName", "qa", "applicationName", "app");
        // With two resources in the tier, each tier step runs once per resource, as "install on
        // dep-r1" and "install on dep-r2".
        for (String resource : List.of("dep-r1", "dep-r2")) {
            ok("addResourceToEnvironmentTier", "projectName", "dep", "environmentName", "qa", "environmentTierName", "front",
                    "resourceName", resource);
        }
    }

    @AfterAll
    static void stopAgent() {
        s_host.close();
    }

    /**
     * The job once it has completed, with its steps nested.
     */
    private static Element completed(String jobId) throws Exception {
        // Polls every 100 ms for up to 30 seconds. The sleep happens after each check, so a job
        // that has already completed is returned at once. On timeout, the job details are fetched
        // once more for the failure message.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            Element job = ok("getJobDetails", "jobId", jobId).element("job");
            if ("completed".equals(job.elementText("status"))) {
                return job;
            }
        }
        throw new AssertionError("The job did not complete: " + ok("getJobDetails", "jobId", jobId).asXML());
    }

    /**
     * The step of the name among the job's steps, or those a step holds.
     */
    private static Element step(Element parent, String name) {
        // Looks inside a called procedure's steps when the element has one. It returns null when
        // no step has the name.
        Element holder = parent.element("calledProcedure") != null ? parent.element("calledProcedure") : parent;
        return holder.elements("jobStep").stream().filter(step -> name.equals(step.elementText("jobStepName")))
                .findFirst().orElse(null);
    }

    @Test
    void aProcessRunsItsStepsOnTheEnvironmentsResources() throws Exception {
        String[] run = {"projectName", "dep", "applicationName", "app", "processName", "deploy", "tierMapName", "app-qa"};
        // The real operation rejects the run before creating any job.
        assertEquals("NoSuchLicense", error("runProcess", run));

        Element job = completed(ok("launch", run).elementText("jobId"));
        assertEquals("success", job.elementText("outcome"));
        assertTrue(job.elementText("jobName").matches("\\d+_deploy_app"), job.elementText("jobName"));
        Element install = step(job, "install");
        // The called component process runs once per resource, and its unpack step succeeds
        // because lib-version is set.
        assertEquals(List.of("install on dep-r1", "install on dep-r2"), names(install.element("calledProcedure"), "jobStep",
                "jobStepName"));
        assertEquals("success", step(step(install, "install on dep-r2"), "unpack").elementText("outcome"));
        assertEquals("dep-r1", step(step(job, "prepare"), "prepare on dep-r1").elementText("assignedResourceName"));
        // install succeeded, so both ERROR-branch steps are skipped.
        assertEquals("skipped", step(job, "rescue").elementText("outcome"));
        assertEquals("skipped", step(job, "report").elementText("outcome"));

        // The processName value is swapped to run the "fail" process with the same arguments.
        run[5] = "fail";
        Element failed = completed(ok("launch", run).elementText("jobId"));
        assertEquals("error", failed.elementText("outcome"));
        // After boom fails, rescue runs, and report runs too because its job-name condition holds.
        assertEquals(List.of("success", "success"), List.of(step(failed, "rescue").elementText("outcome"),
                step(failed, "report").elementText("outcome")));

        // The deployment history records the deploy job by name, along with the component process
        // it ran.
        Element history = ok("getDeploymentHistoryItems", "projectName", "dep", "environmentName", "qa", "applicationName",
                "app", "processName", "deploy").element("deploymentHistoryItem");
        assertEquals(job.elementText("jobName"), history.elementText("jobName"));
        assertEquals("install", history.element("deploymentDetailsItems").element("deploymentDetailsItem")
                .elementText("componentProcessName"));
    }

    @Test
    void anEnvironmentIsProvisionedBeforeTheProcessRunsAndTornDownWhenItFails() throws Exception {
        // A provisioned launch of the failing process first runs the provision step. Once boom
        // fails, it runs tearDown under error handling.
        Element job = completed(ok("launchProvisioned", "projectName", "dep", "applicationName", "app", "processName", "fail",
                "tierMapName", "app-qa").elementText("jobId"));
        assertEquals("error", job.elementText("outcome"));
        Element provision = step(step(job, "Setup qa"), "provision");
        assertEquals("success", provision.elementText("outcome"));
        // The timestamp texts are compared as strings. Provision must have finished no later than
        // boom started.
        assertTrue(provision.elementText("finish").compareTo(step(job, "boom").elementText("start")) <= 0);
        assertEquals("success", step(step(job, "Error Handling"), "tearDown").elementText("outcome"));
    }

    @Test
    void aSnapshotGivesTheVersionsOfItsComponents() throws Exception {
        // The snapshot fixes the lib component at version 2.0.
        ok("createSnapshot", "projectName", "dep", "applicationName", "app", "snapshotName", "v2",
                "componentVersion", entry("componentVersion", "lib=2.0"));
        String[] run = {"projectName", "dep", "applicationName", "app", "processName", "deploy", "tierMapName", "app-qa",
                "snapshotName", "v2"};
        // An actual parameter that sets lib-version alongside the snapshot is refused.
        assertEquals("InvalidParameterValue", error("launch", concat(run, "actualParameter",
                entry("actualParameter", "lib-version=3.0"))));
        String jobId = ok("launch", run).elementText("jobId");
        assertEquals("success", completed(jobId).elementText("outcome"));
        // The job's lib-version property comes from the snapshot (2.0), not the master component's
        // 1.0. It is read from the stored job in a transaction.
        assertEquals("2.0", inTransaction(dao -> String.valueOf(s_server.bean(JobFactory.class).findById(UUID.fromString(jobId))
                .getPropertySheet().getProperty("lib-version").getValue())));
        // The history, filtered by snapshot name, lists the run made from v2.
        assertEquals(List.of("v2"), names(ok("getDeploymentHistoryItems", "projectName", "dep", "environmentName", "qa",
                "applicationName", "app", "snapshotName", "v2"), "deploymentHistoryItem", "snapshotName"));
    }
}
