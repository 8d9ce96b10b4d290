/*
 * Runs one server for the whole class on a temporary data directory and drives it as the
 * administrator. The helpers ok, names and texts send raw requests and pull names or leaf texts
 * out of the answers. The tests share that server, so objects made by one test remain for the
 * tests that follow. A full export and import also brings back everything that exists at that
 * moment. A full import ends sessions, so each test that does one logs in again and replaces
 * s_admin. The database tests start further harnesses on the same data directory; these stand in
 * for the server restarting on the configuration the first one stored.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.DatabaseConfiguration;
import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.domain.Named;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.ServerState;
import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.domain.ServerVersion;
import com.ralvibex.commander.client.requests.FindObjectsFilter;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FindObjectsResponse;
import com.ralvibex.log.LogFactory;
import com.ralvibex.timer.Timer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ralvibex.commander.ServerHarness.raw;
import static com.ralvibex.commander.api.ApplicationAreaSupport.concat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Export and import, DSL and scripts, change history and revert, finding, counting,
 * fetching and deleting objects, the server's status, versions and statistics and its
 * database configuration, through a client of the server as its main starts it.
 */
class ServerMaintenanceTest {
    /**
     * Static, so JUnit makes one directory for the whole class. It is the server's data.dir and
     * also holds the export files and H2 database files the tests create.
     */
    @TempDir
    static Path s_dataDir;
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
    /**
     * Not final: it is replaced after each full import, because the import ends the old session.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        s_server = new ServerHarness("serverMaintenance", Map.of("data.dir", s_dataDir.toString()));
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Sends the raw request with alternating names and values as the administrator and returns the
     * answer's object.
     */
    private static CommanderObject ok(String name, Object... namesAndValues) throws Exception {
        return s_server.ok(s_admin, raw(name, namesAndValues));
    }

    private static List<String> names(Collection<? extends Named> objects) {
        return objects.stream().map(Named::getName).collect(Collectors.toList());
    }

    /**
     * Takes the leaf text of every child with the given name. For example, texts(answer, "stage",
     * "stageName") gives ["dev", "qa"] for two stages.
     */
    private static List<String> texts(CommanderObject response, String child, String leaf) {
        return response.<CommanderObject>getChildList(child).stream().map(item -> item.get(leaf)).collect(Collectors.toList());
    }

