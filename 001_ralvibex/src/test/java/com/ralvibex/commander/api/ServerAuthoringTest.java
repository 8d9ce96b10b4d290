/*
 * Drives one server, started by the harness for the whole class, through a client request factory,
 * and checks what comes back. Each test sends requests with the admin session: `ok` returns the
 * typed answer, and `error` returns a code string such as `NoSuchProject` that is compared with
 * the expected code. Calls the factory lacks are sent through `raw` as alternating name/value
 * pairs. Each test works in its own project (steps, steps-all, params, props, renaming, once), so
 * tests share the server but not its data, in whatever order JUnit runs them.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.ServerHarness.RawRequest;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.Named;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ralvibex.commander.ServerHarness.fragment;
import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Projects, procedures and steps, parameters and properties, written and read
 * back by a client of the server as its main starts it.
 */
class ServerAuthoringTest {
    /**
     * One server shared by every test; projects a test leaves behind, such as "props", stay on it
     * until `stop` closes it.
     */
    private static ServerHarness s_server;
    /**
     * Builder source for typed requests; each setter returns the request so calls chain.
     */
    private static CommanderRequestFactory s_requests;
    /**
     * Session from the admin login, given as the first argument to every `ok`, `error` and `batch`
     * call.
     */
    private static String s_admin;

    /**
     * Runs once before any test; the factory and login come from the harness, so it must be built
     * first.
     */
    @BeforeAll
    static void start() throws Exception {
        s_server = new ServerHarness("serverAuthoring");
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
    }

    /**
     * Closes the shared server once every test has finished.
     */
    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Keeps the server's order, so list assertions also check ordering, as after a step is moved.
     */
    private static List<String> names(Collection<? extends Named> objects) {
        return objects.stream().map(Named::getName).collect(Collectors.toList());
    }

