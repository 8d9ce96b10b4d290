package com.ralvibex.commander.api;

import com.ralvibex.agent.AgentStandIn;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.ProcedureDescriptor;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.ErrorHandling;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.SuccessWithResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Environments, environment templates, resource templates and hooks through the API, and the
 * container jobs that provision and tear down: provisioning is licensed, so with no licence it is
 * refused, and the jobs are made behind that check, as the operations make them, and run on the
 * agent stand-in.
 */
class EnvironmentsTest {
    /**
     * Built after the HTTP server because its "server.url" setting needs that server's port; the
     * HTTP handler reads it at request time.
     */
    private static ApiFixture s_server;
    /**
     * The agent whose port is written into the agent settings of all three resources made in
     * start().
     */
    private static AgentStandIn s_agent;
    /**
     * Answers "/commander" requests; its actual port, chosen by the system, goes into the
     * fixture's "server.url".
     */
    private static HttpServer s_http;
    /**
     * Temporary directory used as the agent path of workspace "ws", which belongs to resource
     * "local"; files written by job steps are looked up under it by workspaceFile().
     */
    private static Path s_workspace;
    /**
     * Session returned by the admin login; ok() and error() send every request with it.
     */
    private static String s_admin;
    /**
     * Read by LaunchOperation.perform on each "launch", so it must be set just before that
     * request: run() sets it, and some tests assign it directly before expecting a launch error.
     */
    private static BiFunction<OperationContext<?, ?>, Project, ProcedureDescriptorContainer> s_steps;

    /**
     * What provisionEnvironment, provisionResourcePool and tearDown do behind their licence check:
     * the container of steps (made by s_steps) becomes a stored job that starts.
     */
    static class LaunchOperation extends CreateJobSupport<com.ralvibex.commander.dao.ProjectArguments, RunProcedureResult> {
        /**
         * Gives the base class the same argument type as the type parameter; perform reads the
         * project name from these arguments.
         */
        LaunchOperation() {
            super(com.ralvibex.commander.dao.ProjectArguments.class);
        }

        /**
         * Loads project named in the request, asks s_steps for a container of procedure
         * descriptors, turns it into a container job, stores it, opens its session and starts its
         * state machine, then answers with the job's id. Anything s_steps throws ends the request
         * before a job exists, so the launch itself reports that error code, as the tests
         * expecting "NoAvailableLicenses" and "InvalidTierResourceCount" rely on.
         */
        @Override
        public void perform(@NotNull OperationContext<com.ralvibex.commander.dao.ProjectArguments, RunProcedureResult> context)
                throws InterruptedException {
            Project project = m_entityLocator.loadRequired(context, Type.project.specifier(context.getArguments().getProjectName()));
            // The builder also runs template-driven creation such as
            // createUsingEnvironmentTemplate, so entities it makes are made inside this
            // operation's context.
            ProcedureDescriptorContainer container = s_steps.apply(context, project);
            // The state carries the job created by createContainerJob; getJob is read only after
            // that call has filled it in.
            JobFactoryState state = m_jobFactory.createFactoryState();
            m_jobFactory.createContainerJob(context, project, state, container);
            Job job = state.getJob();
            // The job is stored before its session is created and before the state machine runs
            // it.
            m_jobFactory.store(state);
            createJobSession(context, job, null);
            handleStateMachine(context, job, null, false);
            // The id returned here is the "jobId" element run() reads to poll getJobDetails.
            context.setOutcome(new SuccessWithResult<>(new RunProcedureResult(job.getId())));
        }
    }

