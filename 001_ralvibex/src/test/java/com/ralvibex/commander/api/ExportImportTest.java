/*
 * Exercises export, import, revert, clone and background deletion against one server fixture that
 * is started once for the class with every operation these tests call, then logged into as admin.
 * Each request is built as flat XML by request() and sent through ok(), which returns the response
 * element, or error(), which returns the error code compared in the assertions. Import and export
 * files live in a temp directory shared by the whole class. Some checks open a Spring transaction
 * to create or inspect domain objects through factory beans where no registered operation reaches
 * them. After a full import the tests log in again and replace the shared admin session string.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentImpl;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateImpl;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.Task;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.operation.Operation;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static com.ralvibex.commander.api.ApplicationAreaSupport.concat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exports and imports: a project's round trip through an export file, partial imports at a path,
 * merged with force, and their errors; revert of a tracked object to an earlier revision; clones, whose
 * references between the objects copied name the copies.
 */
class ExportImportTest {
    /**
     * Shared by every test: created and started in start(), closed in stop(), and also the source
     * of Spring beans such as factories, the transaction manager and the background delete
     * operation.
     */
    private static ApiFixture s_server;
    /**
     * Admin session passed with every request from ok() and error(); reassigned after each full
     * import, which logs in afresh.
     */
    private static String s_admin;
    /**
     * Being static, JUnit makes one directory for the whole class, so every file written or
     * exported by any test lands in the same place and a repeated file name overwrites the earlier
     * file.
     */
    @TempDir
    static Path s_files;