    @Test
    void projectsProceduresAndStepsAreWrittenReorderedAndDeleted() throws Exception {
        // The create answer carries the stored description, so "first" is read from the response
        // itself.
        assertEquals("first", s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("steps")
                .setDescription("first")).getDescription());
        assertEquals("second", s_server.ok(s_admin, s_requests.createModifyProjectRequest().setProjectName("steps")
                .setDescription("second")).getDescription());
        // Modifying a project that was never created fails instead of creating it.
        assertEquals("NoSuchProject", s_server.error(s_admin, s_requests.createModifyProjectRequest().setProjectName("none")));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("steps").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("steps").setProcedureName("build")
                .setStepName("compile").setCommand("make"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("steps").setProcedureName("build")
                .setStepName("test").setCommand("make test"));
        // Steps were created compile then test; moving "test" before "compile" gives [test,
        // compile], which the next call checks.
        s_server.ok(s_admin, raw("moveStep", "projectName", "steps", "procedureName", "build", "stepName", "test",
                "beforeStep", "compile"));
        assertEquals(List.of("test", "compile"), names(s_server.ok(s_admin, s_requests.createGetStepsRequest()
                .setProjectName("steps").setProcedureName("build"))));
        ProcedureStep step = s_server.ok(s_admin, s_requests.createModifyStepRequest().setProjectName("steps")
                .setProcedureName("build").setStepName("compile").setCommand("make all"));
        assertEquals("make all", s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("steps")
                .setProcedureName("build").setStepName("compile")).getCommand());
        assertEquals("make all", step.getCommand());
        s_server.ok(s_admin, s_requests.createDeleteStepRequest().setProjectName("steps").setProcedureName("build").setStepName("test"));
        // After the delete, reading the step fails with the step-specific code.
        assertEquals("NoSuchProcedureStep", s_server.error(s_admin, s_requests.createGetStepRequest().setProjectName("steps")
                .setProcedureName("build").setStepName("test")));
        assertEquals(List.of("build"), names(s_server.ok(s_admin, s_requests.createGetProceduresRequest().setProjectName("steps"))));
        // The procedure is deleted before its project; the two checks after that confirm the
        // project is gone from the listing and from a direct get.
        s_server.ok(s_admin, s_requests.createDeleteProcedureRequest().setProjectName("steps").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createDeleteProjectRequest().setProjectName("steps"));
        assertTrue(!names(s_server.ok(s_admin, s_requests.createGetProjectsRequest())).contains("steps"));
        assertEquals("NoSuchProject", s_server.error(s_admin, s_requests.createGetProjectRequest().setProjectName("steps")));
    }

    @Test
    void aProjectIsDeletedWithAllItHolds() throws Exception {
        // Fills one project with many kinds of objects, so that its deletion has to remove all of
        // them.
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("steps-all"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("steps-all").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("steps-all").setProcedureName("build")
                .setStepName("compile"));
        // The order matters because later requests name earlier objects: the credential before it
        // is attached, both tiers before the tier map, the pipeline before the release.
        for (RawRequest request : new RawRequest[] {
                raw("createCredential", "projectName", "steps-all", "credentialName", "c", "userName", "u", "password", "p"),
                raw("attachCredential", "projectName", "steps-all", "procedureName", "build", "stepName", "compile",
                        "credentialName", "c"),
                raw("createPlugin", "key", "G01", "version", "1.0", "projectName", "steps-all"),
                raw("createApplication", "projectName", "steps-all", "applicationName", "app"),
                raw("createApplicationTier", "projectName", "steps-all", "applicationName", "app", "applicationTierName", "t"),
                raw("createEnvironment", "projectName", "steps-all", "environmentName", "env"),
                raw("createEnvironmentTier", "projectName", "steps-all", "environmentName", "env", "environmentTierName", "et"),
                raw("createTierMap", "projectName", "steps-all", "applicationName", "app", "environmentProjectName", "steps-all",
                        "environmentName", "env", "tierMapping", fragment("applicationTier", "t", "environmentTier", "et")),
                raw("createFlow", "projectName", "steps-all", "flowName", "f"),
                raw("createPipeline", "projectName", "steps-all", "pipelineName", "pipe"),
                raw("createRelease", "projectName", "steps-all", "releaseName", "r", "pipelineName", "pipe")}) {
            s_server.ok(s_admin, request);
        }
        // Sent raw with foreground "1"; the very next get must already report the project missing.
        s_server.ok(s_admin, raw("deleteProject", "projectName", "steps-all", "foreground", "1"));
        assertEquals("NoSuchProject", s_server.error(s_admin, s_requests.createGetProjectRequest().setProjectName("steps-all")));
    }

    @Test
    void formalParametersAreDeclaredAndActualParametersPassed() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("params"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("params").setProcedureName("lib"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("params").setProcedureName("main"));
        // The step calls "lib", the procedure that declares the formal parameter "branch" that
        // later gets an actual value on this step.
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("params").setProcedureName("main")
                .setStepName("call").setSubprocedure("lib"));
        // The create answer returns the declared default, so "main" is checked without a second
        // read.
        FormalParameter branch = s_server.ok(s_admin, s_requests.createCreateFormalParameterRequest().setProjectName("params")
                .setProcedureName("lib").setFormalParameterName("branch").setDefaultValue("main").setRequired(true));
        assertEquals("main", branch.getDefaultValue());
        s_server.ok(s_admin, s_requests.createCreateFormalParameterRequest().setProjectName("params").setProcedureName("main")
                .setFormalParameterName("cred").setType("credential"));
        // Attaches the credential parameter declared on "main" to its step, which the step then
        // reports as its only attached parameter.
        s_server.ok(s_admin, s_requests.createAttachParameterRequest().setProjectName("params").setProcedureName("main")
                .setStepName("call").setFormalParameterName("cred"));
        assertEquals(Set.of("cred"), s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("params")
                .setProcedureName("main").setStepName("call")).getAttachedParameters());
        assertEquals(List.of("branch"), names(s_server.ok(s_admin, s_requests.createGetFormalParametersRequest()
                .setProjectName("params").setProcedureName("lib"))));
        // A formal parameter request with no name is refused.
        assertEquals("InvalidFormalParameterName", s_server.error(s_admin, s_requests.createCreateFormalParameterRequest()
                .setProjectName("params").setProcedureName("lib")));

        assertEquals("release", s_server.ok(s_admin, s_requests.createCreateActualParameterRequest().setProjectName("params")
                .setProcedureName("main").setStepName("call").setActualParameterName("branch").setValue("release")).getValue());
        // A second create for "branch" is refused even without a value; changing the value needs
        // the modify call that follows, which turns "release" into "hotfix".
        assertEquals("DuplicateActualParameter", s_server.error(s_admin, s_requests.createCreateActualParameterRequest()
                .setProjectName("params").setProcedureName("main").setStepName("call").setActualParameterName("branch")));
        assertEquals("hotfix", s_server.ok(s_admin, s_requests.createModifyActualParameterRequest().setProjectName("params")
                .setProcedureName("main").setStepName("call").setActualParameterName("branch").setValue("hotfix")).getValue());
        List<ActualParameter> actual = s_server.ok(s_admin, s_requests.createGetActualParametersRequest().setProjectName("params")
                .setProcedureName("main").setStepName("call"));
        // Joining name and value checks both at once and also shows that exactly one actual
        // parameter remains.
        assertEquals(List.of("branch=hotfix"), actual.stream().map(parameter -> parameter.getName() + "=" + parameter.getValue())
                .collect(Collectors.toList()));
        s_server.ok(s_admin, s_requests.createDeleteActualParameterRequest().setProjectName("params").setProcedureName("main")
                .setStepName("call").setActualParameterName("branch"));
        // With its actual value removed from the step, the formal parameter is deleted, and the
        // next read must fail.
        s_server.ok(s_admin, s_requests.createDeleteFormalParameterRequest().setProjectName("params").setProcedureName("lib")
                .setFormalParameterName("branch"));
        assertEquals("NoSuchFormalParameter", s_server.error(s_admin, s_requests.createGetFormalParameterRequest()
                .setProjectName("params").setProcedureName("lib").setFormalParameterName("branch")));
    }

    @Test
    void propertiesAreSetReadIncrementedAndExpanded() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("props"));
        // The slash in the name puts "greeting" inside a sheet "conf"; the value holds an
        // expansion of the project's own name.
        s_server.ok(s_admin, s_requests.createCreatePropertyRequest().setProjectName("props").setPropertyName("conf/greeting")
                .setValue("hello $[/myProject/projectName]"));
        // Create refuses an existing name, while set (used next) makes "conf/count".
        assertEquals("DuplicatePropertyName", s_server.error(s_admin, s_requests.createCreatePropertyRequest()
                .setProjectName("props").setPropertyName("conf/greeting")));
        // Reading expands the stored value, so "hello $[/myProject/projectName]" comes back as
        // "hello props".
        assertEquals("hello props", s_server.ok(s_admin, s_requests.createGetPropertyRequest().setProjectName("props")
                .setPropertyName("conf/greeting")).getValue());
        s_server.ok(s_admin, s_requests.createSetPropertyRequest().setProjectName("props").setPropertyName("conf/count").setValue("4"));
        // Sent raw; the answer is a generic object whose custom property "count" holds 4 + 2 = 6.
        CommanderObject incremented = s_server.ok(s_admin, raw("incrementProperty", "projectName", "props",
                "propertyName", "conf/count", "incrementBy", "2"));
        assertEquals("6", incremented.getCustomProperties().get("count").getValue());
        // With recurse the nested sheet "conf" is returned with its own properties, here count and
        // greeting.
        PropertySheet sheet = s_server.ok(s_admin, s_requests.createGetPropertiesRequest().setProjectName("props")
                .setRecurse(true));
        assertEquals(Set.of("count", "greeting"), sheet.getProperties().get("conf").getPropertySheet().getProperties().keySet());
        // A path reaches the same sheet without a project name, and values are expanded there too.
        assertEquals("hello props", s_server.ok(s_admin, s_requests.createGetPropertiesRequest()
                .setPath("/projects/props/conf")).getProperties().get("greeting").getValue());
        // Listing the project's path shows only the top-level entry "conf", not the names nested
        // inside it.
        assertEquals(Set.of("conf"), s_server.ok(s_admin, s_requests.createGetPropertiesRequest()
                .setPath("/projects/props")).getProperties().keySet());
        // Expands an ad hoc string against the project: the name gives "props" and "conf/count"
        // gives 6, so "props: 6".
        assertEquals("props: 6", s_server.ok(s_admin, s_requests.createExpandStringRequest().setProjectName("props")
                .setValue("$[/myProject/projectName]: $[conf/count]")).get("value"));
        // A property that refers to itself is stored without error; the cycle only shows when it
        // is expanded.
        s_server.ok(s_admin, s_requests.createSetPropertyRequest().setProjectName("props").setPropertyName("conf/loop")
                .setValue("$[conf/loop]"));
        // A recursive read expands every value, so reaching "conf/loop" fails the whole request.
        assertEquals("PropertyExpansionCycle", s_server.error(s_admin, s_requests.createGetPropertiesRequest()
                .setProjectName("props").setRecurse(true)));
        // Reading after the delete must report the property missing.
        s_server.ok(s_admin, s_requests.createDeletePropertyRequest().setProjectName("props").setPropertyName("conf/count"));
        assertEquals("NoSuchProperty", s_server.error(s_admin, s_requests.createGetPropertyRequest().setProjectName("props")
                .setPropertyName("conf/count")));
    }

    @Test
    void aPropertyIsNotRenamedOntoASiblingThatDiffersOnlyInCase() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("renaming"));
        // "Mode" starts with a capital; the rename below targets "mode".
        s_server.ok(s_admin, s_requests.createSetPropertyRequest().setProjectName("renaming").setPropertyName("Mode").setValue("a"));
        s_server.ok(s_admin, s_requests.createSetPropertyRequest().setProjectName("renaming").setPropertyName("other").setValue("b"));
        // Renaming "other" to "mode" is refused as a duplicate, so sibling names are compared
        // without regard to case.
        assertEquals("DuplicatePropertyName", s_server.error(s_admin, raw("modifyProperty", "projectName", "renaming",
                "propertyName", "other", "newName", "mode")));
        // The existing "Mode" keeps its value "a", so the refused rename changed nothing.
        assertEquals("a", s_server.ok(s_admin, s_requests.createGetPropertyRequest().setProjectName("renaming")
                .setPropertyName("Mode")).getValue());
    }

    @Test
    void aProjectIsListedOnceAfterItsPropertiesAreSetInItsBatch() throws Exception {
        // Four requests in one batch; the answers come back in request order, so index 3 is the
        // project listing.
        List<Object> answers = s_server.batch(s_admin, null, s_requests.createCreateProjectRequest().setProjectName("once"),
                s_requests.createSetPropertyRequest().setProjectName("once").setPropertyName("x").setValue("1"),
                s_requests.createSetPropertyRequest().setProjectName("once").setPropertyName("y").setValue("2"),
                s_requests.createGetProjectsRequest());
        // The cast is unchecked since batch answers are plain objects; a count of 1 shows the two
        // property sets in the same batch did not list "once" twice.
        assertEquals(1, Collections.frequency(names((Collection<? extends Named>) answers.get(3)), "once"));
    }
}