    /**
     * Order matters: the agent and HTTP server start first so their ports are known, the fixture
     * then gets the HTTP URL, the admin session is needed for every API call, and the resources
     * must exist before projects name "local" and the pool names "r2".
     */
    @BeforeAll
    static void start() throws Exception {
        s_agent = new AgentStandIn(0);
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        s_http = HttpServer.create(new InetSocketAddress(0), 0);
        // Reads the whole request body as UTF-8, has the fixture process it and writes the answer
        // with status 200 and its exact byte length; if anything throws, the status is 500 with
        // -1, which the JDK server takes as no body.
        s_http.createContext("/commander", exchange -> {
            try {
                byte[] answer = s_server.process(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // The headers, with the length of the UTF-8 bytes rather than of the string, have
                // to be sent before the body is written.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            // Closing ends the exchange on both the success and the failure path.
            exchange.close();
        });
        s_http.start();
        s_workspace = Files.createTempDirectory("environments");
        // Each operation is registered under the request name it answers; one create-or-modify
        // class serves both names, told apart by CrudMode.CREATE or UPDATE. "launch" maps to this
        // test's own LaunchOperation, and "getJobDetails" and "finishCommand" are there for job
        // runs.
        s_server = new ApiFixture("environments").setting("server.url", "http://localhost:" + s_http.getAddress().getPort())
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("deleteProject", new DeleteProjectOperation())
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("setProperty", new SetPropertyOperation())
                .operation("createResource", new CreateOrModifyResourceOperation(), CrudMode.CREATE)
                .operation("deleteResource", new DeleteResourceOperation())
                .operation("createResourcePool", new CreateOrModifyResourcePoolOperation(), CrudMode.CREATE)
                .operation("createEnvironment", new CreateOrModifyEnvironmentOperation(), CrudMode.CREATE)
                .operation("modifyEnvironment", new CreateOrModifyEnvironmentOperation(), CrudMode.UPDATE)
                .operation("deleteEnvironment", new DeleteEnvironmentOperation())
                .operation("getEnvironment", new GetEnvironmentOperation())
                .operation("getEnvironments", new GetEnvironmentsOperation())
                .operation("createEnvironmentTier", new CreateOrModifyEnvironmentTierOperation(), CrudMode.CREATE)
                .operation("modifyEnvironmentTier", new CreateOrModifyEnvironmentTierOperation(), CrudMode.UPDATE)
                .operation("deleteEnvironmentTier", new DeleteEnvironmentTierOperation())
                .operation("getEnvironmentTiers", new GetEnvironmentTiersOperation())
                .operation("addResourceToEnvironmentTier", new AddResourceToEnvironmentTierOperation())
                .operation("addResourcesToEnvironmentTier", new AddResourcesToEnvironmentTierOperation())
                .operation("removeResourcesFromEnvironmentTier", new RemoveResourcesFromEnvironmentTierOperation())
                .operation("addResourcePoolToEnvironmentTier", new AddResourcePoolToEnvironmentTierOperation())
                .operation("removeResourcePoolFromEnvironmentTier", new RemoveResourcePoolFromEnvironmentTierOperation())
                .operation("getResourcesInEnvironmentTier", new GetResourcesInEnvironmentTierOperation())
                .operation("getResourcePoolsInEnvironmentTier", new GetResourcePoolsInEnvironmentTierOperation())
                .operation("createEnvironmentTemplate", new CreateOrModifyEnvironmentTemplateOperation(), CrudMode.CREATE)
                .operation("deleteEnvironmentTemplate", new DeleteEnvironmentTemplateOperation())
                .operation("createEnvironmentTemplateTier", new CreateOrModifyEnvironmentTemplateTierOperation(), CrudMode.CREATE)
                .operation("getEnvironmentTemplateTiers", new GetEnvironmentTemplateTiersOperation())
                .operation("addResourceToEnvironmentTemplateTier", new AddResourceToEnvironmentTemplateTierOperation())
                .operation("getResourcesInEnvironmentTemplateTier", new GetResourcesInEnvironmentTemplateTierOperation())
                .operation("addResourceTemplateToEnvironmentTemplateTier", new AddResourceTemplateToEnvironmentTemplateTierOperation())
                .operation("removeResourceTemplateFromEnvironmentTemplateTier",
                        new RemoveResourceTemplateFromEnvironmentTemplateTierOperation())
                .operation("getResourceTemplatesInEnvironmentTemplateTier",
                        new GetResourceTemplatesInEnvironmentTemplateTierOperation())
                .operation("modifyEnvTemplTierResourceTemplMapping", new ModifyEnvTemplTierResourceTemplMappingOperation())
                .operation("createResourceTemplate", new CreateOrModifyResourceTemplateOperation(), CrudMode.CREATE)
                .operation("modifyResourceTemplate", new CreateOrModifyResourceTemplateOperation(), CrudMode.UPDATE)
                .operation("deleteResourceTemplate", new DeleteResourceTemplateOperation())
                .operation("getResourceTemplate", new GetResourceTemplateOperation())
                .operation("getResourceTemplates", new GetResourceTemplatesOperation())
                .operation("createHook", new CreateOrModifyHookOperation(), CrudMode.CREATE)
                .operation("modifyHook", new CreateOrModifyHookOperation(), CrudMode.UPDATE)
                .operation("getHook", new GetHookOperation())
                .operation("getHooks", new GetHooksOperation())
                .operation("deleteHook", new DeleteHookOperation())
                .operation("provisionEnvironment", new ProvisionEnvironmentOperation())
                .operation("provisionResourcePool", new ProvisionResourcePoolOperation())
                .operation("tearDown", new TearDownOperation())
                .operation("createApplication", new CreateOrModifyApplicationOperation(), CrudMode.CREATE)
                .operation("createApplicationTier", new CreateOrModifyApplicationTierOperation(), CrudMode.CREATE)
                .operation("createTierMap", new CreateOrModifyTierMapOperation(), CrudMode.CREATE)
                .operation("modifyTierMap", new CreateOrModifyTierMapOperation(), CrudMode.UPDATE)
                .operation("deleteTierMap", new DeleteTierMapOperation())
                .operation("deleteTierMapping", new DeleteTierMappingOperation())
                .operation("getTierMaps", new GetTierMapsOperation())
                .operation("createEnvironmentTemplateTierMap", new CreateOrModifyEnvironmentTemplateTierMapOperation(),
                        CrudMode.CREATE)
                .operation("deleteEnvironmentTemplateTierMapping", new DeleteEnvironmentTemplateTierMappingOperation())
                .operation("deleteEnvironmentTemplateTierMap", new DeleteEnvironmentTemplateTierMapOperation())
                .operation("getEnvironmentTemplateTierMaps", new GetEnvironmentTemplateTierMapsOperation())
                .operation("getAvailableResourcesForEnvironment", new GetAvailableResourcesForEnvironmentOperation())
                .operation("launch", new LaunchOperation())
                .operation("getJobDetails", new GetJobDetailsOperation())
                .operation("finishCommand", new FinishCommandOperation())
                .start();
        // Login is done once; the session in s_admin is reused by all tests.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // Resources, agents and the workspace are made through beans rather than the API, so they
        // need a transaction of their own.
        inTransaction(dao -> {
            for (String name : List.of("local", "r1", "r2")) {
                AgentSettingsImpl settings = new AgentSettingsImpl();
                settings.setHostName("localhost");
                settings.setPort(s_agent.getPort());
                settings.setHostType(Agent.HostType.CONCURRENT);
                s_server.bean(AgentManager.class).assignAgent(s_server.bean(ResourceFactory.class).create(name), settings);
            }
            // Projects "p" and "cloud" name "local" as their resource, and "local" uses workspace
            // "ws", whose agent path is the temporary directory, so step output lands where
            // workspaceFile() searches.
            s_server.bean(ResourceFactory.class).findByName("local").setWorkspaceName("ws");
            s_server.bean(WorkspaceFactoryImpl.class).create("ws").setAgentUnixPath(s_workspace.toString());
            return null;
        });
        // "p" holds the environments and templates under test; "cloud" acts as the cloud provider
        // whose procedures provisioning calls.
        ok("createProject", "projectName", "p", "resourceName", "local");
        ok("createProject", "projectName", "cloud", "resourceName", "local");
        // A pool created through the API, which the teardown checks later reject as not dynamic.
        ok("createResourcePool", "resourcePoolName", "static", "resourceName", "r2");
        // The cloud provider: a procedure writing the pool it makes and how many resources, the
        // names of its parameters and the procedure that retires pools in its plugin sheet.
        procedure("Provision", "make|echo $[poolName] $[count] &gt; provision.txt", "poolName", "count");
        // Commands go into the XML request unescaped, so redirects are written as the entities
        // "&gt;" and "&gt;&gt;"; "Retire" appends, so retired.txt collects every pool retired.
        procedure("Retire", "retire|echo $[poolName] &gt;&gt; retired.txt", "poolName");
        procedure("Before", "before|echo before &gt; before.txt");
        // A provider procedure with the same parameters as "Provision" whose only step exits with
        // status 4, used to make provisioning fail.
        procedure("Fail", "fail|exit 4", "poolName", "count");
        // Prefix of the provider's property sheet: a display name, the mapping of the provision
        // operation's resourcePool and count to the procedure parameters poolName and count, and
        // the retire procedure with its resourcePoolName mapped to poolName.
        String sheet = "ec_cloudprovisioning_plugin/";
        // This display name comes back as cloudProviderPluginDisplayName of resource templates
        // that use project "cloud".
        ok("setProperty", "projectName", "cloud", "propertyName", sheet + "displayName", "value", "Test cloud");
        ok("setProperty", "projectName", "cloud", "propertyName", sheet + "operations/provision/parameterRefs/resourcePool",
                "value", "poolName");
        ok("setProperty", "projectName", "cloud", "propertyName", sheet + "operations/provision/parameterRefs/count",
                "value", "count");
        // Teardown looks up its procedure through this property; the provisioning test reads it
        // with getCloudProviderTearDownProcedure.
        ok("setProperty", "projectName", "cloud", "propertyName", sheet + "operations/retireResourcePool/procedureName",
                "value", "Retire");
        // getProjectParam resolves "resourcePoolName" through this property to "poolName", the
        // parameter name the Retire procedure declares.
        ok("setProperty", "projectName", "cloud", "propertyName",
                sheet + "operations/retireResourcePool/parameterRefs/resourcePoolName", "value", "poolName");
    }

    /**
     * Stops the fixture first, then the HTTP server with no delay, then the agent.
     */
    @AfterAll
    static void stop() {
        s_server.close();
        s_http.stop(0);
        s_agent.stop();
    }

    /**
     * Runs work with the Dao bean inside a Spring transaction and returns its result; a runtime
     * exception thrown by work rolls the transaction back and propagates.
     */
    private static <T> T inTransaction(Function<Dao, T> work) {
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class))
                .execute(status -> work.apply(s_server.bean(Dao.class)));
    }

