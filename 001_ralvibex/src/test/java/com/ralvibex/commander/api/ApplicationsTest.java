/*
 * Exercises the application-area operations over the API fixture as admin, one test per area. The
 * areas are applications with tiers and components, processes with ordered steps and dependencies,
 * snapshots against change-tracked revisions, read masking by access entries, and environment
 * inventory with deployment history. The fixture starts once for the class, with the base's
 * operations plus the ones registered here, so every test shares one database and each works in
 * its own project to keep its objects apart. Some checks go past the API: they read revisions
 * through the audit reader, or make resources and deployment records through the factories in a
 * transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.DeploymentHistoryItemFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Applications, their tiers and components, the processes of applications and components with
 * their steps and dependencies, snapshots and the revisions they keep.
 */
class ApplicationsTest extends ApplicationAreaSupport {
    /**
     * Builds the fixture with this class's operations and hands it to the base's start, which adds
     * the shared operations, starts it and logs in. JUnit runs this once before any test of the
     * class.
     */
    @BeforeAll
    static void start() throws Exception {
        start(new ApiFixture("applications")
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.CREATE)
                .operation("getFormalParameters", new GetFormalParametersOperation())
                .operation("modifyApplication", new CreateOrModifyApplicationOperation(), CrudMode.UPDATE)
                .operation("deleteApplication", new DeleteApplicationOperation())
                .operation("getApplication", new GetApplicationOperation())
                .operation("getApplications", new GetApplicationsOperation())
                .operation("deleteApplicationTier", new DeleteApplicationTierOperation())
                .operation("addComponentToApplicationTier", new AddComponentToApplicationTierOperation())
                .operation("removeComponentFromApplicationTier", new RemoveComponentFromApplicationTierOperation())
                .operation("getComponentsInApplicationTier", new GetComponentsInApplicationTierOperation())
                .operation("getApplicationTiersInComponent", new GetApplicationTiersInComponentOperation())
                .operation("deleteComponent", new DeleteComponentOperation())
                .operation("getComponent", new GetComponentOperation())
                .operation("getComponents", new GetComponentsOperation())
                .operation("copyComponent", new CopyComponentOperation(), CrudMode.UPDATE)
                .operation("deleteProcess", new DeleteProcessOperation())
                .operation("getProcess", new GetProcessOperation())
                .operation("getProcesses", new GetProcessesOperation())
                .operation("modifyProcessStep", new CreateOrModifyProcessStepOperation(), CrudMode.UPDATE)
                .operation("deleteProcessStep", new DeleteProcessStepOperation())
                .operation("getProcessStep", new GetProcessStepOperation())
                .operation("getProcessSteps", new GetProcessStepsOperation())
                .operation("modifyProcessDependency", new CreateOrModifyProcessDependencyOperation(), CrudMode.UPDATE)
                .operation("deleteProcessDependency", new DeleteProcessDependencyOperation())
                .operation("getProcessDependencies", new GetProcessDependenciesOperation())
                .operation("modifySnapshot", new CreateOrModifySnapshotOperation(), CrudMode.UPDATE)
                .operation("deleteSnapshot", new DeleteSnapshotOperation())
                .operation("getSnapshot", new GetSnapshotOperation())
                .operation("getSnapshots", new GetSnapshotsOperation())
                .operation("getPartialApplicationRevision", new GetPartialApplicationRevisionOperation(), CrudMode.CREATE)
                .operation("getSnapshotEnvironments", new GetSnapshotEnvironmentsOperation())
                .operation("deleteEnvironment", new DeleteEnvironmentOperation())
                .operation("createEnvironmentInventoryItem", new CreateOrModifyEnvironmentInventoryItemOperation(), CrudMode.CREATE)
                .operation("modifyEnvironmentInventoryItem", new CreateOrModifyEnvironmentInventoryItemOperation(), CrudMode.UPDATE)
                .operation("deleteEnvironmentInventoryItem", new DeleteEnvironmentInventoryItemOperation())
                .operation("getEnvironmentInventoryItem", new GetEnvironmentInventoryItemOperation())
                .operation("getEnvironmentInventoryItems", new GetEnvironmentInventoryItemsOperation())
                .operation("getEnvironmentInventory", new GetEnvironmentInventoryOperation())
                .operation("getEnvironmentApplications", new GetEnvironmentApplicationsOperation()));
    }

    @Test
    void applicationsHoldTiersAndComponents() throws Exception {
        ok("createProject", "projectName", "shop");
        ok("createApplication", "projectName", "shop", "applicationName", "store", "description", "the store");
        ok("createApplication", "projectName", "shop", "applicationName", "admin");
        // Renaming "admin" to the existing "store" fails with DuplicateApplicationName, so
        // application names stay unique within a project.
        assertEquals("DuplicateApplicationName", error("modifyApplication", "projectName", "shop", "applicationName", "admin",
                "newName", "store"));
        assertEquals("the store", ok("getApplication", "projectName", "shop", "applicationName", "store")
                .element("application").elementText("description"));

        // A master component of the plugin must give the plugin procedure's required parameters.
        assertEquals("InvalidComponentRequest", error("createComponent", "projectName", "shop", "componentName", "web"));
        // With no plugin key the request is InvalidComponentRequest, and an unknown key gives
        // InvalidPluginName.
        assertEquals("InvalidPluginName", error("createComponent", "projectName", "shop", "componentName", "web",
                "pluginKey", "EC-None"));
        // Only version is given here, but the base's set-up made artifactName required, hence
        // InvalidPluginParameter.
        assertEquals("InvalidPluginParameter", error("createComponent", "projectName", "shop", "componentName", "web",
                "pluginKey", "EC-Demo", "pluginParameter", entry("pluginParameter", "version=1")));
        // The two entries are joined into one value that starts with "<", so both are inserted as
        // two pluginParameter elements.
        ok("createComponent", "projectName", "shop", "componentName", "web", "pluginKey", "EC-Demo", "pluginParameter",
                entry("pluginParameter", "artifactName=org:web") + entry("pluginParameter", "version=1.0"));
        // An application refers to the master, or copies it.
        ok("createComponent", "projectName", "shop", "applicationName", "store", "componentName", "front",
                "sourceComponentName", "web", "sourceProjectName", "shop", "reference", "1");
        // "reference" 0 makes a copy of the master, not a reference to it, and the copy takes its
        // own description.
        ok("createComponent", "projectName", "shop", "applicationName", "store", "componentName", "back",
                "sourceComponentName", "web", "sourceProjectName", "shop", "reference", "0", "description", "copied");
        Element front = ok("getComponent", "projectName", "shop", "applicationName", "store", "componentName", "front")
                .element("component");
        // The referring component reports the master's name and, through it, the master's plugin
        // key.
        assertEquals("web", front.elementText("refComponentName"));
        assertEquals("EC-Demo", front.elementText("pluginKey"));
        // The application lists its two components in name order. The project-level list holds
        // only the master "web", not the application's components.
        assertEquals(List.of("back", "front"), names(ok("getComponents", "projectName", "shop", "applicationName", "store"),
                "component", "componentName"));
        assertEquals(List.of("web"), names(ok("getComponents", "projectName", "shop"), "component", "componentName"));
        // The project is given as "SHOP" yet matches "shop", so this reference lookup does not
        // depend on the project name's case.
        assertEquals(List.of("store"), names(ok("getApplications", "projectName", "shop", "referenceComponentName", "web",
                "referenceComponentProject", "SHOP"), "application", "applicationName"));

        // A component is in one tier at most, and cannot be deleted while it is.
        ok("createApplicationTier", "projectName", "shop", "applicationName", "store", "applicationTierName", "tier1");
        ok("createApplicationTier", "projectName", "shop", "applicationName", "store", "applicationTierName", "tier2");
        // front1 locates the component. It is passed under the ignored name "x" because it starts
        // with "<".
        String front1 = "<projectName>shop</projectName><applicationName>store</applicationName><componentName>front</componentName>";
        ok("addComponentToApplicationTier", "applicationTierName", "tier1", "x", front1);
        // front is already in tier1, so adding it to tier2 is refused.
        assertEquals("AlreadyAddedToTier", error("addComponentToApplicationTier", "applicationTierName", "tier2", "x", front1));
        // includeArtifactDetail adds the master's plugin values: artifactName org:web and version
        // 1.0.
        Element inTier = ok("getComponentsInApplicationTier", "projectName", "shop", "applicationName", "store",
                "applicationTierName", "tier1", "includeArtifactDetail", "1").element("component");
        assertEquals("org:web", inTier.elementText("artifactName"));
        assertEquals("1.0", inTier.elementText("artifactVersion"));
        assertEquals(List.of("tier1"), names(ok("getApplicationTiersInComponent", "projectName", "shop",
                "applicationName", "store", "componentName", "front"), "applicationTier", "applicationTierName"));
        // Deletion is refused while the component sits in a tier and goes through once it is
        // removed.
        assertEquals("ComponentInUse", error("deleteComponent", "projectName", "shop", "applicationName", "store",
                "componentName", "front"));
        ok("removeComponentFromApplicationTier", "applicationTierName", "tier1", "x", front1);
        ok("deleteComponent", "projectName", "shop", "applicationName", "store", "componentName", "front");

        // Copies go to another application and its tier; a master copied into one loses its formals.
        assertEquals("MissingArgument", error("copyComponent", "projectName", "shop", "componentName", "back",
                "fromApplicationName", "store", "newComponentName", "x", "applicationTierName", "tier1"));
        // The copy without toApplicationName has just failed with MissingArgument. With the target
        // application and its tier "main" present, the copy lands there as back2.
        ok("createApplicationTier", "projectName", "shop", "applicationName", "admin", "applicationTierName", "main");
        ok("copyComponent", "projectName", "shop", "componentName", "back", "fromApplicationName", "store",
                "toApplicationName", "admin", "newComponentName", "back2", "applicationTierName", "main");
        // A second copy under the same new name fails, since back2 now exists in "admin".
        assertEquals("DuplicateComponentName", error("copyComponent", "projectName", "shop", "componentName", "back",
                "fromApplicationName", "store", "toApplicationName", "admin", "newComponentName", "back2"));
        assertEquals(List.of("back2"), names(ok("getComponentsInApplicationTier", "projectName", "shop", "applicationName",
                "admin", "applicationTierName", "main"), "component", "componentName"));
        // The tier is deleted before its application, after which the project holds only "store".
        ok("deleteApplicationTier", "projectName", "shop", "applicationName", "admin", "applicationTierName", "main");
        ok("deleteApplication", "projectName", "shop", "applicationName", "admin");
        assertEquals(List.of("store"), names(ok("getApplications", "projectName", "shop"), "application", "applicationName"));
    }

    @Test
    void processesOrderTheirStepsAndDependencies() throws Exception {
        ok("createProject", "projectName", "flow");
        // The master "lib" gives only artifactName; version is not required by the plugin.
        ok("createComponent", "projectName", "flow", "componentName", "lib", "pluginKey", "EC-Demo",
                "pluginParameter", entry("pluginParameter", "artifactName=org:lib"));
        ok("createApplication", "projectName", "flow", "applicationName", "app");
        ok("createApplicationTier", "projectName", "flow", "applicationName", "app", "applicationTierName", "web");
        ok("createComponent", "projectName", "flow", "applicationName", "app", "componentName", "lib",
                "sourceComponentName", "lib", "sourceProjectName", "flow", "reference", "1");
        // A master component's process, read through the application component referring to it.
        ok("createProcess", "projectName", "flow", "componentName", "lib", "processName", "install");
        ok("createProcessStep", "projectName", "flow", "componentName", "lib", "processName", "install",
                "processStepName", "unpack", "command", "tar xf lib.tar");
        // componentApplicationName makes the lookup go through the application component that
        // refers to the master, yet the master's process "install" is listed.
        assertEquals(List.of("install"), names(ok("getProcesses", "projectName", "flow", "componentName", "lib",
                "componentApplicationName", "app"), "process", "processName"));
        // A step made with only a command is typed "command".
        assertEquals("command", ok("getProcessStep", "projectName", "flow", "componentName", "lib", "componentApplicationName",
                "app", "processName", "install", "processStepName", "unpack").element("processStep").elementText("processStepType"));

        // These are the arguments shared by every request on the application process "deploy",
        // extended per request with concat.
        String[] deploy = {"projectName", "flow", "applicationName", "app", "processName", "deploy"};
        ok("createProcess", concat(deploy, "processType", "DEPLOY", "timeLimit", "5", "timeLimitUnits", "minutes"));
        // A step without a tier, and a "process" step without its subcomponent arguments, are both
        // InvalidOperationArguments, while an unknown tier gives NoSuchApplicationTier.
        assertEquals("InvalidOperationArguments", error("createProcessStep", concat(deploy, "processStepName", "a")));
        assertEquals("InvalidOperationArguments", error("createProcessStep", concat(deploy, "processStepName", "a",
                "applicationTierName", "web", "processStepType", "process")));
        assertEquals("NoSuchApplicationTier", error("createProcessStep", concat(deploy, "processStepName", "a",
                "applicationTierName", "db")));
        // Deploying a component's process gives the application process its version, run and smart
        // deploy parameters.
        ok("createProcessStep", concat(deploy, "processStepName", "a", "applicationTierName", "web", "processStepType",
                "process", "subcomponent", "lib", "subcomponentApplicationName", "app", "subcomponentProcess", "install"));
        // Giving subproject and subprocedure makes step b a "procedure" step.
        ok("createProcessStep", concat(deploy, "processStepName", "b", "applicationTierName", "web", "subproject", "flow",
                "subprocedure", "check"));
        // The steps so far run a, b. beforeProcessStep a puts c ahead of a, giving c, a, b.
        ok("createProcessStep", concat(deploy, "processStepName", "c", "applicationTierName", "web", "command", "ls",
                "beforeProcessStep", "a"));
        // Moving b after c gives c, b, a, which the listing below confirms.
        ok("modifyProcessStep", concat(deploy, "processStepName", "b", "afterProcessStep", "c"));
        // An unknown anchor step gives NoSuchProcessStep, and renaming b to the existing a gives
        // DuplicateStepName.
        assertEquals("NoSuchProcessStep", error("modifyProcessStep", concat(deploy, "processStepName", "b",
                "afterProcessStep", "z")));
        assertEquals("DuplicateStepName", error("modifyProcessStep", concat(deploy, "processStepName", "b", "newName", "a")));
        Element steps = ok("getProcessSteps", deploy);
        assertEquals(List.of("c", "b", "a"), names(steps, "processStep", "processStepName"));
        assertEquals(List.of("command", "procedure", "process"), names(steps, "processStep", "processStepType"));
        assertEquals("", steps.elements("processStep").get(1).elementText("subproject"));
        Element process = ok("getProcess", deploy).element("process");
        assertEquals("DEPLOY", process.elementText("processType"));
        // The process step on lib's install gave the application process three formals in this
        // order. The first defaults to the property path of lib's content version.
        Element formals = ok("getFormalParameters", deploy);
        assertEquals(List.of("lib-version", "lib-run", "ec_smartDeployOption"), names(formals, "formalParameter", "formalParameterName"));
        assertEquals("$[/projects/flow/components/lib/ec_content_details/version]",
                formals.element("formalParameter").elementText("defaultValue"));

        // Dependencies join two steps of one process, once.
        ok("createProcessDependency", concat(deploy, "processStepName", "c", "targetProcessStepName", "a"));
        // The same pair again is refused, but with suppressDuplicateException it is accepted
        // without adding a second dependency; the listing below still holds only two.
        assertEquals("DuplicateProcessDependency", error("createProcessDependency", concat(deploy, "processStepName", "c",
                "targetProcessStepName", "a")));
        ok("createProcessDependency", concat(deploy, "processStepName", "c", "targetProcessStepName", "a",
                "suppressDuplicateException", "1"));
        assertEquals("NoSuchProcessStep", error("createProcessDependency", concat(deploy, "processStepName", "c",
                "targetProcessStepName", "z")));
        // A CUSTOM condition type needs the condition itself; without it the request gives
        // MissingBranchCondition.
        assertEquals("MissingBranchCondition", error("createProcessDependency", concat(deploy, "processStepName", "b",
                "targetProcessStepName", "a", "branchConditionType", "CUSTOM")));
        ok("createProcessDependency", concat(deploy, "processStepName", "b", "targetProcessStepName", "a",
                "branchType", "ERROR", "branchConditionType", "CUSTOM", "branchCondition", "$[ok]", "branchConditionName", "ok"));
        // Switching the type to NONE drops the condition, so the ERROR dependency below has no
        // branchCondition element.
        ok("modifyProcessDependency", concat(deploy, "processStepName", "b", "targetProcessStepName", "a",
                "branchConditionType", "NONE"));
        // Dependencies are directed: a to b does not match the stored b to a.
        assertEquals("NoSuchProcessDependency", error("modifyProcessDependency", concat(deploy, "processStepName", "a",
                "targetProcessStepName", "b")));
        Element dependencies = ok("getProcessDependencies", deploy);
        // The listing follows creation order, c to a then b to a. The first has SUCCESS although
        // no branchType was given, and the second has ERROR.
        assertEquals(List.of("SUCCESS", "ERROR"), names(dependencies, "processDependency", "branchType"));
        assertNull(dependencies.elements("processDependency").get(1).element("branchCondition"));
        ok("deleteProcessDependency", concat(deploy, "processStepName", "c", "targetProcessStepName", "a"));
        // Deleting the same dependency a second time still succeeds.
        ok("deleteProcessDependency", concat(deploy, "processStepName", "c", "targetProcessStepName", "a"));
        // Deleting step b also removes its dependency on a, which leaves the process with none.
        ok("deleteProcessStep", concat(deploy, "processStepName", "b"));
        assertTrue(ok("getProcessDependencies", deploy).elements("processDependency").isEmpty());
        ok("deleteProcess", deploy);
        assertEquals("NoSuchProcess", error("getProcess", deploy));
    }

    @Test
    void snapshotsKeepTheApplicationAsItWas() throws Exception {
        // The project is created with "tracked" set, and the test then reads the application's
        // revisions from the audit reader.
        ok("createProject", "projectName", "rel", "tracked", "1");
        String[] app = {"projectName", "rel", "applicationName", "app"};
        ok("createApplication", app);
        ok("createComponent", concat(app, "componentName", "c", "pluginKey", "EC-Demo",
                "pluginParameter", entry("pluginParameter", "artifactName=org:c")));
        ok("createProcess", concat(app, "processName", "deploy"));
        ok("createApplicationTier", concat(app, "applicationTierName", "t"));
        ok("createProcessStep", concat(app, "processName", "deploy", "processStepName", "s1", "applicationTierName", "t",
                "command", "true"));
        UUID applicationId = UUID.fromString(ok("getApplication", app).element("application").elementText("applicationId"));
        // The audit reader lists revisions oldest first, so the reduce keeps the newest one from
        // before the snapshot; orElseThrow fails the test if there is none.
        Number revision = inTransaction(dao -> s_server.bean(ChangeTrackingHelper.class).getAuditReader()
                .getRevisions(ApplicationImpl.class, applicationId).stream().reduce((first, last) -> last).orElseThrow());

        // The snapshot carries one componentVersion entry, naming c and 2.0.
        ok("createSnapshot", concat(app, "snapshotName", "v1", "componentVersion", entry("componentVersion", "c=2.0")));
        // A second snapshot named v1 is refused as InvalidName.
        assertEquals("InvalidName", error("createSnapshot", concat(app, "snapshotName", "v1")));
        assertEquals("NoSuchSnapshot", error("modifySnapshot", concat(app, "snapshotName", "v9", "description", "x")));
        Element snapshot = ok("getSnapshot", concat(app, "snapshotName", "v1")).element("snapshot");
        // The snapshot's revision is named after the application and snapshot, app-v1, and its id
        // is used below to read the application as it was.
        assertEquals("app-v1", snapshot.elementText("entityRevisionName"));
        String revisionId = snapshot.elementText("entityRevisionId");

        // Changes of the application leave the snapshot's revision of it as it was.
        ok("deleteComponent", concat(app, "componentName", "c"));
        assertTrue(ok("getComponents", app).elements("component").isEmpty());
        // With the snapshot's revision id, the component c deleted above is still listed.
        assertEquals(List.of("c"), names(ok("getComponents", concat(app, "applicationEntityRevisionId", revisionId)),
                "component", "componentName"));
        // includeEntityRevisions lists the live application and the snapshot's revision of it, so
        // "app" appears twice; after the snapshot is deleted it appears once.
        assertEquals(List.of("app", "app"), names(ok("getApplications", "projectName", "rel", "includeEntityRevisions", "1"),
                "application", "applicationName"));
        ok("modifySnapshot", concat(app, "snapshotName", "v1", "newName", "v2", "description", "second"));
        assertEquals(List.of("v2"), names(ok("getSnapshots", app), "snapshot", "snapshotName"));
        ok("deleteSnapshot", concat(app, "snapshotName", "v2"));
        // Deleting an already deleted snapshot gives NoSuchSnapshot.
        assertEquals("NoSuchSnapshot", error("deleteSnapshot", concat(app, "snapshotName", "v2")));
        assertEquals(List.of("app"), names(ok("getApplications", "projectName", "rel", "includeEntityRevisions", "1"),
                "application", "applicationName"));

        // The change history gives the application at a revision, with the revisions of its processes.
        Element partial = ok("getPartialApplicationRevision", concat(app, "revisionNumber", revision.toString()))
                .element("applicationRevision");
        // The revision read before the snapshot still holds component c and the process deploy.
        assertEquals(List.of("c"), names(partial.element("application").element("components"), "component", "componentName"));
        assertEquals("deploy", partial.element("applicationProcessRevisions").element("processRevision").elementText("processName"));
        // Per this assertion, the revision number three below the one read holds no revision of
        // this application, hence InvalidObjectId.
        assertEquals("InvalidObjectId", error("getPartialApplicationRevision", concat(app, "revisionNumber",
                String.valueOf(revision.intValue() - 3))));
    }

    @Test
    void stepsTheCallerMayNotReadAreMasked() throws Exception {
        ok("createUser", "userName", "ann", "password", "annpw");
        ok("createProject", "projectName", "acl");
        String[] process = {"projectName", "acl", "applicationName", "app", "processName", "p"};
        ok("createApplication", "projectName", "acl", "applicationName", "app");
        ok("createApplicationTier", "projectName", "acl", "applicationName", "app", "applicationTierName", "t");
        ok("createProcess", process);
        for (String step : List.of("open", "secret")) {
            ok("createProcessStep", concat(process, "processStepName", step, "applicationTierName", "t", "subproject",
                    "other", "subprocedure", "run"));
        }
        // ann may read the project, and a second entry on step "secret" denies her read of that
        // step alone.
        ok("createAclEntry", "projectName", "acl", "principalType", "user", "principalName", "ann", "readPrivilege", "allow");
        ok("createAclEntry", concat(process, "processStepName", "secret", "principalType", "user", "principalName", "ann",
                "readPrivilege", "deny"));
        // The request runs in ann's own session, so it goes to the fixture directly instead of
        // through the admin helpers.
        Element steps = s_server.ok(s_server.login("ann", "annpw"), request("getProcessSteps", process));
        assertEquals(List.of("open", "secret"), names(steps, "processStep", "processStepName"));
        // Both steps are still listed, but the denied one shows "[Access denied]" in place of its
        // subproject.
        assertEquals(List.of("other", "[Access denied]"), names(steps, "processStep", "subproject"));
    }

    @Test
    void environmentsKeepTheirInventoryAndDeployments() throws Exception {
        ok("createProject", "projectName", "inv");
        ok("createEnvironment", "projectName", "inv", "environmentName", "qa");
        String[] app = {"projectName", "inv", "applicationName", "app"};
        ok("createApplication", app);
        ok("createComponent", concat(app, "componentName", "c", "pluginKey", "EC-Demo",
                "pluginParameter", entry("pluginParameter", "artifactName=org:c")));
        // No resource operation is registered for this class, so the resource is made through its
        // factory inside a transaction.
        inTransaction(dao -> s_server.bean(ResourceFactory.class).create("inv-r1"));

        String[] item = {"projectName", "inv", "environmentName", "qa", "applicationName", "app", "componentName", "c",
                "resourceName", "inv-r1"};
        // Arrays.copyOf keeps the first eight entries and drops the resource pair, so "none" can
        // take its place.
        assertEquals("NoSuchResource", error("createEnvironmentInventoryItem", concat(Arrays.copyOf(item, 8),
                "resourceName", "none")));
        // No status is given, and the new item reports "success".
        assertEquals("success", ok("createEnvironmentInventoryItem", concat(item, "artifactName", "org:c",
                "artifactVersion", "1.0")).element("environmentInventoryItem").elementText("status"));
        ok("modifyEnvironmentInventoryItem", concat(item, "artifactName", "org:c", "artifactVersion", "1.1", "status", "error",
                "artifactUrl", "http://repo/c"));
        Element stored = ok("getEnvironmentInventoryItem", item).element("environmentInventoryItem");
        assertEquals(List.of("1.1", "error", "http://repo/c"), List.of(stored.elementText("artifactVersion"),
                stored.elementText("status"), stored.elementText("artifactUrl")));
        // The project-and-environment listing holds the one item made above.
        assertEquals(1, ok("getEnvironmentInventoryItems", "projectName", "inv", "environmentName", "qa")
                .elements("environmentInventoryItem").size());
        Element inventory = ok("getEnvironmentInventory", "projectName", "inv", "environmentName", "qa", "applicationName", "app")
                .element("environmentInventory");
        assertEquals("c", inventory.elementText("componentName"));
        assertEquals("inv-r1", inventory.element("environmentInventoryItems").element("environmentInventoryItem")
                .elementText("resourceName"));
        ok("deleteEnvironmentInventoryItem", item);
        // Deleting the same item a second time still succeeds; only the get after it reports
        // NoSuchEnvironmentInventoryItem.
        ok("deleteEnvironmentInventoryItem", item);
        assertEquals("NoSuchEnvironmentInventoryItem", error("getEnvironmentInventoryItem", item));

        // Deployments, as runProcess records them, by environment, application, process and snapshot.
        ok("createProcess", "projectName", "inv", "componentName", "c", "componentApplicationName", "app", "processName", "install");
        ok("createApplicationTier", concat(app, "applicationTierName", "t"));
        ok("createProcess", concat(app, "processName", "deploy"));
        ok("createProcessStep", concat(app, "processName", "deploy", "processStepName", "install", "applicationTierName", "t",
                "processStepType", "process", "subcomponent", "c", "subcomponentApplicationName", "app",
                "subcomponentProcess", "install"));
        ok("createSnapshot", concat(app, "snapshotName", "s1"));
        // Three deployment records are made through the factory: the middle one with snapshot s1
        // and the other two with none. The loop value only decides which.
        for (String snapshotName : new String[] {null, "s1", null}) {
            inTransaction(dao -> {
                Application application = s_server.bean(ApplicationFactory.class).findByName("inv", "app", null);
                return s_server.bean(DeploymentHistoryItemFactory.class).create(application,
                        s_server.bean(EnvironmentFactory.class).findByName("inv", "qa"),
                        snapshotName == null ? null : application.getSnapshots().get(0), application.getProcess("deploy"),
                        false, null, null);
            });
        }
        String[] history = {"projectName", "inv", "environmentName", "qa"};
        Element items = ok("getDeploymentHistoryItems", history);
        // All three records are listed, and the first one's details name component c, reached
        // through the deploy step on c's install process.
        assertEquals(3, items.elements("deploymentHistoryItem").size());
        assertEquals("c", items.element("deploymentHistoryItem").element("deploymentDetailsItems")
                .element("deploymentDetailsItem").elementText("componentName"));
        // latest 1 keeps one record of the three.
        assertEquals(1, ok("getDeploymentHistoryItems", concat(history, "latest", "1")).elements("deploymentHistoryItem").size());
        // Filtering by snapshot needs the application as well: with it only the s1 record comes
        // back, and without it the request is MissingArgument.
        assertEquals(List.of("s1"), names(ok("getDeploymentHistoryItems", concat(history, "applicationName", "app",
                "snapshotName", "s1")), "deploymentHistoryItem", "snapshotName"));
        assertEquals("MissingArgument", error("getDeploymentHistoryItems", concat(history, "snapshotName", "s1")));
        assertEquals(List.of("app"), names(ok("getEnvironmentApplications", history), "environmentApplication", "applicationName"));
        assertEquals(List.of("qa"), names(ok("getSnapshotEnvironments", concat(app, "snapshotName", "s1")),
                "snapshotEnvironment", "environmentName"));
        // Once qa is deleted, snapshot s1 lists no environments.
        ok("deleteEnvironment", history);
        assertEquals(List.of(), names(ok("getSnapshotEnvironments", concat(app, "snapshotName", "s1")),
                "snapshotEnvironment", "environmentName"));
    }
}