    /**
     * Each operation name registered here is the root element that request() writes, so a test can
     * only send requests whose names appear in this chain; the create, update and read variants
     * carry the CrudMode the fixture is given for them.
     */
    @BeforeAll
    static void start() throws Exception {
        // The same class can be registered under two names with different modes, as
        // CreateOrModifyProcedureOperation is for createProcedure with CREATE and for
        // modifyProcedure with UPDATE.
        s_server = new ApiFixture("exportimport")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("createActualParameter", new CreateOrModifyActualParameterOperation(), CrudMode.CREATE)
                .operation("attachParameter", new AttachParameterOperation(), CrudMode.CREATE)
                .operation("createProperty", new CreateOrModifyPropertyOperation(), CrudMode.CREATE)
                .operation("getProperty", new GetPropertyOperation())
                .operation("getProcedures", new GetProceduresOperation())
                .operation("getSteps", new GetStepsOperation())
                .operation("getFormalParameters", new GetFormalParametersOperation())
                .operation("getActualParameters", new GetActualParametersOperation())
                .operation("modifyProcedure", new CreateOrModifyProcedureOperation(), CrudMode.UPDATE)
                .operation("getEntityChange", new GetEntityChangeOperation(), CrudMode.READ)
                .operation("import", new ImportOperation())
                .operation("export", new ExportOperation())
                .operation("revert", new RevertOperation())
                .operation("clone", new CloneOperation())
                .operation("createApplication", new CreateOrModifyApplicationOperation(), CrudMode.CREATE)
                .operation("createApplicationTier", new CreateOrModifyApplicationTierOperation(), CrudMode.CREATE)
                .operation("addComponentToApplicationTier", new AddComponentToApplicationTierOperation())
                .operation("createProcess", new CreateOrModifyProcessOperation(), CrudMode.CREATE)
                .operation("createProcessStep", new CreateOrModifyProcessStepOperation(), CrudMode.CREATE)
                .operation("createCredential", new CreateOrModifyCredentialOperation(), CrudMode.CREATE)
                .operation("attachCredential", new AttachOrDetachCredentialOperation(), CrudMode.CREATE)
                .operation("createPlugin", new CreateOrModifyPluginOperation(), CrudMode.CREATE)
                .operation("getPlugin", new GetPluginOperation())
                .operation("createEnvironment", new CreateOrModifyEnvironmentOperation(), CrudMode.CREATE)
                .operation("createEnvironmentTier", new CreateOrModifyEnvironmentTierOperation(), CrudMode.CREATE)
                .operation("createTierMap", new CreateOrModifyTierMapOperation(), CrudMode.CREATE)
                .operation("deleteApplication", new DeleteApplicationOperation())
                .operation("getCredential", new GetCredentialOperation())
                .operation("createSchedule", new CreateOrModifyScheduleOperation(), CrudMode.CREATE)
                .operation("getSchedule", new GetScheduleOperation())
                .operation("createWorkflowDefinition", new CreateOrModifyWorkflowDefinitionOperation(), CrudMode.CREATE)
                .operation("createStateDefinition", new CreateOrModifyStateDefinitionOperation(), CrudMode.CREATE)
                .operation("createTransitionDefinition", new CreateOrModifyTransitionDefinitionOperation(), CrudMode.CREATE)
                .operation("getTransitionDefinitions", new GetTransitionDefinitionsOperation())
                .operation("addResourceToEnvironmentTier", new AddResourceToEnvironmentTierOperation())
                .operation("createFlow", new CreateOrModifyFlowOperation(), CrudMode.CREATE)
                .operation("createFlowState", new CreateOrModifyFlowStateOperation(), CrudMode.CREATE)
                .operation("createFlowTransition", new CreateOrModifyFlowTransitionOperation(), CrudMode.CREATE)
                .operation("createEnvironmentTemplate", new CreateOrModifyEnvironmentTemplateOperation(), CrudMode.CREATE)
                .operation("createEnvironmentTemplateTier", new CreateOrModifyEnvironmentTemplateTierOperation(),
                        CrudMode.CREATE)
                .operation("addResourceToEnvironmentTemplateTier", new AddResourceToEnvironmentTemplateTierOperation())
                .operation("addResourceTemplateToEnvironmentTemplateTier",
                        new AddResourceTemplateToEnvironmentTemplateTierOperation())
                .operation("createPipeline", new CreateOrModifyPipelineOperation(), CrudMode.CREATE)
                .operation("createRelease", new CreateOrModifyReleaseOperation(), CrudMode.CREATE)
                .operation("getRelease", new GetReleaseOperation())
                .operation("createStage", new CreateOrModifyStageOperation(), CrudMode.CREATE)
                .operation("createTask", new CreateOrModifyTaskOperation(), CrudMode.CREATE)
                .operation("createWorkspace", new CreateOrModifyWorkspaceOperation(), CrudMode.CREATE)
                .operation("getWorkspaces", new GetWorkspacesOperation())
                .operation("createEmailConfig", new CreateOrModifyEmailConfigOperation(), CrudMode.CREATE)
                .operation("getEmailConfig", new GetEmailConfigOperation())
                .operation("getSchedules", new GetSchedulesOperation())
                .start();
        // Runs after start() so the server is up; the resulting session is what the helpers below
        // send with each request.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    /**
     * Closes the fixture once all tests in the class have run.
     */
    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Arguments alternate element name and text: request("getSteps", "projectName", "dst") gives
     * <getSteps><projectName>dst</projectName></getSteps>. Values are appended as they stand, and
     * an odd count makes arguments[index + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static String request(String name, String... arguments) {
        StringBuilder request = new StringBuilder("<" + name + ">");
        // Steps by two so index is always a name and index + 1 its value.
        for (int index = 0; index < arguments.length; index += 2) {
            request.append('<').append(arguments[index]).append('>').append(arguments[index + 1])
                    .append("</").append(arguments[index]).append('>');
        }
        // Closes the root element opened on the first line.
        return request.append("</").append(name).append('>').toString();
    }

    /**
     * Sends the request with the current admin session and hands back the response element whose
     * children the assertions read.
     */
    private static Element ok(String name, String... arguments) throws Exception {
        return s_server.ok(s_admin, request(name, arguments));
    }

    /**
     * Sends the request and returns the server's error code, such as NoSuchProject or
     * InvalidPropertyPath, which tests compare as plain strings.
     */
    private static String error(String name, String... arguments) throws Exception {
        return s_server.error(s_admin, request(name, arguments));
    }

    /**
     * Keeps document order of the response's direct children, which the list assertions on step
     * and procedure order depend on; a child without the leaf element contributes null, as dom4j's
     * elementText does.
     */
    private static List<String> names(Element response, String leaf) {
        return response.elements().stream().map(item -> item.elementText(leaf)).collect(Collectors.toList());
    }

    /**
     * Writes the text as UTF-8 into the shared temp directory, replacing any earlier file of that
     * name, and returns the absolute path that import takes as fileName.
     */
    private static String file(String name, String content) throws Exception {
        File file = s_files.resolve(name).toFile();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
        return file.getAbsolutePath();
    }

    /**
     * A procedure as an export of one object holds it.
     */
    private static final String PROCEDURE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<exportedData version=\"1\" buildLabel=\"x\" buildVersion=\"1\">\n"
            + "  <exportPath>/projects/absent/procedures/build</exportPath>\n"
            + "  <procedure><procedureId>9c1e0c5e-0d76-4d1b-9d45-7b8f0f6f0a01</procedureId><procedureName>build</procedureName>"
            + "<description>compiles</description>"
            + "<formalParameters><formalParameter><formalParameterName>target</formalParameterName>"
            + "<defaultValue>all</defaultValue><required>1</required></formalParameter></formalParameters>"
            + "<projectName>src</projectName>"
            + "<propertySheet><property><propertyName>owner</propertyName><value>me</value><expandable>1</expandable></property>"
            + "<property><propertyName>limits</propertyName><propertySheet><property><propertyName>cpu</propertyName>"
            + "<value>2</value></property></propertySheet></property></propertySheet>"
            + "<steps><step><stepName>compile</stepName><command>make $[target]</command>"
            + "<attachedParameters><formalParameterName>target</formalParameterName></attachedParameters></step>"
            + "<step><stepName>sub</stepName><subprocedure>build</subprocedure>"
            + "<actualParameters><actualParameter><actualParameterName>target</actualParameterName><value>lib</value>"
            + "</actualParameter></actualParameters></step></steps></procedure>\n"
            + "</exportedData>\n";

    @Test
    void aPartialImportMakesTheObjectAtItsPathAndMergesIntoItWithForce() throws Exception {
        // Target project for the import; the exported data names a project that is absent.
        ok("createProject", "projectName", "dst");
        // Writes the single-procedure export from PROCEDURE so import can read it by path.
        String file = file("procedure.xml", PROCEDURE);
        // The exported path names a project that is not here; the path argument places it.
        assertEquals("InvalidPropertyPath", error("import", "fileName", file));
        // With a path, the procedure is created in dst and named by the path's last part, copy,
        // rather than by the build inside the file.
        ok("import", "fileName", file, "path", "/projects/dst/procedures/copy");

        // Only one procedure exists in dst, and its name is copy.
        assertEquals(List.of("copy"), names(ok("getProcedures", "projectName", "dst"), "procedureName"));
        // Steps arrive in the order the file lists them: compile, then sub.
        assertEquals(List.of("compile", "sub"), names(ok("getSteps", "projectName", "dst", "procedureName", "copy"), "stepName"));
        // The formal parameter keeps its default and its required flag from the file.
        Element formal = ok("getFormalParameters", "projectName", "dst", "procedureName", "copy").element("formalParameter");
        assertEquals(List.of("target", "all", "1"), List.of(formal.elementText("formalParameterName"),
                formal.elementText("defaultValue"), formal.elementText("required")));
        // The actual parameter on step sub is carried through with its value lib.
        assertEquals("lib", ok("getActualParameters", "projectName", "dst", "procedureName", "copy", "stepName", "sub")
                .element("actualParameter").elementText("value"));
        // The property nested two sheets deep in the file is reachable by its path limits/cpu
        // under the new procedure.
        assertEquals("2", ok("getProperty", "propertyName", "/projects/dst/procedures/copy/limits/cpu")
                .element("property").elementText("value"));

        // Again at the same path: refused without force; with force the object there is merged
        // into, and what the export does not hold is deleted.
        ok("createStep", "projectName", "dst", "procedureName", "copy", "stepName", "extra", "command", "true");
        // Adds an object the export lacks, so the forced import below must remove it.
        ok("createProperty", "projectName", "dst", "procedureName", "copy", "propertyName", "stale", "value", "1");
        // A second import to an occupied path, without force, is refused with the procedure's
        // duplicate-name error.
        assertEquals("DuplicateProcedureName", error("import", "fileName", file, "path", "/projects/dst/procedures/copy"));
        // Forced import merges into the existing copy procedure.
        ok("import", "fileName", file, "path", "/projects/dst/procedures/copy", "force", "1");
        // Step extra, which the file does not hold, is gone; compile and sub remain in file order.
        assertEquals(List.of("compile", "sub"), names(ok("getSteps", "projectName", "dst", "procedureName", "copy"), "stepName"));
        // Property stale, likewise absent from the file, no longer exists.
        assertEquals("NoSuchProperty", error("getProperty", "propertyName", "/projects/dst/procedures/copy/stale"));
        // Property owner, held by the file, survives the merge with its value me.
        assertEquals("me", ok("getProperty", "propertyName", "/projects/dst/procedures/copy/owner")
                .element("property").elementText("value"));

        // A path under schedules cannot hold a procedure, so the import is refused as
        // InvalidPropertyPath.
        assertEquals("InvalidPropertyPath", error("import", "fileName", file, "path", "/projects/dst/schedules/copy"));
        // A file whose root is project rather than exportedData is rejected as InvalidXml.
        assertEquals("InvalidXml", error("import", "fileName", file("bad.xml", "<project/>")));
    }

    @Test
    void aProjectGoesThroughAnExportAndComesBackWhole() throws Exception {
        // Created tracked, which the revert below relies on: getEntityChange must return change
        // records for the procedure.
        ok("createProject", "projectName", "src", "description", "sources", "tracked", "1");
        ok("createProcedure", "projectName", "src", "procedureName", "build", "description", "compiles");
        ok("createFormalParameter", "projectName", "src", "procedureName", "build", "formalParameterName", "target",
                "defaultValue", "all", "required", "1");
        ok("createStep", "projectName", "src", "procedureName", "build", "stepName", "compile", "command", "make");
        // Step again calls its own procedure, build, as a subprocedure; the round trip must keep
        // that reference.
        ok("createStep", "projectName", "src", "procedureName", "build", "stepName", "again", "subprocedure", "build");
        ok("attachParameter", "projectName", "src", "procedureName", "build", "stepName", "compile",
                "formalParameterName", "target");
        ok("createActualParameter", "projectName", "src", "procedureName", "build", "stepName", "again",
                "actualParameterName", "target", "value", "lib");
        // The path limits/cpu puts property cpu inside a property sheet limits on the project.
        ok("createProperty", "projectName", "src", "propertyName", "limits/cpu", "value", "4");

        // Export writes to this path; the file is then read back as text.
        String file = s_files.resolve("src.xml").toString();
        ok("export", "fileName", file, "path", "/projects/src");
        String exported = Files.readString(Path.of(file));
        // The export records the exported path, which a later import without a path argument goes
        // back to.
        assertTrue(exported.contains("<exportPath>/projects/src</exportPath>"), exported);
        // Passing revisionNumber with this export is refused as InvalidArgument.
        assertEquals("InvalidArgument", error("export", "fileName", file, "path", "/projects/src", "revisionNumber", "1"));

        // The path argument places the exported project under the new name copy.
        ok("import", "fileName", file, "path", "/projects/copy");
        // The steps of build come back in their creation order.
        assertEquals(List.of("compile", "again"), names(ok("getSteps", "projectName", "copy", "procedureName", "build"),
                "stepName"));
        assertEquals("lib", ok("getActualParameters", "projectName", "copy", "procedureName", "build", "stepName", "again")
                .element("actualParameter").elementText("value"));
        // The nested project property comes back with value 4.
        assertEquals("4", ok("getProperty", "propertyName", "/projects/copy/limits/cpu").element("property").elementText("value"));
        // Without a path the import targets /projects/src, which still exists, so it fails as
        // DuplicateProjectName.
        assertEquals("DuplicateProjectName", error("import", "fileName", file));

        // Revert: the procedure goes back to its state at a revision, name and all.
        String revision = ok("getEntityChange", "entityPath", "/projects/src/procedures/build").elements().stream()
                .map(change -> Integer.valueOf(change.elementText("revisionNumber"))).max(Integer::compare).orElseThrow()
                .toString();
        // The highest revisionNumber among the procedure's change records, computed just above,
        // marks the state before the rename and the late step below; the id is kept because the
        // procedure's name is about to change.
        String procedureId = ok("getProcedures", "projectName", "src").element("procedure").elementText("procedureId");
        // Renames build to make and changes the description, both of which the revert must undo.
        ok("modifyProcedure", "projectName", "src", "procedureName", "build", "newName", "make", "description", "changed");
        // A step added after the chosen revision, used to show that the revert leaves steps alone.
        ok("createStep", "projectName", "src", "procedureName", "make", "stepName", "late", "command", "true");
        // Reverting with objectType project for this procedure's id is refused as UnsupportedType.
        assertEquals("UnsupportedType", error("revert", "objectType", "project", "objectId", procedureId,
                "revisionNumber", revision));
        // Reverts the procedure by id to the revision taken above.
        ok("revert", "objectType", "procedure", "objectId", procedureId, "revisionNumber", revision);
        // The procedure is found again under its old name, build.
        Element procedure = ok("getProcedures", "projectName", "src").element("procedure");
        // Name and description are back at build and compiles, and the id is unchanged, so this is
        // the same object and not a new one.
        assertEquals(List.of("build", "compiles", procedureId), List.of(procedure.elementText("procedureName"),
                procedure.elementText("description"), procedure.elementText("procedureId")));
        // Its steps keep their own history: the procedure's revert leaves them.
        assertEquals(List.of("compile", "again", "late"), names(ok("getSteps", "projectName", "src", "procedureName",
                "build"), "stepName"));
    }

    @Test
    void aFullImportReplacesWhatTheServerHolds() throws Exception {
        // Project kept, its procedure p and the plugin below exist when the export is taken, so
        // the import must bring back exactly these.
        ok("createProject", "projectName", "kept");
        ok("createProcedure", "projectName", "kept", "procedureName", "p");
        // The plugin is named from key and version: key Kept and version 1.0 are looked up below
        // as Kept-1.0.
        ok("createPlugin", "key", "Kept", "version", "1.0", "projectName", "kept");
        String file = s_files.resolve("all.xml").toString();
        // No path: the export covers everything the server holds.
        ok("export", "fileName", file);
        // Everything made from here on postdates the export and must be gone after the import.
        ok("createProject", "projectName", "later");
        ok("createProcedure", "projectName", "kept", "procedureName", "q");
        // What the projects hold beyond their mappings' cascades goes with them.
        ok("createStep", "projectName", "kept", "procedureName", "q", "stepName", "s");
        // A credential attached to a step, an application with a tier, an environment with a tier
        // and a tier map linking them all hang off the projects and must be removed along with
        // them.
        ok("createCredential", "projectName", "kept", "credentialName", "c", "userName", "u", "password", "p");
        ok("attachCredential", "projectName", "kept", "procedureName", "q", "stepName", "s", "credentialName", "c");
        // Shared name pairs for the application; concat adds the pairs each later request needs.
        String[] app = {"projectName", "later", "applicationName", "app"};
        ok("createApplication", app);
        ok("createApplicationTier", concat(app, "applicationTierName", "t"));
        ok("createEnvironment", "projectName", "later", "environmentName", "env");
        ok("createEnvironmentTier", "projectName", "later", "environmentName", "env", "environmentTierName", "et");
        // request() writes only flat name and value pairs, so the nested tierMapping is spliced in
        // before the closing tag and the text is sent through the fixture directly.
        s_server.ok(s_admin, request("createTierMap", concat(app, "environmentProjectName", "later", "environmentName", "env"))
                .replace("</createTierMap>", "<tierMapping><applicationTier>t</applicationTier>"
                        + "<environmentTier>et</environmentTier></tierMapping></createTierMap>"));

        // Import without a path replaces the server's content with the exported content.
        ok("import", "fileName", file);
        // The session held before the import is not reused; a new admin login replaces it.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // Procedure q, made after the export, is gone; only p remains.
        assertEquals(List.of("p"), names(ok("getProcedures", "projectName", "kept"), "procedureName"));
        // Project later did not exist at export time and no longer exists.
        assertEquals("NoSuchProject", error("getProcedures", "projectName", "later"));
        // The plugin is still owned by project kept after the import.
        assertEquals("kept", ok("getPlugin", "pluginName", "Kept-1.0").element("plugin").elementText("projectName"));
    }

    @Test
    void whatAProjectHoldsComesBackFromAFullImport() throws Exception {
        // Name pairs of the project, reused by concat as the prefix of each request below.
        String[] project = {"projectName", "held"};
        ok("createProject", project);
        ok("createProcedure", concat(project, "procedureName", "build"));
        ok("createStep", concat(project, "procedureName", "build", "stepName", "s", "command", "x"));
        // The credential's stored password is read before the export and compared after the
        // import.
        ok("createCredential", concat(project, "credentialName", "c", "userName", "u", "password", "secret",
                "description", "login"));
        // Attaches the credential to step s, a link the import must restore.
        ok("attachCredential", concat(project, "procedureName", "build", "stepName", "s", "credentialName", "c"));
        // The schedule's name pairs, reused by getSchedule after the import.
        String[] schedule = concat(project, "scheduleName", "nightly");
        // The schedule's actual parameter is a nested element, so it is spliced in before the
        // closing tag, as for the tier map.
        s_server.ok(s_admin, request("createSchedule", concat(schedule, "procedureName", "build", "startTime", "02:00",
                "stopTime", "04:00", "interval", "30", "intervalUnits", "minutes", "weekDays", "Monday Friday",
                "timeZone", "UTC", "scheduleDisabled", "1")).replace("</createSchedule>", "<actualParameter>"
                + "<actualParameterName>target</actualParameterName><value>lib</value></actualParameter></createSchedule>"));
        // Workflow definition with a startable state a and a transition go to b, all checked after
        // the round trip.
        String[] definition = concat(project, "workflowDefinitionName", "wf");
        ok("createWorkflowDefinition", concat(definition, "description", "flow"));
        ok("createStateDefinition", concat(definition, "stateDefinitionName", "a", "startable", "1"));
        ok("createStateDefinition", concat(definition, "stateDefinitionName", "b"));
        ok("createTransitionDefinition", concat(definition, "stateDefinitionName", "a", "transitionDefinitionName", "go",
                "targetState", "b"));
        // Domain objects are created and inspected inside this template's transactions, using the
        // server's own transaction manager.
        TransactionTemplate transaction = new TransactionTemplate(s_server.bean(PlatformTransactionManager.class));
        // Name pairs of the application, extended for its tier, process and tier map.
        String[] app = concat(project, "applicationName", "app");
        ok("createApplication", app);
        ok("createApplicationTier", concat(app, "applicationTierName", "tier"));
        // No component-creating operation is registered in start(), so the component is made
        // through the factory inside a transaction.
        transaction.executeWithoutResult(status -> s_server.bean(ComponentFactory.class).create(
                s_server.bean(ApplicationFactory.class).findByName("held", "app", null), "comp"));
        // Adding the component to the tier creates the link that the domain check below compares
        // by identity.
        ok("addComponentToApplicationTier", concat(app, "applicationTierName", "tier", "componentName", "comp"));
        ok("createProcess", concat(app, "processName", "deploy"));
        // The process step names tier, so after the import it must point at the same tier object.
        ok("createProcessStep", concat(app, "processName", "deploy", "processStepName", "st", "applicationTierName", "tier",
                "command", "x"));
        // Name pairs of the environment tier, reused when adding the resource.
        String[] envTier = concat(project, "environmentName", "env", "environmentTierName", "et");
        ok("createEnvironment", concat(project, "environmentName", "env", "description", "test"));
        ok("createEnvironmentTier", envTier);
        // No resource-creating operation is registered in start(), so the resource is made through
        // its factory.
        transaction.executeWithoutResult(status -> s_server.bean(ResourceFactory.class).create("held-r"));
        ok("addResourceToEnvironmentTier", concat(envTier, "resourceName", "held-r"));
        // Maps application tier tier to environment tier et; the import must keep the mapping
        // under the tier map's name.
        s_server.ok(s_admin, request("createTierMap", concat(app, "environmentProjectName", "held", "environmentName", "env"))
                .replace("</createTierMap>", "<tierMapping><applicationTier>tier</applicationTier>"
                        + "<environmentTier>et</environmentTier></tierMapping></createTierMap>"));
        // The credential's password as stored, compared after the import to show it is carried
        // through unchanged.
        String password = transaction.execute(status -> s_server.bean(ProjectFactory.class).findByName("held")
                .getCredential("c").getPassword());

        String file = s_files.resolve("held.xml").toString();
        // Full export and then full import of the same file, so everything above must survive a
        // round trip.
        ok("export", "fileName", file);
        ok("import", "fileName", file);
        // The session from before the import is replaced by a new login.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        Element credential = ok("getCredential", concat(project, "credentialName", "c")).element("credential");
        // User name and description of the credential come back.
        assertEquals(List.of("u", "login"), List.of(credential.elementText("userName"), credential.elementText("description")));
        Element nightly = ok("getSchedule", schedule).element("schedule");
        // Every schedule field sent at creation is read back in the same order as the expected
        // values.
        assertEquals(List.of("build", "02:00", "04:00", "30", "minutes", "Monday Friday", "UTC", "1"), Stream.of("procedureName",
                "startTime", "stopTime", "interval", "intervalUnits", "weekDays", "timeZone", "scheduleDisabled")
                .map(nightly::elementText).collect(Collectors.toList()));
        // The transition from state a keeps its name and its target state.
        Element transition = ok("getTransitionDefinitions", concat(definition, "stateDefinitionName", "a"))
                .element("transitionDefinition");
        assertEquals(List.of("go", "b"), List.of(transition.elementText("transitionDefinitionName"),
                transition.elementText("targetState")));
        // Reads the domain objects inside a transaction to check links that the API responses do
        // not show.
        transaction.executeWithoutResult(status -> {
            Project held = s_server.bean(ProjectFactory.class).findByName("held");
            PersistentCredential stored = held.getCredential("c");
            // The stored password equals the one read before the export.
            assertEquals(password, stored.getPassword());
            // The step's attached credential is the project's credential object itself.
            assertEquals(List.of(stored), held.getProcedure("build").getStep("s").getAttachedCredentials());
            // The schedule's actual parameter target, spliced in at creation, has value lib.
            assertEquals("lib", held.getSchedule("nightly").getActualParameters().getProperty("target").getValue());
            // State a keeps its startable flag.
            assertTrue(held.getWorkflowDefinition("wf").getStateDefinition("a").isStartable());
            Application application = held.getApplication("app");
            ApplicationTier tier = application.getApplicationTier("tier");
            // The tier holds exactly the application's component comp.
            assertEquals(List.of(application.getComponent("comp")), List.copyOf(tier.getComponents().values()));
            // The process step refers to the very tier object, not to a separate copy.
            assertSame(tier, application.getProcess("deploy").getProcessStep("st").getApplicationTier());
            // The tier map is found as app-env, made of the application name app and the
            // environment name env, and maps tier to et.
            assertEquals("et", application.getTierMap("app-env").getTierMappings().get("tier").getEnvironmentTierName());
            // The cast reaches the project's environment list; there is one environment, so index
            // 0 is env.
            Environment environment = ((ProjectImpl) held).getEnvironments().get(0);
            assertEquals(List.of("env", "test"), List.of(environment.getName(), ((EnvironmentImpl) environment).getDescription()));
            // The environment tier holds only resource held-r.
            assertEquals(List.of("held-r"), List.copyOf(environment.getEnvironmentTier("et").getResources().keySet()));
        });
    }

    @Test
    void aCloneCopiesAnObjectUnderANewName() throws Exception {
        // Project cl2 is only a clone target, used to check conflicts with objects in another
        // project.
        ok("createProject", "projectName", "cl");
        ok("createProject", "projectName", "cl2");
        ok("createProcedure", "projectName", "cl", "procedureName", "build", "description", "compiles");
        ok("createStep", "projectName", "cl", "procedureName", "build", "stepName", "compile", "command", "make");
        // Property owner on the procedure, checked on the copy.
        ok("createProperty", "projectName", "cl", "procedureName", "build", "propertyName", "owner", "value", "me");

        // The response's clone element returns the name the copy was given.
        assertEquals("copy", ok("clone", "projectName", "cl", "procedureName", "build", "cloneName", "copy")
                .element("clone").elementText("cloneName"));
        // The copy holds the source's step.
        assertEquals(List.of("compile"), names(ok("getSteps", "projectName", "cl", "procedureName", "copy"), "stepName"));
        // The copy holds the source's property with its value.
        assertEquals("me", ok("getProperty", "propertyName", "/projects/cl/procedures/copy/owner")
                .element("property").elementText("value"));
        // No name: one is made from the source's.
        assertEquals("build_copy", ok("clone", "projectName", "cl", "procedureName", "build").element("clone")
                .elementText("cloneName"));
        // A step is copied within its procedure.
        ok("clone", "projectName", "cl", "procedureName", "build", "stepName", "compile", "cloneName", "again");
        // Cloning a step adds the copy to the same procedure, after the source step.
        assertEquals(List.of("compile", "again"), names(ok("getSteps", "projectName", "cl", "procedureName", "build"),
                "stepName"));

        // An existing procedure in another project, used to make a path clone collide.
        ok("createProcedure", "projectName", "cl2", "procedureName", "taken");
        // copy already exists in cl, so the same name is refused.
        assertEquals("DuplicateProcedureName", error("clone", "projectName", "cl", "procedureName", "build",
                "cloneName", "copy"));
        // A path naming an existing procedure in another project is refused the same way.
        assertEquals("DuplicateProcedureName", error("clone", "projectName", "cl", "procedureName", "build",
                "cloneName", "/projects/cl2/procedures/taken"));
        // A path under schedules cannot hold a procedure and is refused as InvalidPropertyPath.
        assertEquals("InvalidPropertyPath", error("clone", "projectName", "cl", "procedureName", "build",
                "cloneName", "/projects/cl2/schedules/x"));
        // A missing source procedure fails before any target is considered.
        assertEquals("NoSuchProcedure", error("clone", "projectName", "cl", "procedureName", "absent", "cloneName", "x"));
        // A path into a missing project fails as NoSuchProject.
        assertEquals("NoSuchProject", error("clone", "projectName", "cl", "procedureName", "build",
                "cloneName", "/projects/absent/procedures/x"));
    }

    @Test
    void theReferencesBetweenTheCopiedObjectsNameTheCopies() throws Exception {
        ok("createProject", "projectName", "rp");
        ok("createProject", "projectName", "rq");
        // Name pairs of the source procedure, extended by concat for each request below.
        String[] procedure = {"projectName", "rp", "procedureName", "build"};
        ok("createProcedure", procedure);
        ok("createFormalParameter", concat(procedure, "formalParameterName", "t"));
        ok("createStep", concat(procedure, "stepName", "s1", "command", "x"));
        // Attaches formal parameter t to step s1; each copy must attach its own t and not the
        // source's.
        ok("attachParameter", concat(procedure, "stepName", "s1", "formalParameterName", "t"));
        // A plain name puts the copy b2 in the same project as the source.
        ok("clone", concat(procedure, "cloneName", "b2"));
        // A path names the container of the copy, in another project.
        ok("clone", concat(procedure, "cloneName", "/projects/rq/procedures/b3"));

        // Name pairs of the source application.
        String[] app = {"projectName", "rp", "applicationName", "app"};
        ok("createApplication", app);
        ok("createApplicationTier", concat(app, "applicationTierName", "tier"));
        // A component made as its plugin is not at hand here.
        TransactionTemplate transaction = new TransactionTemplate(s_server.bean(PlatformTransactionManager.class));
        transaction.executeWithoutResult(status -> s_server.bean(ComponentFactory.class).create(
                s_server.bean(ApplicationFactory.class).findByName("rp", "app", null), "c"));
        // Adds the component to the tier so each copy's tier must hold the copy's own component.
        ok("addComponentToApplicationTier", concat(app, "applicationTierName", "tier", "componentName", "c"));
        ok("createProcess", concat(app, "processName", "deploy"));
        ok("createProcessStep", concat(app, "processName", "deploy", "processStepName", "st", "applicationTierName", "tier",
                "command", "x"));
        // Clones the application with its tier, component and process into project rq as app2.
        ok("clone", concat(app, "cloneName", "/projects/rq/applications/app2"));

        // Reads the copies inside a transaction to compare object identity.
        transaction.executeWithoutResult(status -> {
            ProcedureFactory procedures = s_server.bean(ProcedureFactory.class);
            // Both copies, b2 in rp and b3 in rq, are checked the same way.
            for (Procedure copy : List.of(procedures.findByName("rp", "b2"), procedures.findByName("rq", "b3"))) {
                // The step's attached parameter is the same object as the copy's own formal
                // parameter t.
                assertSame(copy.getFormalParameter("t"), copy.getStep("s1").getFormalParameter("t"));
            }

            // The application copy is found under its new project and name.
            Application copy = s_server.bean(ApplicationFactory.class).findByName("rq", "app2", null);
            ApplicationTier tier = copy.getApplicationTier("tier");
            // The copied tier holds the copy's own component c.
            assertEquals(List.of(copy.getComponent("c")), List.copyOf(tier.getComponents().values()));
            // The copied process step refers to the copied tier object.
            assertSame(tier, copy.getProcess("deploy").getProcessStep("st").getApplicationTier());
        });
    }

    @Test
    void flowsTemplatesAndPipelinesAreClonedWithWhatTheyHold() throws Exception {
        ok("createProject", "projectName", "fp");
        ok("createProject", "projectName", "fq");
        ok("createProcedure", "projectName", "fp", "procedureName", "p");
        // Name pairs of the flow, extended by concat for its states and transition.
        String[] flow = {"projectName", "fp", "flowName", "f"};
        ok("createFlow", flow);
        ok("createFlowState", concat(flow, "flowStateName", "a", "flowStateType", "manual"));
        ok("createFlowState", concat(flow, "flowStateName", "b", "subprocedure", "build"));
        // Transition go from a to b with condition 1, checked on the copy.
        ok("createFlowTransition", concat(flow, "flowStateName", "a", "flowTransitionName", "go", "targetState", "b",
                "condition", "1"));
        // Clones the flow into project fq as f2.
        ok("clone", concat(flow, "cloneName", "/projects/fq/flows/f2"));

        // The resource template and resource are created through their beans inside one
        // transaction.
        TransactionTemplate transaction = new TransactionTemplate(s_server.bean(PlatformTransactionManager.class));
        transaction.executeWithoutResult(status -> {
            // Resource template rt is stored through the Dao after the factory creates it.
            s_server.bean(Dao.class).store(s_server.bean(ResourceTemplateFactory.class).create("rt", "fp", "fp", "p"));
            s_server.bean(ResourceFactory.class).create("fr");
        });
        String[] template = {"projectName", "fp", "environmentTemplateName", "et"};
        // Template with a description checked on the copy.
        ok("createEnvironmentTemplate", concat(template, "description", "standard"));
        ok("createEnvironmentTemplateTier", concat(template, "environmentTemplateTierName", "web"));
        // The tier gets resource fr and resource template rt; the copy must hold both.
        ok("addResourceToEnvironmentTemplateTier", concat(template, "environmentTemplateTierName", "web",
                "resourceName", "fr"));
        ok("addResourceTemplateToEnvironmentTemplateTier", concat(template, "environmentTemplateTierName", "web",
                "resourceTemplateName", "rt"));
        // Clones the template into the same project as et2.
        ok("clone", concat(template, "cloneName", "et2"));
        // Cloning again to et2 finds the name taken.
        assertEquals("DuplicateEnvironmentTemplateName", error("clone", concat(template, "cloneName", "et2")));

        // Name pairs of the pipeline, extended by concat for stages and tasks.
        String[] pipeline = {"projectName", "fp", "pipelineName", "pl"};
        ok("createPipeline", pipeline);
        ok("createStage", concat(pipeline, "stageName", "prod"));
        // beforeStage puts dev ahead of prod, so on the copy dev has index 0 and prod index 1.
        ok("createStage", concat(pipeline, "stageName", "dev", "beforeStage", "prod"));
        // Manual task check with approver admin; on the copy its flow state must transition to
        // run's state.
        ok("createTask", concat(pipeline, "stageName", "dev", "taskName", "check", "taskType", "MANUAL", "approver", "admin",
                "notificationTemplate", "t"));
        // Procedure task run calls fp's procedure p.
        ok("createTask", concat(pipeline, "stageName", "dev", "taskName", "run", "taskType", "PROCEDURE",
                "subproject", "fp", "subprocedure", "p"));
        // Clones the pipeline within fp as pl2.
        ok("clone", concat(pipeline, "cloneName", "pl2"));
        ok("createRelease", "projectName", "fp", "releaseName", "r", "pipelineName", "pl");
        // Clones release r within project fp as r2.
        ok("clone", "projectName", "fp", "releaseName", "r", "cloneName", "r2");
        // The release copy still names pipeline pl, not the pipeline copy.
        assertEquals("pl", ok("getRelease", "projectName", "fp", "releaseName", "r2").element("release")
                .elementText("pipelineName"));

        transaction.executeWithoutResult(status -> {
            // The flow copy is found in fq under f2.
            Flow copy = s_server.bean(FlowFactory.class).findByName("fq", "f2");
            // The copy keeps both states, in the order a, b.
            assertEquals(List.of("a", "b"), copy.getFlowStates().stream().map(FlowState::getName)
                    .collect(Collectors.toList()));
            // State b keeps its subprocedure name.
            assertEquals("build", copy.getFlowState("b").getSubprocedure());
            // State a's first transition is go.
            FlowTransition transition = copy.getFlowState("a").getFlowTransitions().get(0);
            // The transition keeps its name and condition.
            assertEquals(List.of("go", "1"), List.of(transition.getName(), transition.getCondition()));
            // The transition's target is the copy's own state b.
            assertSame(copy.getFlowState("b"), transition.getTargetFlowState());

            // The template copy is found in fp under et2.
            EnvironmentTemplate copied = s_server.bean(EnvironmentTemplateFactory.class).findByName("fp", "et2");
            // The cast reaches the description, which is copied.
            assertEquals("standard", ((EnvironmentTemplateImpl) copied).getDescription());
            EnvironmentTemplateTier tier = copied.getEnvironmentTemplateTier("web");
            // The copied tier holds only resource fr.
            assertEquals(Set.of("fr"), tier.getResources().keySet());
            // The copied tier maps the single resource template rt.
            assertEquals(List.of("rt"), tier.getResourceTemplateMappings().stream()
                    .map(EnvTemplTierResourceTemplMapping::getResourceTemplateName).collect(Collectors.toList()));

            // The pipeline copy is found in fp under pl2.
            Pipeline pipelineCopy = s_server.bean(PipelineFactory.class).findByName("fp", "pl2");
            Stage stage = pipelineCopy.getStage("dev");
            // Stage order survives the copy: dev at 0, prod at 1.
            assertEquals(List.of(0, 1), List.of(stage.getIndex(), pipelineCopy.getStage("prod").getIndex()));
            // The stage's flow has one state for each task, in the order check, run.
            assertEquals(List.of("check", "run"), stage.getFlow().getFlowStates().stream().map(FlowState::getName)
                    .collect(Collectors.toList()));
            Task run = stage.getTasks().get("run");
            // The run task keeps its subprocedure p, and the check task its single approver admin.
            assertEquals(List.of("p", "admin"), List.of(run.getSubprocedure(), stage.getTasks().get("check").getApprovers()
                    .iterator().next()));
            // Task run's flow state belongs to the stage's own flow.
            assertSame(stage.getFlow(), run.getFlowState().getFlow());
            // The check task's first transition leads to run's flow state in the copy.
            assertSame(run.getFlowState(), stage.getTasks().get("check").getFlowState().getFlowTransitions().get(0)
                    .getTargetFlowState());
        });

        // Top-level objects go to their own kind; a schedule is copied within its project.
        s_server.ok(s_admin, "<createWorkspace><workspaceName>fw</workspaceName><agentUnixPath>/tmp/fw</agentUnixPath>"
                + "</createWorkspace>");
        // A workspace is cloned as another top-level workspace, fw2.
        ok("clone", "workspaceName", "fw", "cloneName", "fw2");
        // containsAll is used because the list can hold workspaces beyond these two.
        assertTrue(names(ok("getWorkspaces"), "workspaceName").containsAll(List.of("fw", "fw2")));
        // Email configuration, another top-level kind, cloned and read back below.
        ok("createEmailConfig", "configName", "mail", "mailHost", "smtp.example", "mailFrom", "ci@example");
        ok("clone", "configName", "mail", "cloneName", "mail2");
        // The clone keeps the mail host.
        assertEquals("smtp.example", ok("getEmailConfig", "configName", "mail2").element("emailConfig").elementText("mailHost"));
        ok("createSchedule", "projectName", "fp", "scheduleName", "s", "procedureName", "p");
        // The schedule is copied within project fp as s2.
        ok("clone", "projectName", "fp", "scheduleName", "s", "cloneName", "s2");
        // Both schedules s and s2 run procedure p.
        assertEquals(List.of("p", "p"), names(ok("getSchedules", "projectName", "fp"), "procedureName"));
    }

    @Test
    void theBackgroundDeleterDeletesWhatIsMarkedAndTellsWhenToRunAgain() throws Exception {
        // Project with a procedure, to show that marking alone does not hide the project.
        ok("createProject", "projectName", "doomed");
        ok("createProcedure", "projectName", "doomed", "procedureName", "p");
        // The operation is run directly through a request context below, not through request().
        Operation<?, ?> deleter = s_server.bean(BackgroundDeleteOperation.class);
        // Marked, the project goes with the next round.
        new TransactionTemplate(s_server.bean(PlatformTransactionManager.class)).executeWithoutResult(status ->
                s_server.bean(ProjectFactory.class).findByName("doomed").setDeleted((byte) 1));
        // Once marked deleted, the project's procedure can still be read until the deleter runs.
        assertEquals("p", ok("getProcedures", "projectName", "doomed").element("procedure").elementText("procedureName"));
        // Reference time for the delay checks below.
        long start = System.currentTimeMillis();
        // One run deletes the marked project and returns when the deleter next wants to run.
        Date next = runDeleter(deleter);
        // After that run the project no longer exists.
        assertEquals("NoSuchProject", error("getProcedures", "projectName", "doomed"));
        // A round that finds nothing asks for the next after maxBackgroundDeleteDelay.
        while (next.getTime() < start + 30000) {
            // Runs again until the requested next time is at least 30000 ms after start.
            next = runDeleter(deleter);
        }
        // The first time at or past 30000 ms after start must be at least 60000 ms after it, so no
        // requested time falls between the two.
        assertTrue(next.getTime() >= start + 60000);
    }

    /**
     * Builds a request context for the deleter with an empty value map and an empty list, performs
     * it, and returns the result as the Date of the next wanted run.
     */
    private static Date runDeleter(Operation<?, ?> deleter) throws InterruptedException {
        // The context factory bean runs the operation as a request would, without going through
        // the XML API.
        Outcome<?> outcome = s_server.bean(ContextFactoryImpl.class).createRequestContext(deleter, new HashValueMap(),
                null, new ArrayList<>()).perform();
        // The failure text is built only when the assertion fails, via the supplier.
        assertTrue(!outcome.isError(), () -> String.valueOf(outcome.getFailure()));
        // The result is cast to Date, the next time the deleter asks to run.
        return (Date) outcome.getResult();
    }
}