    /**
     * The request of that name with the arguments, as name and value pairs.
     */
    private static String request(String name, String... arguments) {
        // Builds "<name><key>value</key>...</name>" from alternating keys and values; for example
        // request("getHook", "hookName", "x") gives "<getHook><hookName>x</hookName></getHook>".
        // Values are inserted raw, so a value may be an XML fragment such as a
        // cloudProviderParameter or tierMapping, and a repeated key yields repeated elements. An
        // odd count of arguments makes the last key read past the array.
        StringBuilder request = new StringBuilder("<" + name + ">");
        for (int i = 0; i < arguments.length; i += 2) {
            // The closing tag takes the key only up to its first space, so a key may carry
            // attributes, as in "a b='1'" closing with "</a>".
            request.append('<').append(arguments[i]).append('>').append(arguments[i + 1]).append("</")
                    .append(arguments[i].split(" ")[0]).append('>');
        }
        return request.append("</").append(name).append('>').toString();
    }

    /**
     * Sends the request as admin and returns the fixture's response element.
     */
    private static Element ok(String name, String... arguments) throws Exception {
        return s_server.ok(s_admin, request(name, arguments));
    }

    /**
     * Sends the request as admin and returns the error code, which tests compare with names such
     * as "NoSuchEnvironment".
     */
    private static String error(String name, String... arguments) throws Exception {
        return s_server.error(s_admin, request(name, arguments));
    }

    /**
     * Makes a procedure in project "cloud" with one step given as "stepName|command", split on a
     * literal pipe, so a command cannot contain "|"; each further argument becomes a formal
     * parameter.
     */
    private static void procedure(String name, String step, String... parameters) throws Exception {
        ok("createProcedure", "projectName", "cloud", "procedureName", name);
        String[] parts = step.split("\\|");
        ok("createStep", "projectName", "cloud", "procedureName", name, "stepName", parts[0], "command", parts[1]);
        for (String parameter : parameters) {
            ok("createFormalParameter", "projectName", "cloud", "procedureName", name, "formalParameterName", parameter);
        }
    }

    /**
     * Texts are sorted, so assertions do not depend on response order; duplicates are kept, as
     * with ["back", "back", "db", "web"] for tier maps.
     */
    private static List<String> texts(Element response, String element) {
        return descendants(response, element).stream().map(Element::getText).sorted().collect(Collectors.toList());
    }

    /**
     * The elements of the name under the element, in document order.
     */
    private static List<Element> descendants(Element parent, String name) {
        // Depth-first in document order; a matching element is still searched inside, so nested
        // elements of the same name are all found.
        List<Element> found = new java.util.ArrayList<>();
        for (Element child : parent.elements()) {
            if (child.getName().equals(name)) {
                found.add(child);
            }
            found.addAll(descendants(child, name));
        }
        return found;
    }