    @Test
    void aProjectIsExportedImportedBackAndWrittenAsDsl() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("src"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("src").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("src").setProcedureName("build")
                .setStepName("compile").setCommand("make"));
        Path file = s_dataDir.resolve("src.xml");
        // Exports a single project by its path. The file keeps that path, as the next assertion
        // checks.
        ok("export", "fileName", file, "path", "/projects/src");
        assertTrue(Files.readString(file).contains("<exportPath>/projects/src</exportPath>"));
        // Importing under another path makes a second project, "copy", with the same procedure and
        // step.
        ok("import", "fileName", file, "path", "/projects/copy");
        assertEquals("make", s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("copy")
                .setProcedureName("build").setStepName("compile")).getCommand());

        ok("evalDsl", "dsl", "project 'dsl', { procedure 'p', { step 's', command: 'echo' } }");
        assertEquals(List.of("s"), names(s_server.ok(s_admin, s_requests.createGetStepsRequest().setProjectName("dsl")
                .setProcedureName("p"))));
        assertTrue(ok("generateDsl", "path", "/projects/dsl/procedures/p").get("value").contains("echo"));
        // evalScript runs inside project "dsl": myProject.name is "dsl" and 6 * 7 is 42, which
        // gives "dsl: 42".
        assertEquals("dsl: 42", ok("evalScript", "projectName", "dsl", "value", "myProject.name + ': ' + 6 * 7")
                .get("value"));

        Path all = s_dataDir.resolve("all.xml");
        // Without a path, the export covers the whole server, and the import after it brings that
        // whole state back.
        ok("export", "fileName", all);
        ok("import", "fileName", all);
        // A full import ends the sessions; the administrator keeps every privilege.
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        // The project "copy", made before the full export, must exist again after the import.
        assertEquals("make", s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("copy")
                .setProcedureName("build").setStepName("compile")).getCommand());
    }

    @Test
    void theCopiesOfAProjectCallAndMapToTheirOwnObjects() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("e25"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("e25").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("e25").setProcedureName("release"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("e25").setProcedureName("release")
                .setStepName("call").setSubproject("e25").setSubprocedure("build"));
        ok("createApplication", "projectName", "e25", "applicationName", "app");
        ok("createEnvironment", "projectName", "e25", "environmentName", "qa");
        ok("createTierMap", "projectName", "e25", "applicationName", "app", "environmentProjectName", "e25",
                "environmentName", "qa");
        Path file = s_dataDir.resolve("e25.xml");
        ok("export", "fileName", file, "path", "/projects/e25");
        ok("import", "fileName", file, "path", "/projects/e25imp");
        // The first clone copies the whole project. The second copies only procedure release as
        // release2 inside e25.
        ok("clone", "projectName", "e25", "cloneName", "e25clone");
        ok("clone", "projectName", "e25", "procedureName", "release", "cloneName", "release2");

        // A step calls the subprocedure of its copy's project where the copy holds it.
        for (String[] copy : new String[][] {{"e25imp", "release"}, {"e25clone", "release"}, {"e25", "release2"}}) {
            ProcedureStep call = s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName(copy[0])
                    .setProcedureName(copy[1]).setStepName("call"));
            // In each copy, the call step names its own project as subproject: e25imp and e25clone
            // point at themselves, and release2 in e25 keeps e25.
            assertEquals(List.of("build", copy[0]), List.of(call.getSubprocedure(), call.getSubproject()));
        }
        // The cloned tier map's environment project becomes the clone, not the source.
        assertEquals("e25clone", ok("getTierMaps", "projectName", "e25clone", "applicationName", "app")
                .getChild("tierMap").get("environmentProjectName"));
    }

    @Test
    void anImportGivesEachTierTheResourcePoolsThatStillExist() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("e26"));
        ok("createEnvironment", "projectName", "e26", "environmentName", "qa");
        // Each tier gets a pool of its own, so the loss of one pool after the export touches only
        // one tier.
        for (String tier : List.of("a", "b")) {
            s_server.ok(s_admin, s_requests.createCreateResourcePoolRequest().setResourcePoolName("pool-" + tier));
            ok("createEnvironmentTier", "projectName", "e26", "environmentName", "qa", "environmentTierName", tier);
            ok("addResourcePoolToEnvironmentTier", "projectName", "e26", "environmentName", "qa", "environmentTierName", tier,
                    "resourcePoolName", "pool-" + tier);
        }
        Path file = s_dataDir.resolve("e26.xml");
        ok("export", "fileName", file, "path", "/projects/e26");
        // pool-a is deleted between export and import, so tier a has no pool left to attach while
        // tier b keeps pool-b.
        ok("deleteResourcePool", "resourcePoolName", "pool-a");
        ok("import", "fileName", file, "path", "/projects/e26imp");
        assertEquals(List.of("pool-b"), texts(ok("getResourcePoolsInEnvironmentTier", "projectName", "e26imp",
                "environmentName", "qa", "environmentTierName", "b"), "resourcePool", "resourcePoolName"));
    }

    @Test
    void aStageANotifierAndASheetAreClonedBesideThemselves() throws Exception {
        ok("createProject", "projectName", "cl1");
        ok("createPipeline", "projectName", "cl1", "pipelineName", "pl");
        ok("createStage", "projectName", "cl1", "pipelineName", "pl", "stageName", "dev");
        ok("createTask", "projectName", "cl1", "pipelineName", "pl", "stageName", "dev", "taskName", "check",
                "taskType", "MANUAL", "approver", "admin", "notificationTemplate", "t");
        // Cloning a stage under the name qa puts the copy in the same pipeline, after dev and with
        // dev's task.
        ok("clone", "projectName", "cl1", "pipelineName", "pl", "stageName", "dev", "cloneName", "qa");
        assertEquals(List.of("dev", "qa"), texts(ok("getStages", "projectName", "cl1", "pipelineName", "pl"), "stage",
                "stageName"));
        assertEquals(List.of("check"), texts(ok("getTasks", "projectName", "cl1", "pipelineName", "pl",
                "stageName", "qa"), "task", "taskName"));

        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("cl1").setProcedureName("p"));
        s_server.ok(s_admin, s_requests.createCreateEmailNotifierRequest().setProjectName("cl1").setProcedureName("p")
                .setNotifierName("n1").setDestinations("team@example.com").setFormattingTemplate("done"));
        // The cloned notifier keeps the source's destinations.
        ok("clone", "projectName", "cl1", "procedureName", "p", "notifierName", "n1", "cloneName", "n2");
        assertEquals("team@example.com", s_server.ok(s_admin, s_requests.createGetEmailNotifierRequest()
                .setProjectName("cl1").setProcedureName("p").setNotifierName("n2")).getDestinations());

        // The property name "cfg/k" makes a sheet cfg that holds k, and this sheet is what gets
        // cloned below.
        s_server.ok(s_admin, s_requests.createCreatePropertyRequest().setProjectName("cl1").setPropertyName("cfg/k")
                .setValue("v"));
        // Given the plain name "cfg2", the clone answers with that name. The next clone is given a
        // full path instead, and both copies land beside cfg.
        assertEquals("cfg2", ok("clone", "path", "/projects/cl1/cfg", "cloneName", "cfg2").getChild("clone")
                .get("cloneName"));
        ok("clone", "path", "/projects/cl1/cfg", "cloneName", "/projects/cl1/cfg3");
        for (String sheet : new String[] {"cfg2", "cfg3"}) {
            assertEquals("v", s_server.ok(s_admin, s_requests.createGetPropertyRequest().setProjectName("cl1")
                    .setPropertyName(sheet + "/k")).getValue());
        }
    }

    @Test
    void aFullImportGivesBackPipelinesFlowsReleasesTemplatesAndComponents() throws Exception {
        ok("createProject", "projectName", "EC-Demo-1.0");
        ok("setProperty", "projectName", "EC-Demo-1.0", "propertyName", "ec_deploy/fetchContentProcedure",
                "value", "x");
        ok("createPlugin", "key", "EC-Demo", "version", "1.0", "projectName", "EC-Demo-1.0");
        ok("promotePlugin", "pluginName", "EC-Demo-1.0");
        // Each array holds name and value pairs; concat appends more pairs. For example, flow is
        // {"projectName", "e26", "flowName", "f"}.
        String[] p = {"projectName", "e26"};
        String[] flow = concat(p, "flowName", "f");
        String[] task = concat(p, "pipelineName", "pl", "stageName", "dev", "taskName", "run");
        String[] app = concat(p, "applicationName", "app");
        String[] process = concat(app, "processName", "deploy");
        String[] release = concat(p, "releaseName", "r");
        String[] tier = concat(p, "environmentTemplateName", "tmpl", "environmentTemplateTierName", "web");
        // The cast passes the String array as the varargs array itself and makes that choice
        // explicit to the compiler.
        ok("createProject", (Object[]) p);
        ok("createProcedure", (Object[]) concat(p, "procedureName", "b"));
        ok("createFlow", (Object[]) flow);
        ok("createFlowState", (Object[]) concat(flow, "flowStateName", "a"));
        ok("createFlowState", (Object[]) concat(flow, "flowStateName", "z"));
        ok("createFlowTransition", (Object[]) concat(flow, "flowStateName", "a", "flowTransitionName", "go",
                "targetState", "z"));
        ok("createPipeline", (Object[]) concat(p, "pipelineName", "pl"));
        ok("createStage", (Object[]) concat(p, "pipelineName", "pl", "stageName", "dev"));
        ok("createTask", (Object[]) concat(task, "taskType", "PROCEDURE", "subproject", "e26", "subprocedure", "b"));
        ok("createComponent", (Object[]) concat(p, "componentName", "lib", "pluginKey", "EC-Demo"));
        ok("createApplication", (Object[]) app);
        ok("createComponent", (Object[]) concat(app, "componentName", "c", "sourceComponentName", "lib",
                "sourceProjectName", "e26", "reference", "1"));
        ok("createApplicationTier", (Object[]) concat(app, "applicationTierName", "t"));
        ok("createProcess", (Object[]) process);
        // Two process steps on tier t, so that a dependency from one to two can be made and
        // checked after the import.
        for (String step : new String[] {"one", "two"}) {
            ok("createProcessStep", (Object[]) concat(process, "processStepName", step, "applicationTierName", "t",
                    "command", "x"));
        }
        ok("createProcessDependency", (Object[]) concat(process, "processStepName", "one",
                "targetProcessStepName", "two"));
        ok("createRelease", (Object[]) concat(release, "pipelineName", "pl"));
        ok("createDeployerApplication", (Object[]) concat(release, "applicationName", "app", "processName", "deploy"));
        ok("createNote", (Object[]) concat(release, "noteName", "qa", "note", "ready"));
        ok("setProperty", (Object[]) concat(p, "propertyName", "ec_cloudprovisioning_plugin/displayName",
                "value", "cloud"));
        // The resource template points at procedure b of e26 as its cloud provider procedure.
        ok("createResourceTemplate", (Object[]) concat(p, "resourceTemplateName", "rt",
                "cloudProviderProjectName", "e26", "cloudProviderProcedure", "b"));
        ok("createEnvironmentTemplate", (Object[]) concat(p, "environmentTemplateName", "tmpl"));
        ok("createEnvironmentTemplateTier", (Object[]) tier);
        ok("addResourceTemplateToEnvironmentTemplateTier", (Object[]) concat(tier, "resourceTemplateName", "rt"));

        Path all = s_dataDir.resolve("kinds.xml");
        ok("export", "fileName", all);
        ok("import", "fileName", all);
        // The full import ended the session, so the administrator logs in again before reading.
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        // A slash in the get path reads a leaf inside a child element, here flowTransition's
        // targetState.
        assertEquals("z", ok("getFlowTransitions", (Object[]) concat(flow, "flowStateName", "a"))
                .get("flowTransition/targetState"));
        assertEquals("b", ok("getTask", (Object[]) task).get("task/subprocedure"));
        assertEquals("pl", ok("getRelease", (Object[]) release).get("release/pipelineName"));
        assertEquals("ready", ok("getNote", (Object[]) concat(release, "noteName", "qa")).get("note/note"));
        assertEquals("deploy", ok("getDeployerApplications", (Object[]) release)
                .get("deployerApplication/processName"));
        // Component c was made as a reference to lib, so after the import it must still name lib
        // as its refComponentName.
        assertEquals("lib", ok("getComponent", (Object[]) concat(app, "componentName", "c"))
                .get("component/refComponentName"));
        assertEquals("two", ok("getProcessDependencies", (Object[]) process)
                .get("processDependency/targetProcessStepName"));
        assertEquals("rt", ok("getResourceTemplatesInEnvironmentTemplateTier", (Object[]) tier)
                .get("resourceTemplate/resourceTemplateName"));
    }

    @Test
    void aFullExportImportedIsExportedAgainAsItWas() throws Exception {
        ok("createUser", "userName", "erin", "password", "x");
        ok("createGroup", "groupName", "vg1", "userName", "erin");
        ok("createZone", "zoneName", "lab2");
        ok("createRepository", "repositoryName", "vr1", "url", "http://localhost:9/x", "zoneName", "lab2");
        // A disabled workspace in a zone, along with a user, group, repository and plugin, so the
        // comparison covers these kinds of objects too.
        ok("createWorkspace", "workspaceName", "vws", "agentUnixPath", "/tmp/ws", "zoneName", "lab2",
                "workspaceDisabled", "1");
        ok("createProject", "projectName", "MyPlug17-1.0");
        ok("createPlugin", "key", "MyPlug17", "version", "1.0", "projectName", "MyPlug17-1.0");
        ok("promotePlugin", "pluginName", "MyPlug17-1.0");
        // The import deletes a project with a deployer of its own before it makes the file's objects.
        ok("createProject", "projectName", "own");
        ok("createDeployer", "projectName", "own", "deployerName", "d");
        Path before = s_dataDir.resolve("before.xml");
        Path after = s_dataDir.resolve("after.xml");
        // Jobs are left out of both exports so that the comparison sees only configuration
        // objects.
        ok("export", "fileName", before, "excludeJobs", "1");
        ok("import", "fileName", before);
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        ok("export", "fileName", after, "excludeJobs", "1");
        // Both exports are normalized and sorted by exported, so only content, not order, ids or
        // times, has to match.
        assertEquals(exported(before), exported(after));
    }

    /**
     * The objects of a full export, a line each without its ids (as those in the names of the flows
     * that run pipelines), times, owner and last modifier, which an import sets where the file has none.
     */
    private static List<String> exported(Path file) throws Exception {
        // The export of a file name is read from that name plus ".gz" and decompressed.
        try (InputStream input = new GZIPInputStream(Files.newInputStream(Path.of(file + ".gz")))) {
            // Removes each element whose tag ends in Id or time/Time, or is owner or
            // lastModifiedBy, along with the whitespace before it. The back reference makes the
            // closing tag match the opening one, so "\n  <projectId>12</projectId>" disappears.
            String text = new String(input.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("\\s*<(\\w+Id|\\w*[tT]ime|owner|lastModifiedBy)>[^<]*</\\1>", "")
                    .replaceAll("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}", "");
            // Splits only where a newline is directly followed by a tag, so indented child lines
            // stay with their object. Each part's whitespace is collapsed and the parts are
            // sorted.
            return Arrays.stream(text.split("\n(?=<\\w)")).map(object -> object.replaceAll("\\s+", " ")).sorted()
                    .collect(Collectors.toList());
        }
    }

    @Test
    void aProjectIsDeletedWithItsOwnDeployer() throws Exception {
        ok("createProject", "projectName", "deployed");
        ok("createDeployer", "projectName", "deployed", "deployerName", "d");
        ok("createProject", "projectName", "next");
        // Both deletes run under a 60-second limit on another thread, so a delete that hangs fails
        // the test instead of blocking it.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            ok("deleteProject", "projectName", "deployed");
            ok("deleteProject", "projectName", "next");
        });
        List<String> projects = names(s_server.ok(s_admin, s_requests.createGetProjectsRequest()));
        assertFalse(projects.contains("deployed") || projects.contains("next"));
    }

    @Test
    void aFullImportGivesBackTheLogEntriesOnTheObjectsMadeAgain() throws Exception {
        String[] schedule = {"projectName", "logged", "scheduleName", "often"};
        ok("createProject", "projectName", "logged");
        ok("createProcedure", "projectName", "logged", "procedureName", "pp");
        // The schedule fires every second, which gives log entries for the export to carry.
        ok("createSchedule", (Object[]) concat(schedule, "procedureName", "pp", "interval", "1", "intervalUnits", "seconds"));
        // Waits up to 30 seconds, with an empty body and the sleep in the update part, until
        // findObjects returns at least one log entry.
        for (long deadline = System.currentTimeMillis() + 30_000; ok("findObjects", "objectType", "logEntry")
                .getChildList("object").isEmpty() && System.currentTimeMillis() < deadline; Thread.sleep(100)) { }
        // Disabling the schedule before the export keeps later firings from adding entries that
        // the file does not hold.
        ok("modifySchedule", (Object[]) concat(schedule, "scheduleDisabled", "1"));
        Path all = s_dataDir.resolve("logged.xml");
        ok("export", "fileName", all);
        // These are the log entry times read before the import. The import must give back exactly
        // this set.
        Set<String> times = Set.copyOf(texts(ok("findObjects", "objectType", "logEntry"), "object", "logEntry/time"));
        ok("import", "fileName", all);
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        CommanderObject imported = ok("findObjects", "objectType", "logEntry");
        assertEquals(times, Set.copyOf(texts(imported, "object", "logEntry/time")));
        assertTrue(texts(imported, "object", "logEntry/message").get(0).startsWith("Schedule 'often' did not launch"));
        // Every entry must name the project and schedule by the ids they have after the import, as
        // "project-<id> schedule-<id>", so the set has one member.
        assertEquals(Set.of("project-" + ok("getProject", "projectName", "logged").get("project/projectId")
                + " schedule-" + ok("getSchedule", (Object[]) schedule).get("schedule/scheduleId")),
                imported.<CommanderObject>getChildList("object").stream().map(entry -> entry.get("logEntry/container")
                        + " " + entry.get("logEntry/subject")).collect(Collectors.toSet()));
    }

    @Test
    void generatedDslHoldsFormalParametersAndPropertiesAndMakesThemAgain() throws Exception {
        String[] procedure = {"projectName", "dsl25", "procedureName", "p1"};
        ok("createProject", "projectName", "dsl25");
        ok("createProcedure", (Object[]) procedure);
        s_server.ok(s_admin, s_requests.createCreateFormalParameterRequest().setProjectName("dsl25").setProcedureName("p1")
                .setFormalParameterName("x").setDefaultValue("5"));
        ok("setProperty", "propertyName", "/projects/dsl25/procedures/p1/color", "value", "red");
        String dsl = ok("generateDsl", "path", "/projects/dsl25/procedures/p1").get("value");
        // Renaming '''p1''' to '''p2''' in the generated DSL makes evaluation create a second
        // procedure. The formal parameter and property must come along with it.
        ok("evalDsl", "dsl", dsl.replace("'''p1'''", "'''p2'''"));
        assertEquals("5", ok("getFormalParameter", "projectName", "dsl25", "procedureName", "p2", "formalParameterName", "x")
                .get("formalParameter/defaultValue"));
        assertEquals("red", s_server.ok(s_admin, s_requests.createGetPropertyRequest()
                .setPropertyName("/projects/dsl25/procedures/p2/color")).getValue());
    }

    @Test
    void changesOfATrackedProjectAreFoundComparedAndReverted() throws Exception {
        // The project is created as tracked, so its changes are recorded and can be searched and
        // reverted.
        ok("createProject", "projectName", "hist", "tracked", "1");
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("hist").setProcedureName("build")
                .setDescription("one"));
        String path = "/projects/hist/procedures/build";
        // Takes the highest revision after creation. Comparing as integers puts "10" after "9",
        // which string order would not.
        String created = texts(ok("getEntityChange", "entityPath", path), "entityChange", "revisionNumber").stream()
                .max(Comparator.comparing(Integer::valueOf)).orElseThrow();
        s_server.ok(s_admin, s_requests.createModifyProcedureRequest().setProjectName("hist").setProcedureName("build")
                .setDescription("two"));
        // Picks the change whose modified columns are exactly "description", which is the one the
        // modify request made.
        CommanderObject change = ok("getEntityChange", "entityPath", path).<CommanderObject>getChildList("entityChange")
                .stream().filter(entry -> "description".equals(entry.get("modifiedColumnNames"))).findFirst().orElseThrow();
        assertEquals("admin", change.get("modifiedBy"));
        // The details are looked up by entity id, entity type and revision number, and should show
        // the description going from one to two.
        CommanderObject diff = ok("getEntityChangeDetails", "entityId", change.get("entityId"), "entityType", "procedure",
                "revisionNumber", change.get("revisionNumber")).getChild("entityDiff");
        assertEquals(List.of("one", "two"), List.of(diff.get("oldValue"), diff.get("newValue")));
        // A search with the path minus its leading "/projects/" still answers with the full path.
        assertEquals(List.of(path), texts(ok("searchEntityChange", "entityPath", "hist/procedures/build"),
                "objectChanges", "path"));

        // The request after the revert, in its batch, reads the reverted procedure.
        List<Object> answers = s_server.batch(s_admin, null, raw("revert", "objectType", "procedure", "objectId",
                change.get("entityId"), "revisionNumber", created), s_requests.createGetProcedureRequest()
                .setProjectName("hist").setProcedureName("build"));
        // The second answer in the batch is the getProcedure result, read after the revert to the
        // revision of creation.
        assertEquals("one", ((Procedure) answers.get(1)).getDescription());
    }

    @Test
    void objectsAreFoundCountedFetchedAndDeleted() throws Exception {
        // beta gets a different description, so the filter on "greek" matches only alpha and
        // gamma.
        for (String name : new String[] {"alpha", "beta", "gamma"}) {
            s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName(name)
                    .setDescription(name.equals("beta") ? "other" : "greek"));
        }
        FindObjectsResponse found = s_server.ok(s_admin, s_requests.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.EqualsFilter("description", "greek")));
        assertEquals(List.of("alpha", "gamma"), names(found.getProjects()));
        FindObjectsFilter greek = new FindObjectsFilter.EqualsFilter("description", "greek");
        assertEquals("2", ok("countObjects", "objectType", "project", "filter", greek).get("count"));
        // Fetching the second id of the find result must give gamma, which relies on ids coming
        // back in the same order as the projects.
        FindObjectsResponse fetched = s_server.ok(s_admin, s_requests.createGetObjectsRequest(ObjectType.project)
                .addObjectIds(found.getObjectIds().get(1)));
        assertEquals(List.of("gamma"), names(fetched.getProjects()));

        // deleteObjects answers with the ids it deletes, two here.
        assertEquals(2, ok("deleteObjects", "objectType", "project", "filter", greek).getIntrinsicList("objectId").size());
        // Polls the count for up to 30 seconds, because the deletion is allowed to finish after
        // deleteObjects has answered.
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline
                && !"0".equals(ok("countObjects", "objectType", "project", "filter", greek).get("count"));) {
            Thread.sleep(100);
        }
        // Fails if the 30-second deadline passed with projects still counted.
        assertEquals("0", ok("countObjects", "objectType", "project", "filter", greek).get("count"));
        assertEquals("other", s_server.ok(s_admin, s_requests.createGetProjectRequest().setProjectName("beta"))
                .getDescription());
    }

    @Test
    void theServerTellsItsStatusVersionsAndStatistics() throws Exception {
        ServerStatus status = s_server.ok(s_admin, s_requests.createGetServerStatusRequest());
        assertEquals(ServerState.running, status.getServerState());
        // getVersions is sent with no session.
        ServerVersion version = s_server.ok(null, s_requests.createGetVersionsRequest());
        assertEquals("commander-" + version.getVersion(), version.getLabel());
        assertEquals("0", ok("getServerInfo").get("clustered"));
        // A counter is logged through a request and a Timer of the same name logs through the log
        // factory. The dump must show count=1, and the trailing space keeps count=10 from
        // matching.
        ok("logStatistic", "name", "server.test", "type", "counter", "value", "1");
        new Timer("server.test").logElapsed(LogFactory.getLog(ServerMaintenanceTest.class));
        assertTrue(ok("dumpStatistics").get("statistics").contains("server.test: count=1 "));
    }

    @Test
    void aNamedLockReleasedLetsTheRequestWaitingOnItGoOn() throws Exception {
        // The first acquire creates l1 and holds it.
        ok("acquireNamedLock", "lockName", "l1", "create", "1");
        // The second acquire runs on another thread, because it blocks while l1 is held.
        CompletableFuture<CommanderObject> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return ok("acquireNamedLock", "lockName", "l1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Half a second gives the second acquire time to reach the server before its state is
        // checked.
        Thread.sleep(500);
        assertFalse(waiting.isDone(), "The second acquireNamedLock waits while l1 is held");
        ok("releaseNamedLock", "lockName", "l1");
        // Once l1 is released, the waiting acquire must finish within 30 seconds.
        waiting.get(30, TimeUnit.SECONDS);
        // Releases the lock now held by the second acquire, so l1 is left free.
        ok("releaseNamedLock", "lockName", "l1");
    }

    @Test
    void aLoggerSetToDebugWritesItsDebugMessagesUntilSetBackToInfo() throws Exception {
        String name = ServerMaintenanceTest.class.getName();
        List<String> written = new CopyOnWriteArrayList<>();
        // Writes, as the console does at INFO, what the logger passes on.
        Handler console = new Handler() {
            public void publish(LogRecord record) {
                if (isLoggable(record) && name.equals(record.getLoggerName())) {
                    written.add(record.getMessage());
                }
            }
            public void flush() { }
            public void close() { }
        };
        console.setLevel(Level.INFO);
        // Added to the root logger, so records from the named logger reach it through the parent
        // chain.
        Logger.getLogger("").addHandler(console);
        try {
            ok("setLogLevel", "logger", name, "level", "debug");
            LogFactory.getLog(name).debug("at debug");
            ok("setLogLevel", "logger", name, "level", "info");
            // Logged after the level is set back to info, so it must not be written.
            LogFactory.getLog(name).debug("at info");
            assertEquals(List.of("at debug"), written);
        } finally {
            // Removed in finally so that the handler does not collect records from tests that run
            // after this one.
            Logger.getLogger("").removeHandler(console);
        }
    }

    @Test
    void theDatabaseConfigurationIsStoredAndValidatedAgainstAnH2File() throws Exception {
        Path database = s_dataDir.resolve("stored");
        // Opening the H2 file with these credentials creates the database with that user before
        // the server is pointed at it.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + database, "dbuser", "dbsecret")) {
            assertTrue(connection.isValid(5));
        }
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setDatabaseType(DatabaseType.builtin)
                .setDatabaseName("stored").setUserName("dbuser").setPassword("dbsecret"));
        DatabaseConfiguration configuration = s_server.ok(s_admin, s_requests.createGetDatabaseConfigurationRequest());
        assertEquals(List.of(DatabaseType.builtin, "dbuser", "org.h2.Driver"), List.of(configuration.getDatabaseType(),
                configuration.getUserName(), configuration.getDatabaseDriver()));
        // The URL must start with the H2 path of the file made above.
        assertTrue(configuration.getDatabaseUrl().startsWith("jdbc:h2:" + database), configuration.getDatabaseUrl());
        ok("validateDatabase");
        // Only the custom driver is changed, to a class name that validation then fails on with
        // DatabaseError.
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setCustomDatabaseDriver("org.example.None"));
        assertEquals("DatabaseError", s_server.error(s_admin, raw("validateDatabase")));
    }

    /**
     * Another server, as the first one's restart: on the database configuration that one stored.
     */
    private static ServerHarness startOnTheStoredDatabase() throws Exception {
        // Uses the same data.dir as the first server, so it starts on the configuration that one
        // stored.
        return new ServerHarness(null, Map.of("data.dir", s_dataDir.toString()));
    }

    @Test
    void aStoredDatabaseThatDoesNotAnswerLeavesTheServerInBootstrapUntilOneDoes() throws Exception {
        // The database is created with password dbsecret. The configuration stored next gives
        // "wrong", so the next start cannot log in.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + s_dataDir.resolve("restarted"), "dbuser", "dbsecret")) {
            assertTrue(connection.isValid(5));
        }
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setDatabaseType(DatabaseType.builtin)
                .setDatabaseName("restarted").setUserName("dbuser").setPassword("wrong"));
        // The new harness cannot reach its database and must stay in bootstrap.
        ServerHarness bootstrap = startOnTheStoredDatabase();
        try {
            ServerStatus status = bootstrap.ok(null, bootstrap.requests().createGetServerStatusRequest());
            assertEquals(ServerState.bootstrap, status.getServerState());
            assertTrue(status.getLastMessage().contains("Wrong user name or password"), status.getLastMessage());
            // Storing the right password while in bootstrap must make that server stop within a
            // minute. The next harness on the same directory must then be running.
            bootstrap.ok(bootstrap.login("admin", ServerHarness.ADMIN_PASSWORD), bootstrap.requests()
                    .createSetDatabaseConfigurationRequest().setDatabaseType(DatabaseType.builtin).setDatabaseName("restarted")
                    .setUserName("dbuser").setPassword("dbsecret"));
            assertTrue(assertTimeoutPreemptively(Duration.ofMinutes(1), () -> bootstrap.getServer().awaitStop()), "a restart");
        } finally {
            bootstrap.close();
        }
        ServerHarness restarted = startOnTheStoredDatabase();
        try {
            assertEquals(ServerState.running, restarted.<ServerStatus>ok(null, restarted.requests().createGetServerStatusRequest())
                    .getServerState());
        } finally {
            restarted.close();
        }
    }

    /**
     * On the MariaDB server of the host that COMMANDER_TEST_MARIADB names (.ci/run starts one), its
     * database commander_test of the user commander (password commander).
     */
    @Test
    void theServerRunsOnMariaDbAfterARestart() throws Exception {
        // Without this variable, the test is skipped instead of failed.
        String host = System.getenv("COMMANDER_TEST_MARIADB");
        assumeTrue(host != null, "COMMANDER_TEST_MARIADB names no MariaDB host");
        ok("setDatabaseConfiguration", "databaseType", "mariadb", "hostName", host, "databaseName", "commander_test",
                "userName", "commander", "password", "commander");
        ServerHarness restarted = startOnTheStoredDatabase();
        try {
            CommanderRequestFactory requests = restarted.requests();
            assertEquals(ServerState.running, restarted.<ServerStatus>ok(null, requests.createGetServerStatusRequest()).getServerState());
            String admin = restarted.login("admin", ServerHarness.ADMIN_PASSWORD);
            // The time in the name keeps repeated runs on the same database from clashing on the
            // project name.
            String name = "onMariaDB-" + System.currentTimeMillis();
            restarted.ok(admin, requests.createCreateProjectRequest().setProjectName(name));
            assertEquals(name, restarted.<Project>ok(admin, requests.createGetProjectRequest().setProjectName(name)).getName());
        } finally {
            restarted.close();
        }
    }
}