    /**
     * The completed job's steps, each "name=outcome", in the order they were made.
     */
    private static String run(BiFunction<OperationContext<?, ?>, Project, ProcedureDescriptorContainer> steps) throws Exception {
        // s_steps is set before launching because LaunchOperation reads it while handling the
        // request.
        s_steps = steps;
        String jobId = ok("launch", "projectName", "p").elementText("jobId");
        // Polls every 100 ms for up to 30 seconds; the sleep sits in the update clause, so the
        // first check is immediate.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            Element job = ok("getJobDetails", "jobId", jobId).element("job");
            if ("completed".equals(job.elementText("status"))) {
                // Gives, for example, "success: Setup made : web=success, ..., TearDown
                // made=skipped"; steps are found at any depth, in document order.
                return job.elementText("outcome") + ": " + descendants(job, "jobStep").stream()
                        .map(step -> step.elementText("jobStepName") + "=" + step.elementText("outcome"))
                        .collect(Collectors.joining(", "));
            }
        }
        // Reached only when the job has not reported "completed" within the deadline.
        throw new AssertionError("The job did not complete");
    }

    /**
     * What provisionEnvironment has made behind its licence check: the environment of the
     * template, whose provisioning steps it returns.
     */
    private static BiFunction<OperationContext<?, ?>, Project, ProcedureDescriptorContainer> provisioning(
            String template, String environment, Map<String, String> counts) {
        // Each call makes a fresh container and has EnvironmentFactory create the environment from
        // the named template of project "p" into it. A null counts map is passed through as it is,
        // which the tests use to keep the templates' own counts.
        return (context, project) -> {
            ProcedureDescriptorContainer container = s_server.bean(ProcedureDescriptorContainerFactory.class).create(null);
            try {
                s_server.bean(EnvironmentFactory.class).createUsingEnvironmentTemplate(context, project,
                        s_server.bean(EnvironmentTemplateFactory.class).findByName("p", template), environment, container,
                        counts, false);
            } catch (InterruptedException e) {
                // BiFunction cannot throw checked exceptions, so an interruption is wrapped; other
                // failures, such as licence or count errors, propagate unchanged to the launch.
                throw new IllegalStateException(e);
            }
            return container;
        };
    }

    /**
     * Walks the workspace recursively and returns the trimmed text of the first file with that
     * name; with no such file orElseThrow throws NoSuchElementException, and the walk's stream is
     * closed by try-with-resources.
     */
    private static String workspaceFile(String name) throws Exception {
        try (var files = Files.walk(s_workspace)) {
            return Files.readString(files.filter(file -> file.getFileName().toString().equals(name)).findFirst()
                    .orElseThrow()).trim();
        }
    }

    @Test
    void environmentsHoldTiersOfResourcesAndPools() throws Exception {
        // A newly created environment is enabled, shown as "1".
        Element created = ok("createEnvironment", "projectName", "p", "environmentName", "qa", "description", "first");
        assertEquals("1", created.element("environment").elementText("environmentEnabled"));
        // The rename frees "qa", so creating "qa" again succeeds, and renaming that one to "test"
        // is then refused as a duplicate.
        ok("modifyEnvironment", "projectName", "p", "environmentName", "qa", "newName", "test", "environmentEnabled", "0");
        ok("createEnvironment", "projectName", "p", "environmentName", "qa");
        assertEquals("DuplicateEnvironmentName",
                error("modifyEnvironment", "projectName", "p", "environmentName", "qa", "newName", "test"));
        Element test = ok("getEnvironment", "projectName", "p", "environmentName", "test").element("environment");
        assertEquals("0", test.elementText("environmentEnabled"));
        // The description given at creation survives the rename and the disabling.
        assertEquals("first", test.elementText("description"));
        assertEquals(List.of("qa", "test"), texts(ok("getEnvironments", "projectName", "p"), "environmentName"));
        assertEquals("NoSuchEnvironment", error("getEnvironment", "projectName", "p", "environmentName", "none"));

        // Arguments naming tier "web" of "test", which exists only after the rename from "w" just
        // below.
        String[] web = {"projectName", "p", "environmentName", "test", "environmentTierName", "web"};
        ok("createEnvironmentTier", "projectName", "p", "environmentName", "test", "environmentTierName", "w");
        ok("modifyEnvironmentTier", "projectName", "p", "environmentName", "test", "environmentTierName", "w", "newName", "web");
        ok("addResourceToEnvironmentTier", concat(web, "resourceName", "r1"));
        // Adding the same resource twice is an error unless suppressDuplicateException is "1", in
        // which case the request succeeds.
        assertEquals("AlreadyAddedToTier", error("addResourceToEnvironmentTier", concat(web, "resourceName", "r1")));
        ok("addResourceToEnvironmentTier", concat(web, "resourceName", "r1", "suppressDuplicateException", "1"));
        // With no resourceName elements the plural add is refused as InvalidResourceName.
        assertEquals("InvalidResourceName", error("addResourcesToEnvironmentTier", web));
        // Two repeated resourceName elements add both resources in one request.
        ok("addResourcesToEnvironmentTier", concat(web, "resourceName", "r2", "resourceName", "local"));
        ok("addResourcePoolToEnvironmentTier", concat(web, "resourcePoolName", "static"));
        assertEquals(List.of("local", "r1", "r2"), texts(ok("getResourcesInEnvironmentTier", web), "resourceName"));
        assertEquals(List.of("static"), texts(ok("getResourcePoolsInEnvironmentTier", web), "resourcePoolName"));
        assertEquals(List.of("web"), texts(ok("getEnvironmentTiers", "projectName", "p", "environmentName", "test"),
                "environmentTierName"));

        ok("removeResourcesFromEnvironmentTier", concat(web, "resourceName", "local"));
        ok("removeResourcePoolFromEnvironmentTier", concat(web, "resourcePoolName", "static"));
        // "gone" is made through the bean, added to the tier, then deleted through the API; the
        // listing after shows that deleting a resource also drops it from the tier.
        inTransaction(dao -> s_server.bean(ResourceFactory.class).create("gone"));
        ok("addResourceToEnvironmentTier", concat(web, "resourceName", "gone"));
        ok("deleteResource", "resourceName", "gone");
        assertEquals(List.of("r1", "r2"), texts(ok("getResourcesInEnvironmentTier", web), "resourceName"));
        assertEquals(List.of(), texts(ok("getResourcePoolsInEnvironmentTier", web), "resourcePoolName"));

        // A pool provisioned with an environment belongs to that environment only.
        inTransaction(dao -> {
            // The same origin value the provisioning job gives the pools it makes, as the
            // provisioning test asserts; the API refuses to add such a pool to a tier.
            s_server.bean(ResourcePoolFactory.class).create("provisioned").setOrigin("environmentTemplate");
            return null;
        });
        assertEquals("CantAddDynamicResourcePoolToEnvironmentTier",
                error("addResourcePoolToEnvironmentTier", concat(web, "resourcePoolName", "provisioned")));

        // Deleting the tier a second time is still answered with success.
        ok("deleteEnvironmentTier", web);
        ok("deleteEnvironmentTier", web);
        ok("deleteEnvironment", "projectName", "p", "environmentName", "test");
        assertEquals(List.of("qa"), texts(ok("getEnvironments", "projectName", "p"), "environmentName"));
    }

    /**
     * Returns a new array of first followed by more, leaving both inputs unchanged, so fixed
     * argument prefixes such as web or hook can be reused.
     */
    private static String[] concat(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void resourceTemplatesCallTheirProviderAndHoldHooks() throws Exception {
        // Without cloudProviderProcedure the create is refused; the next three checks each give a
        // procedure but name an unknown project, an unknown procedure, or an unknown plugin key
        // instead of a project.
        assertEquals("MissingArgument", error("createResourceTemplate", "projectName", "p", "resourceTemplateName", "rt",
                "cloudProviderProjectName", "cloud"));
        assertEquals("NoSuchProject", error("createResourceTemplate", "projectName", "p", "resourceTemplateName", "rt",
                "cloudProviderProjectName", "none", "cloudProviderProcedure", "Provision"));
        assertEquals("NoSuchProcedure", error("createResourceTemplate", "projectName", "p", "resourceTemplateName", "rt",
                "cloudProviderProjectName", "cloud", "cloudProviderProcedure", "none"));
        assertEquals("NoSuchPlugin", error("createResourceTemplate", "projectName", "p", "resourceTemplateName", "rt",
                "cloudProviderPluginKey", "EC-None", "cloudProviderProcedure", "Provision"));
        // The parameter value is an XML fragment that request() inserts raw, giving the provider's
        // count parameter the value 2.
        Element template = ok("createResourceTemplate", "projectName", "p", "resourceTemplateName", "hooked",
                "cloudProviderProjectName", "cloud", "cloudProviderProcedure", "Provision", "cloudProviderParameter",
                "<cloudProviderParameterName>count</cloudProviderParameterName><value>2</value>").element("resourceTemplate");
        assertEquals("Test cloud", template.elementText("cloudProviderPluginDisplayName"));
        ok("createResourceTemplate", "projectName", "p", "resourceTemplateName", "other", "cloudProviderProjectName", "cloud",
                "cloudProviderProcedure", "Provision");
        // Renaming "other" to the existing "hooked" is refused, while a modify that only sets the
        // description goes through.
        assertEquals("DuplicateResourceTemplateName", error("modifyResourceTemplate", "projectName", "p",
                "resourceTemplateName", "other", "newName", "hooked"));
        ok("modifyResourceTemplate", "projectName", "p", "resourceTemplateName", "other", "description", "spare");
        assertEquals("spare", ok("getResourceTemplate", "projectName", "p", "resourceTemplateName", "other")
                .element("resourceTemplate").elementText("description"));
        assertEquals(List.of("hooked", "other"), texts(ok("getResourceTemplates", "projectName", "p"), "resourceTemplateName"));

        String[] hook = {"projectName", "p", "resourceTemplateName", "hooked", "hookName", "before"};
        // No projectName gives MissingArgument, and so does a hook type without a procedure.
        assertEquals("MissingArgument", error("createHook", "resourceTemplateName", "hooked", "hookName", "before"));
        assertEquals("MissingArgument", error("createHook", concat(hook, "hookType", "PRE_PROVISIONING")));
        assertEquals("InvalidHookType", error("createHook", concat(hook, "hookType", "SOMETIME")));
        // broadcast "1" is refused for this hook with InvalidBroadcastValue.
        assertEquals("InvalidBroadcastValue", error("createHook", concat(hook, "hookType", "PRE_PROVISIONING",
                "procedureName", "Before", "procedureProjectName", "cloud", "broadcast", "1")));
        ok("createHook", concat(hook, "hookType", "PRE_PROVISIONING", "procedureName", "Before", "procedureProjectName", "cloud"));
        // A second hook of the same type on the same template is refused even under another name.
        assertEquals("DuplicateHookType", error("createHook", "projectName", "p", "resourceTemplateName", "hooked",
                "hookName", "again", "hookType", "PRE_PROVISIONING", "procedureName", "Before", "procedureProjectName", "cloud"));
        ok("modifyHook", concat(hook, "description", "first"));
        assertEquals("first", ok("getHook", hook).element("hook").elementText("description"));
        assertEquals("NoSuchHook", error("getHook", "projectName", "p", "resourceTemplateName", "hooked", "hookName", "x"));
        assertEquals(List.of("before"), texts(ok("getHooks", "projectName", "p", "resourceTemplateName", "hooked"), "hookName"));
        // As with tiers and templates, deleting the hook again succeeds.
        ok("deleteHook", hook);
        ok("deleteHook", hook);
        assertEquals(List.of(), texts(ok("getHooks", "projectName", "p", "resourceTemplateName", "hooked"), "hookName"));
    }

    @Test
    void environmentTemplatesHoldResourcesAndResourceTemplatesWithCounts() throws Exception {
        // A template whose provider is the "Provision" procedure of project "cloud"; it is placed
        // in tier "app" of template "std" and later deleted.
        ok("createResourceTemplate", "projectName", "p", "resourceTemplateName", "small", "cloudProviderProjectName", "cloud",
                "cloudProviderProcedure", "Provision");
        ok("createEnvironmentTemplate", "projectName", "p", "environmentTemplateName", "std");
        String[] tier = {"projectName", "p", "environmentTemplateName", "std", "environmentTemplateTierName", "app"};
        ok("createEnvironmentTemplateTier", tier);
        ok("addResourceToEnvironmentTemplateTier", concat(tier, "resourceName", "r1"));
        ok("addResourceTemplateToEnvironmentTemplateTier", concat(tier, "resourceTemplateName", "small"));
        assertEquals("AlreadyAddedToTier", error("addResourceTemplateToEnvironmentTemplateTier",
                concat(tier, "resourceTemplateName", "small")));
        // A resource count of 0 is refused, while 3 is accepted.
        assertEquals("InvalidResourceCount", error("modifyEnvTemplTierResourceTemplMapping",
                concat(tier, "resourceTemplateName", "small", "resourceCount", "0")));
        ok("modifyEnvTemplTierResourceTemplMapping", concat(tier, "resourceTemplateName", "small", "resourceCount", "3"));
        assertEquals(List.of("r1"), texts(ok("getResourcesInEnvironmentTemplateTier", tier), "resourceName"));
        assertEquals(List.of("small"), texts(ok("getResourceTemplatesInEnvironmentTemplateTier", tier), "resourceTemplateName"));
        // includeTemplateDetails "1" makes the tiers response carry resourceTemplate elements,
        // whose names are read from the first one.
        Element tiers = ok("getEnvironmentTemplateTiers", "projectName", "p", "environmentTemplateName", "std",
                "includeTemplateDetails", "1");
        assertEquals(List.of("small"), texts(descendants(tiers, "resourceTemplate").get(0), "resourceTemplateName"));

        // The environment's clones of the template's resources are made as createResource makes
        // resources, which needs a licence for their host.
        s_steps = provisioning("std", "cloned", null);
        // The builder fails inside the launch request, so no job is made and run() is not used.
        assertEquals("NoAvailableLicenses", error("launch", "projectName", "p"));
        ok("removeResourceTemplateFromEnvironmentTemplateTier", concat(tier, "resourceTemplateName", "small"));
        assertEquals(List.of(), texts(ok("getResourceTemplatesInEnvironmentTemplateTier", tier), "resourceTemplateName"));
        ok("addResourceTemplateToEnvironmentTemplateTier", concat(tier, "resourceTemplateName", "small"));
        // Deleting the resource template removes it from the tier as well, as the empty listing
        // after it shows.
        ok("deleteResourceTemplate", "projectName", "p", "resourceTemplateName", "small");
        assertEquals(List.of(), texts(ok("getResourceTemplatesInEnvironmentTemplateTier", tier), "resourceTemplateName"));
        ok("deleteEnvironmentTemplate", "projectName", "p", "environmentTemplateName", "std");
        // A second delete of the same template succeeds too.
        ok("deleteEnvironmentTemplate", "projectName", "p", "environmentTemplateName", "std");

        // A project goes with its environments and templates.
        String[] gone = {"projectName", "gone", "environmentTemplateName", "t", "environmentTemplateTierName", "t"};
        // Created without a resourceName, this project only holds the entities whose removal with
        // the project is checked.
        ok("createProject", "projectName", "gone");
        ok("createResourceTemplate", "projectName", "gone", "resourceTemplateName", "rt", "cloudProviderProjectName",
                "cloud", "cloudProviderProcedure", "Provision");
        ok("createEnvironmentTemplate", "projectName", "gone", "environmentTemplateName", "t");
        ok("createEnvironmentTemplateTier", gone);
        ok("addResourceTemplateToEnvironmentTemplateTier", concat(gone, "resourceTemplateName", "rt"));
        ok("createEnvironment", "projectName", "gone", "environmentName", "e");
        ok("createEnvironmentTier", "projectName", "gone", "environmentName", "e", "environmentTierName", "t");
        ok("addResourceToEnvironmentTier", "projectName", "gone", "environmentName", "e", "environmentTierName", "t",
                "resourceName", "r1");
        // With foreground "1" the deletion is done before the answer, so the lookup right after
        // already finds no project.
        ok("deleteProject", "projectName", "gone", "foreground", "1");
        assertEquals("NoSuchProject", error("getEnvironments", "projectName", "gone"));
    }

    @Test
    void provisioningIsLicensedAndItsJobRunsTheTemplatesProviderAndHooks() throws Exception {
        // Template whose provider count parameter is 2 and which has a PRE_PROVISIONING hook;
        // template "broken" uses the failing procedure instead.
        ok("createResourceTemplate", "projectName", "p", "resourceTemplateName", "grow", "cloudProviderProjectName", "cloud",
                "cloudProviderProcedure", "Provision", "cloudProviderParameter",
                "<cloudProviderParameterName>count</cloudProviderParameterName><value>2</value>");
        ok("createHook", "projectName", "p", "resourceTemplateName", "grow", "hookName", "first", "hookType",
                "PRE_PROVISIONING", "procedureName", "Before", "procedureProjectName", "cloud");
        ok("createResourceTemplate", "projectName", "p", "resourceTemplateName", "broken", "cloudProviderProjectName",
                "cloud", "cloudProviderProcedure", "Fail");
        // Environment template "dyn" gets "grow" and "bad" gets "broken", each in a tier named
        // "web".
        for (String[] template : new String[][] {{"dyn", "grow"}, {"bad", "broken"}}) {
            String[] tier = {"projectName", "p", "environmentTemplateName", template[0], "environmentTemplateTierName", "web"};
            ok("createEnvironmentTemplate", "projectName", "p", "environmentTemplateName", template[0]);
            ok("createEnvironmentTemplateTier", tier);
            ok("addResourceTemplateToEnvironmentTemplateTier", concat(tier, "resourceTemplateName", template[1]));
        }

        // The checks of the arguments come before the licence's.
        assertEquals("InvalidResourceCount", error("provisionResourcePool", "projectName", "p", "resourceTemplateName",
                "grow", "resourcePoolName", "pool", "resourceCount", "0"));
        // A valid count of 2 passes the argument checks and reaches the licence check.
        assertEquals("NoSuchLicense", error("provisionResourcePool", "projectName", "p", "resourceTemplateName",
                "grow", "resourcePoolName", "pool", "resourceCount", "2"));
        assertEquals("NoSuchLicense", error("provisionEnvironment", "projectName", "p", "environmentName", "made",
                "environmentTemplateName", "dyn"));

        // Behind the check: the hook, then the provider with the pool's name and the tier's count;
        // the error handler does not run.
        s_steps = provisioning("dyn", "made", Map.of("web", "3"));
        // The provider is called with pool name "made-web", made from the environment and tier
        // names, and count 3 from the counts map rather than the template's 2; the hook's step
        // runs before the provider's, and TearDown is skipped.
        assertEquals("success: Setup made : web=success, PRE_PROVISIONING first=success, before=success,"
                + " Provision made-web=success, make=success, TearDown made=skipped", run(s_steps));
        assertEquals("made-web 3", workspaceFile("provision.txt"));
        assertEquals("before", workspaceFile("before.txt"));
        // The pool made by the job is marked with the "environmentTemplate" origin that tiers
        // refuse to take by hand.
        assertEquals("environmentTemplate", inTransaction(dao ->
                s_server.bean(ResourcePoolFactory.class).findByName("made-web").getOrigin()));
        // The provisioned pool is placed in the new environment's "web" tier.
        assertEquals(List.of("made-web"), texts(ok("getResourcePoolsInEnvironmentTier", "projectName", "p",
                "environmentName", "made", "environmentTierName", "web"), "resourcePoolName"));
        // A tier count of 0 is refused inside the builder, so this launch fails and no job is
        // made.
        s_steps = provisioning("dyn", "again", Map.of("web", "0"));
        assertEquals("InvalidTierResourceCount", error("launch", "projectName", "p"));

        // A failing provider fails the job, and then the error handler runs.
        assertEquals("error: Setup failed : web=error, Provision failed-web=error, fail=error,"
                + " TearDown failed=error", run(provisioning("bad", "failed", null)));

        // Tearing down: only what was provisioned, and with the licence; behind the check, the
        // provider's retire procedure gets the pool, after a failure whose errors are ignored.
        assertEquals("InvalidArgument", error("tearDown", "projectName", "p"));
        // A pool created through the API is refused as not dynamic.
        assertEquals("ResourceIsNotDynamic", error("tearDown", "resourcePoolName", "static"));
        ok("createEnvironment", "projectName", "p", "environmentName", "fixed");
        ok("createEnvironmentTier", "projectName", "p", "environmentName", "fixed", "environmentTierName", "t");
        // An environment whose tier holds no pools has nothing to tear down; once the API-made
        // pool "static" is added, the refusal becomes ResourceIsNotDynamic.
        assertEquals("NoDynamicResourcePoolsInEnvironment", error("tearDown", "projectName", "p", "environmentName", "fixed"));
        ok("addResourcePoolToEnvironmentTier", "projectName", "p", "environmentName", "fixed", "environmentTierName", "t",
                "resourcePoolName", "static");
        assertEquals("ResourceIsNotDynamic", error("tearDown", "projectName", "p", "environmentName", "fixed"));
        // "made" holds the provisioned pool, so only the licence check remains and refuses it.
        assertEquals("NoSuchLicense", error("tearDown", "projectName", "p", "environmentName", "made"));
        // Two teardown steps on pool "made-web": "cleanup" runs the failing provider procedure,
        // then "retire" runs the provider's retire procedure; the ignored error turns cleanup into
        // a warning and the job into "warning", while retire still succeeds.
        assertEquals("warning: cleanup=warning, fail=error, retire made-web=success, retire=success", run((context, project) -> {
            ResourcePool pool = s_server.bean(ResourcePoolFactory.class).findByName("made-web");
            ResourceTemplateFactory templates = s_server.bean(ResourceTemplateFactory.class);
            ProcedureDescriptorFactory descriptors = s_server.bean(ProcedureDescriptorFactory.class);
            // The empty map gives the cleanup procedure no parameters.
            ProcedureDescriptor cleanup = descriptors.createTearDownProcedureDescriptor("cleanup", pool.getName(),
                    templates.getCloudProviderProcedure(templates.findByName("p", "broken")), Map.of());
            // With error handling set to ignore, the failing "fail" step does not stop the job, so
            // the retire step still runs.
            cleanup.setErrorHandling(ErrorHandling.ignore);
            // The retire procedure and its parameter name are read from the provider's property
            // sheet, so the pool name is passed as "poolName" to "Retire".
            ProcedureDescriptor retire = descriptors.createTearDownProcedureDescriptor("retire " + pool.getName(),
                    pool.getName(), templates.getCloudProviderTearDownProcedure(context, pool, "retireResourcePool"),
                    Map.of(templates.getProjectParam(context, templates.getCloudProviderTearDownProject(pool),
                            "ec_cloudprovisioning_plugin", "retireResourcePool", "resourcePoolName"), pool.getName()));
            ProcedureDescriptorContainer container = s_server.bean(ProcedureDescriptorContainerFactory.class).create(null);
            // Both descriptors go into one container, attached to the pool's resource template,
            // and run in that order.
            container.addProcedureDescriptors(List.of(cleanup, retire), pool.getResourceTemplate());
            return container;
        }));
        // Retire appends the pool name to retired.txt, so its trimmed content is "made-web".
        assertEquals("made-web", workspaceFile("retired.txt"));
    }

    /**
     * Builds one tierMapping value as an XML fragment pairing an application tier with an
     * environment tier; request() inserts it raw.
     */
    private static String mapping(String applicationTier, String environmentTier) {
        return "<applicationTier>" + applicationTier + "</applicationTier><environmentTier>" + environmentTier
                + "</environmentTier>";
    }

    @Test
    void tierMapsJoinApplicationTiersToEnvironmentAndTemplateTiers() throws Exception {
        ok("createProject", "projectName", "tp");
        ok("createApplication", "projectName", "tp", "applicationName", "app");
        for (String tier : List.of("web", "db")) {
            ok("createApplicationTier", "projectName", "tp", "applicationName", "app", "applicationTierName", tier);
        }
        // An environment made from an application gets its tiers, mapped to them.
        ok("createEnvironment", "projectName", "tp", "environmentName", "fromApp", "applicationName", "app");
        // The environment gets one tier per application tier, and a tier map named "app-fromApp"
        // is made as well, as getTierMaps shows below.
        assertEquals(List.of("db", "web"), texts(ok("getEnvironmentTiers", "projectName", "tp", "environmentName", "fromApp"),
                "environmentTierName"));
        ok("createEnvironment", "projectName", "tp", "environmentName", "tm");
        for (String tier : List.of("front", "back")) {
            ok("createEnvironmentTier", "projectName", "tp", "environmentName", "tm", "environmentTierName", tier);
        }
        String[] map = {"projectName", "tp", "applicationName", "app", "environmentProjectName", "tp", "environmentName", "tm"};
        // Modifying before any map exists between "app" and "tm" gives NoSuchTierMap.
        assertEquals("NoSuchTierMap", error("modifyTierMap", map));
        ok("createTierMap", concat(map, "tierMapName", "m1", "tierMapping", mapping("web", "front")));
        // A second create for the same application and environment is refused even without a name;
        // with suppressDuplicateException "1" it succeeds instead.
        assertEquals("DuplicateTierMap", error("createTierMap", map));
        ok("createTierMap", concat(map, "suppressDuplicateException", "1"));
        // Renaming to "app-fromApp", the name of the map made for "fromApp", is refused.
        assertEquals("DuplicateTierMapName", error("modifyTierMap", concat(map, "tierMapName", "app-fromApp")));
        // Maps both "web" and "db" to "back"; "front" no longer appears in the listing, and the
        // two "back" entries come from this map.
        ok("modifyTierMap", concat(map, "tierMapping", mapping("web", "back"), "tierMapping", mapping("db", "back")));
        Element maps = ok("getTierMaps", "projectName", "tp", "applicationName", "app");
        assertEquals(List.of("app-fromApp", "m1"), texts(maps, "tierMapName"));
        assertEquals(List.of("back", "back", "db", "web"), texts(maps, "environmentTierName"));
        // Mapping to an environment tier that does not exist gives NoSuchEntity.
        assertEquals("NoSuchEntity", error("modifyTierMap", "projectName", "tp", "applicationName", "app",
                "environmentProjectName", "tp", "environmentName", "fromApp", "tierMapping", mapping("web", "none")));
        // Removes the mapping for application tier "db" from the map of "tm" only, leaving "back"
        // once.
        ok("deleteTierMapping", concat(map, "applicationTierName", "db"));
        assertEquals(List.of("back", "db", "web"), texts(ok("getTierMaps", "projectName", "tp", "applicationName", "app"),
                "environmentTierName"));
        ok("deleteTierMap", map);
        // Deleting environment "fromApp" removes its automatic map too, so no map names remain.
        ok("deleteEnvironment", "projectName", "tp", "environmentName", "fromApp");
        assertEquals(List.of(), texts(ok("getTierMaps", "projectName", "tp", "applicationName", "app"), "tierMapName"));

        ok("createEnvironmentTemplate", "projectName", "tp", "environmentTemplateName", "tt");
        ok("createEnvironmentTemplateTier", "projectName", "tp", "environmentTemplateName", "tt", "environmentTemplateTierName",
                "t1");
        String[] templateMap = {"projectName", "tp", "applicationName", "app", "environmentProjectName", "tp",
                "environmentTemplateName", "tt"};
        // Both application tiers are mapped to template tier "t1"; the map is named "app-tt" after
        // the application and the template.
        ok("createEnvironmentTemplateTierMap", concat(templateMap, "tierMapping", mapping("web", "t1"), "tierMapping",
                mapping("db", "t1")));
        // A second map for the same application and template is refused.
        assertEquals("DuplicateEnvironmentTemplateTierMap", error("createEnvironmentTemplateTierMap", templateMap));
        ok("deleteEnvironmentTemplateTierMapping", concat(templateMap, "applicationTierName", "db"));
        Element templateMaps = ok("getEnvironmentTemplateTierMaps", "projectName", "tp", "applicationName", "app");
        assertEquals(List.of("app-tt"), texts(templateMaps, "environmentTemplateTierMapName"));
        assertEquals(List.of("web"), texts(templateMaps, "applicationTierName"));
        // Deleting the map leaves no template tier maps for the application.
        ok("deleteEnvironmentTemplateTierMap", templateMap);
        assertEquals(List.of(), texts(ok("getEnvironmentTemplateTierMaps", "projectName", "tp", "applicationName", "app"),
                "environmentTemplateTierMapName"));
    }

    @Test
    void availableResourcesAreThoseNotProvisioned() throws Exception {
        // "cloudy" has the "resourceTemplate" origin and holds the new resource "vm", while
        // "plain" has no origin set and no resources.
        inTransaction(dao -> {
            ResourcePool pool = s_server.bean(ResourcePoolFactory.class).create("cloudy");
            pool.setOrigin("resourceTemplate");
            s_server.bean(ResourcePoolFactory.class).addResourceNamesAuto("cloudy", List.of(
                    s_server.bean(ResourceFactory.class).create("vm").getName()));
            s_server.bean(ResourcePoolFactory.class).create("plain");
            return null;
        });
        // "hosts" is not an accepted objectTypeToReturn.
        assertEquals("InvalidArgument", error("getAvailableResourcesForEnvironment", "objectTypeToReturn", "hosts"));
        // With no objectTypeToReturn resources are listed; "vm" is left out because it belongs to
        // a pool with a "resourceTemplate" origin.
        List<String> resources = texts(ok("getAvailableResourcesForEnvironment"), "resourceName");
        // contains is used rather than an exact list because other tests add resources and pools
        // to the same shared server.
        assertTrue(resources.contains("r1") && !resources.contains("vm"), resources.toString());
        List<String> pools = texts(ok("getAvailableResourcesForEnvironment", "objectTypeToReturn", "resourcePools"),
                "resourcePoolName");
        // Pools are listed the same way: the plain pool is available, the provisioned one is not.
        assertTrue(pools.contains("plain") && !pools.contains("cloudy"), pools.toString());
    }
}
