/*
 * Tests the artifact, artifact-version, dependent, retrieval and repository operations of an API
 * server that start opens once for the whole class and stop closes. Each test builds XML requests
 * from name and value pairs with request, sends them as admin through ok or error, and reads
 * response text through names and text. All tests share the server, its data and the admin and bob
 * sessions, so each works in its own group id or repository names. Job data for the retrieval test
 * is written straight through the DAO inside inTransaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Artifacts, their versions (states, order, ranges, the latest, dependents, retrievals) and the
 * artifact repositories, through the API.
 */
class ArtifactsTest {
    /**
     * Shared by every test, so artifacts and repositories made in one test are still there in the
     * others.
     */
    private static ApiFixture s_server;
    /**
     * Admin session; ok and error send every request with it.
     */
    private static String s_admin;
    /**
     * Session of a plain user, used only where a request is expected to be refused with
     * AccessDenied.
     */
    private static String s_bob;

    @BeforeAll
    static void start() throws Exception {
        // One operation class can be registered under two names with different CrudMode values, so
        // createArtifact and modifyArtifact, or addDependents and removeDependents, differ only in
        // the mode passed here.
        s_server = new ApiFixture("artifacts")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createZone", new CreateOrModifyZoneOperation(), CrudMode.CREATE)
                .operation("createArtifact", new CreateOrModifyArtifactOperation(), CrudMode.CREATE)
                .operation("modifyArtifact", new CreateOrModifyArtifactOperation(), CrudMode.UPDATE)
                .operation("deleteArtifact", new DeleteArtifactOperation())
                .operation("getArtifact", new GetArtifactOperation())
                .operation("getArtifacts", new GetArtifactsOperation())
                .operation("createArtifactVersion", new CreateOrModifyArtifactVersionOperation(), CrudMode.CREATE)
                .operation("modifyArtifactVersion", new CreateOrModifyArtifactVersionOperation(), CrudMode.UPDATE)
                .operation("deleteArtifactVersion", new DeleteArtifactVersionOperation())
                .operation("getArtifactVersion", new GetArtifactVersionOperation())
                .operation("getArtifactVersions", new GetArtifactVersionsOperation())
                .operation("findArtifactVersions", new FindArtifactVersionsOperation())
                .operation("addDependentsToArtifactVersion", new ArtifactVersionMembershipOperation(), CrudMode.CREATE)
                .operation("removeDependentsFromArtifactVersion", new ArtifactVersionMembershipOperation(), CrudMode.DELETE)
                .operation("getRetrievedArtifacts", new GetRetrievedArtifactsOperation())
                .operation("createRepository", new CreateOrModifyRepositoryOperation(), CrudMode.CREATE)
                .operation("modifyRepository", new CreateOrModifyRepositoryOperation(), CrudMode.UPDATE)
                .operation("deleteRepository", new DeleteRepositoryOperation())
                .operation("getRepository", new GetRepositoryOperation())
                .operation("getRepositories", new GetRepositoriesOperation())
                .operation("moveRepository", new MoveRepositoryOperation())
                .start();
        // The order matters: bob is made through the API by admin before bob can log in.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        s_server.ok(s_admin, "<createUser><userName>bob</userName><password>bobpw</password></createUser>");
        s_bob = s_server.login("bob", "bobpw");
    }

    @AfterAll
    static void stop() {
        // Closes the fixture after every test in the class has run.
        s_server.close();
    }

    @Test
    void artifactsAreCreatedByTheirCoordinatesModifiedAndDeletedWithTheirVersions() throws Exception {
        // Each request lacks one coordinate: only artifactKey gives InvalidGroupId, only groupId
        // gives InvalidArtifactKey.
        assertEquals("InvalidGroupId", error("createArtifact", "artifactKey", "k"));
        assertEquals("InvalidArtifactKey", error("createArtifact", "groupId", "a"));
        Element artifact = ok("createArtifact", "groupId", "a", "artifactKey", "tool", "description", "d",
                "artifactVersionNameTemplate", "t").element("artifact");
        // The artifact name is groupId and artifactKey joined by a colon, so a and tool give
        // a:tool.
        assertEquals("a:tool a tool d t", text(artifact, "artifactName", "groupId", "artifactKey", "description",
                "artifactVersionNameTemplate"));
        assertEquals("DuplicateArtifact", error("createArtifact", "groupId", "a", "artifactKey", "tool"));
        assertEquals("NoSuchArtifact", error("modifyArtifact", "artifactName", "a:none"));
        // An absent description stays, an empty one replaces it.
        assertEquals("d ", text(ok("modifyArtifact", "artifactName", "a:tool", "artifactVersionNameTemplate", "")
                .element("artifact"), "description", "artifactVersionNameTemplate"));
        // startsWith rather than equals, because artifacts of the other tests may follow a:lib and
        // a:tool in the list.
        ok("createArtifact", "groupId", "a", "artifactKey", "lib");
        assertTrue(names(ok("getArtifacts"), "artifact/artifactName").startsWith("a:lib a:tool"));

        // A version is made so that the delete below is shown to take it along with the artifact.
        ok("createArtifactVersion", "artifactName", "a:tool", "version", "1.0");
        ok("deleteArtifact", "artifactName", "a:tool");
        assertEquals("NoSuchArtifact", error("getArtifact", "artifactName", "a:tool"));
        assertEquals("NoSuchArtifactVersion", error("getArtifactVersion", "artifactVersionName", "a:tool:1.0"));
        // Deleting an artifact that is already gone is still expected to succeed.
        ok("deleteArtifact", "artifactName", "a:tool");
    }

    @Test
    void versionsArePublishedOnceRenamedByTheRulesAndKeepTheirDependents() throws Exception {
        // Naming the artifact both ways gives MissingArgument, as does a groupId without an
        // artifactKey; the next checks cover a missing version, a name with three parts, an empty
        // group before the colon and a non-numeric version part.
        assertEquals("MissingArgument", error("createArtifactVersion", "artifactName", "b:app", "groupId", "b",
                "version", "1"));
        assertEquals("MissingArgument", error("createArtifactVersion", "groupId", "b", "version", "1"));
        assertEquals("InvalidVersion", error("createArtifactVersion", "artifactName", "b:app"));
        assertEquals("InvalidArtifactName", error("createArtifactVersion", "artifactName", "b:app:x", "version", "1"));
        assertEquals("MissingArgument", error("createArtifactVersion", "artifactName", ":app", "version", "1"));
        assertEquals("InvalidVersion", error("createArtifactVersion", "artifactName", "b:app", "version", "1.x"));
        // bob's refusal goes through s_server.error directly, since the error helper always uses
        // the admin session.
        assertEquals("AccessDenied", s_server.error(s_bob, request("createArtifactVersion", "artifactName", "b:app",
                "version", "1")));
        // A version of an artifact that is not there makes the artifact; a new version is publishing.
        Element version = ok("createArtifactVersion", "artifactName", "b:app", "version", "1.2.3-rc-4",
                "repositoryName", "r", "dependentArtifactVersion", "b:lib", "dependentArtifactVersion", "b:lib")
                .element("artifactVersion");
        // The version 1.2.3-rc-4 is split into majorMinorPatch 1.2.3, qualifier rc and build
        // number 4; b:lib was sent twice but is listed once.
        assertEquals("b:app:1.2.3-rc-4 b:app 1.2.3-rc-4 1.2.3 rc 4 publishing r b:lib", text(version,
                "artifactVersionName", "artifactName", "version", "majorMinorPatch", "qualifier", "buildNumber",
                "artifactVersionState", "repositoryName", "dependentArtifactVersion"));
        // The artifact b:app was made by the version request alone.
        ok("getArtifact", "artifactName", "b:app");
        // Publishing the same version again, this time by coordinates, is refused.
        assertEquals("InvalidName", error("createArtifactVersion", "groupId", "b", "artifactKey", "app",
                "version", "1.2.3-rc-4"));

        String name = "b:app:1.2.3-rc-4";
        assertEquals("AccessDenied", s_server.error(s_bob, request("modifyArtifactVersion", "artifactVersionName", name,
                "description", "x")));
        // Even admin cannot rename a version that stays in the publishing state.
        assertEquals("AccessDenied", error("modifyArtifactVersion", "artifactVersionName", name, "newName", "b:app:rc"));
        // Renamed as it becomes available; it cannot be publishing again.
        assertEquals("b:app:rc available", text(ok("modifyArtifactVersion", "artifactVersionName", name,
                "newName", "b:app:rc", "artifactVersionState", "available").element("artifactVersion"),
                "artifactVersionName", "artifactVersionState"));
        // Once available, a version may not return to publishing.
        assertEquals("AccessDenied", error("modifyArtifactVersion", "artifactVersionName", "b:app:rc",
                "artifactVersionState", "publishing"));
        assertEquals("InvalidArtifactVersionState", error("modifyArtifactVersion", "artifactVersionName", "b:app:rc",
                "artifactVersionState", "gone"));
        // After the rename the old name no longer resolves.
        assertEquals("NoSuchArtifactVersion", error("modifyArtifactVersion", "artifactVersionName", name));

        // The dependents become the requested ones, in order; an empty request changes none.
        assertEquals("b:lib b:x:[1,2) b:y", dependents(ok("modifyArtifactVersion", "artifactVersionName", "b:app:rc",
                "dependentArtifactVersion", "b:x:[1,2)", "dependentArtifactVersion", "b:lib",
                "dependentArtifactVersion", "b:y")));
        // Adding keeps the current dependents and appends only new ones: b:y is already there, so
        // only b:z is added.
        ok("addDependentsToArtifactVersion", "artifactVersionName", "b:app:rc", "dependentArtifactVersion", "b:y",
                "dependentArtifactVersion", "b:z");
        assertEquals("b:lib b:x:[1,2) b:y b:z", dependents(ok("getArtifactVersion", "artifactVersionName", "b:app:rc")));
        // b:q was never a dependent and its removal is expected to succeed anyway.
        ok("removeDependentsFromArtifactVersion", "artifactVersionName", "b:app:rc", "dependentArtifactVersion",
                "b:x:[1,2)", "dependentArtifactVersion", "b:y", "dependentArtifactVersion", "b:q");
        assertEquals("b:lib b:z", dependents(ok("getArtifactVersion", "artifactVersionName", "b:app:rc")));
        // removeAllDependentArtifactVersions clears the list, and the b:lib sent in the same
        // request is not kept.
        assertEquals("", dependents(ok("modifyArtifactVersion", "artifactVersionName", "b:app:rc",
                "removeAllDependentArtifactVersions", "1", "dependentArtifactVersion", "b:lib")));

        ok("deleteArtifactVersion", "artifactVersionName", "b:app:rc");
        assertEquals("", names(ok("getArtifactVersions", "artifactName", "b:app"), "artifactVersion"));
        // Deleting the already deleted version is still expected to succeed.
        ok("deleteArtifactVersion", "artifactVersionName", "b:app:rc");
    }

    @Test
    void findingGivesTheLatestAvailableVersionInTheRangeWithItsDependents() throws Exception {
        // Versions 3.0.0 and 4.0.0 sort above 2.0.0 but are excluded: 3.0.0 is made unavailable
        // and 4.0.0 gets a null state, so version leaves it as created.
        for (String version : new String[] {"1.9.0", "1.10.0", "2.0.0-beta-2", "2.0.0-beta-10", "2.0.0",
            "2.0.0-alpha", "3.0.0", "4.0.0"}) {
            version("c:app", version, version.equals("3.0.0") ? "unavailable" : version.equals("4.0.0") ? null : "available");
        }
        // c:lib 1.5 depends on c:app in [1.0,2.0), c:lib 2.5 on c:app below 1.10.0, and c:tool 1.0
        // on any c:lib and on exactly c:app:1.9.0.
        version("c:lib", "1.5", "available", "c:app:[1.0,2.0)");
        version("c:lib", "2.5", "available", "c:app:(,1.10.0)");
        version("c:tool", "1.0", "available", "c:lib", "c:app:1.9.0");

        // With no range the latest available version wins: 2.0.0, since 3.0.0 is unavailable and
        // 4.0.0 was never made available.
        assertEquals("c:app:2.0.0", found("artifactName", "c:app"));
        // [1.0,2.0) excludes 2.0.0 but keeps its qualified versions, and beta-10 ranks above
        // beta-2 because build numbers compare as numbers, not text.
        assertEquals("c:app:2.0.0-beta-10", found("groupId", "c", "artifactKey", "app", "versionRange", "[1.0,2.0)"));
        // Only alpha lies strictly between 1.10.0 and 2.0.0-beta-2, so alpha ranks below beta-2.
        assertEquals("c:app:2.0.0-alpha", found("artifactName", "c:app", "versionRange", "(1.10.0,2.0.0-beta-2)"));
        // The range may sit inside the version name; 1.10.0 is above 1.9.0 because 10 compares as
        // a number.
        assertEquals("c:app:1.10.0", found("artifactVersionName", "c:app:(1.9.0,1.10.0]"));
        // A bare version is an exact match, not a lower bound.
        assertEquals("c:app:1.9.0", found("artifactName", "c:app", "versionRange", "1.9.0"));
        // No match gives no versions and no error.
        assertEquals("", found("artifactName", "c:app", "versionRange", "[5.0,)"));
        // Dependents are found in their own ranges, and a version already chosen is kept.
        assertEquals("c:tool:1.0 c:lib:2.5 c:app:1.9.0", found("artifactName", "c:tool"));
        assertEquals("c:tool:1.0", found("artifactName", "c:tool", "includeDependents", "0"));
        // c:lib 1.5 is the only c:lib in range, and its own dependent range [1.0,2.0) brings
        // c:app:2.0.0-beta-10.
        Element result = ok("findArtifactVersions", "artifactName", "c:lib", "versionRange", "[1.0,2.0)");
        assertEquals("c:lib:1.5 c:app:2.0.0-beta-10", names(result, "artifactVersions/artifactVersion/artifactVersionName"));
        // searchDetails carries a text trace of the search, checked here only for the step on
        // candidate c:lib:1.5.
        assertTrue(result.elementText("searchDetails").contains("Evaluating dependent artifacts for candidate 'c:lib:1.5'"));

        // In turn: bounds reversed, opening bracket missing, closing bracket missing, a
        // non-numeric bound, and both bounds empty.
        assertEquals("InvalidVersionRange", error("findArtifactVersions", "artifactName", "c:app", "versionRange", "[2.0,1.0]"));
        assertEquals("InvalidVersionRange", error("findArtifactVersions", "artifactName", "c:app", "versionRange", "1.0,2.0]"));
        assertEquals("InvalidVersionRange", error("findArtifactVersions", "artifactName", "c:app", "versionRange", "[1.0,2.0"));
        assertEquals("InvalidVersionRange", error("findArtifactVersions", "artifactName", "c:app", "versionRange", "[x,)"));
        assertEquals("InvalidVersionRange", error("findArtifactVersions", "artifactName", "c:app", "versionRange", "(,)"));
        // A version name needs a version part after the artifact name.
        assertEquals("InvalidArtifactVersionName", error("findArtifactVersions", "artifactVersionName", "c:app"));
        assertEquals("MissingArgument", error("findArtifactVersions", "groupId", "c"));
        assertEquals("NoSuchArtifact", error("findArtifactVersions", "groupId", "c", "artifactKey", "none"));
    }

    @Test
    void jobStepsThatFindVersionsAreTheirRetrieversUntilTheJobIsDeleted() throws Exception {
        version("d:app", "1.0", "available");
        version("d:app", "2.0", "available");
        // Builds job deploy-1 in project d with a root step and two child steps on resources web1
        // and db1; keys are assigned before anything is stored, so the step ids read below exist,
        // and the job is stored before its steps.
        JobStepImpl[] steps = inTransaction(dao -> {
            JobImpl job = new JobImpl(s_server.bean(ProjectFactory.class).create("d"), null, "deploy-1");
            JobStepImpl root = new JobStepImpl(job, null, "deploy-1");
            JobStepImpl web = new JobStepImpl(job, root, "web");
            web.setAssignedResourceName("web1");
            JobStepImpl db = new JobStepImpl(job, root, "db");
            db.setAssignedResourceName("db1");
            job.setRootStep(root);
            List.of(root, web, db).forEach(dao::assignKey);
            dao.store(job);
            List.of(root, web, db).forEach(dao::store);
            return new JobStepImpl[] {web, db};
        });
        String web = steps[0].getId().toString();
        // The web step finds d:app twice, yet getRetrievedArtifacts below shows one entry for
        // web1.
        found("artifactName", "d:app", "jobStepId", web);
        found("artifactName", "d:app", "jobStepId", web);
        // The db step is pinned to exactly 1.0, so the two steps retrieve different versions.
        found("artifactName", "d:app", "versionRange", "1.0", "jobStepId", steps[1].getId().toString());

        // Entries are sorted before joining, so the assertion does not depend on the order the
        // server returns them in.
        assertEquals("d:app:1.0 db1,d:app:2.0 web1", ok("getRetrievedArtifacts", "jobId", "deploy-1")
                .elements("retrievedArtifact").stream().map(item -> text(item, "artifactVersionName", "resourceName"))
                .sorted().collect(Collectors.joining(",")));
        // resourceName narrows the retrievals to the step run on that resource.
        assertEquals("d:app:2.0 web1", text(ok("getRetrievedArtifacts", "jobId", "deploy-1", "resourceName", "web1")
                .element("retrievedArtifact"), "artifactVersionName", "resourceName"));
        assertEquals("d:app:2.0", names(ok("getArtifactVersions", "retrieverJobStepId", web), "artifactVersion/artifactVersionName"));
        // By job, both retrieved versions are listed, the later version first.
        assertEquals("d:app:2.0 d:app:1.0", names(ok("getArtifactVersions", "retrieverJobId", "deploy-1"),
                "artifactVersion/artifactVersionName"));
        // Retrievers are left out of a version unless includeRetrieverJobs or
        // includeRetrieverJobSteps is asked for.
        assertEquals("", names(ok("getArtifactVersion", "artifactVersionName", "d:app:2.0"), "artifactVersion/retriever"));
        assertEquals("deploy-1", names(ok("getArtifactVersion", "artifactVersionName", "d:app:2.0",
                "includeRetrieverJobs", "1"), "artifactVersion/retriever/jobName"));
        // The step id is compared as a string, so the id read from steps[0] must match the
        // response text.
        assertEquals(web, names(ok("getArtifactVersion", "artifactVersionName", "d:app:2.0", "includeRetrieverJobSteps", "1",
                "maxRetrievers", "1"), "artifactVersion/retriever/jobStepId"));

        // The job is loaded again by id inside this new transaction before JobFactory deletes it.
        inTransaction(dao -> {
            s_server.bean(JobFactory.class).delete(dao.get(JobImpl.class, steps[0].getJob().getId()));
            return null;
        });
        // Once the job is deleted, the version has no retrievers left.
        assertEquals("", names(ok("getArtifactVersion", "artifactVersionName", "d:app:2.0",
                "includeRetrieverJobs", "1"), "artifactVersion/retriever"));
    }

    @Test
    void repositoriesKeepTheirOrderAndTheirZone() throws Exception {
        // A url without a scheme and host is refused.
        assertEquals("InvalidUrl", error("createRepository", "repositoryName", "r1", "url", "nowhere"));
        ok("createZone", "zoneName", "inner");
        // With only a name and url, the repository lands in the default zone, with index 0 and
        // disabled 0.
        assertEquals("r1 http://r1/ default 0 0", text(ok("createRepository", "repositoryName", "r1", "url",
                "http://r1/").element("repository"), "repositoryName", "url", "zoneName", "repositoryIndex",
                "repositoryDisabled"));
        // r2 goes into the zone inner made above; r3 has no url at all.
        ok("createRepository", "repositoryName", "r2", "zoneName", "inner");
        ok("createRepository", "repositoryName", "r3");
        assertEquals("NoSuchZone", error("modifyRepository", "repositoryName", "r3", "zoneName", "outer"));
        // Renaming to a name already taken is refused.
        assertEquals("DuplicateRepositoryName", error("modifyRepository", "repositoryName", "r3", "newName", "r1"));
        // One request renames r3 to R3, moves it to inner, disables it and sets a description.
        assertEquals("R3 inner 1 d", text(ok("modifyRepository", "repositoryName", "r3", "newName", "R3",
                "zoneName", "inner", "repositoryDisabled", "1", "description", "d").element("repository"),
                "repositoryName", "zoneName", "repositoryDisabled", "description"));

        assertEquals("r1 r2 R3", repositories());
        // A beforeRepositoryName places the repository ahead of that one; without it, the next
        // move sends R3 back to the end.
        ok("moveRepository", "repositoryName", "R3", "beforeRepositoryName", "r1");
        assertEquals("R3 r1 r2", repositories());
        ok("moveRepository", "repositoryName", "R3");
        assertEquals("r1 r2 R3", repositories());
        // Moving a repository before itself is accepted; an unknown target gives NoSuchRepository.
        ok("moveRepository", "repositoryName", "r2", "beforeRepositoryName", "r2");
        assertEquals("NoSuchRepository", error("moveRepository", "repositoryName", "r2", "beforeRepositoryName", "r9"));
        // After the moves the indexes run 0, 1, 2 in list order.
        assertEquals("0 1 2", names(ok("getRepositories"), "repository/repositoryIndex"));

        ok("deleteRepository", "repositoryName", "r2");
        assertEquals("NoSuchRepository", error("getRepository", "repositoryName", "r2"));
        // Deleting a repository that is already gone is still expected to succeed.
        ok("deleteRepository", "repositoryName", "r2");
        assertEquals("r1 R3", repositories());
        // The new repository gets index 3, not 2, though only two repositories remain.
        assertEquals("r4 3", text(ok("createRepository", "repositoryName", "r4").element("repository"),
                "repositoryName", "repositoryIndex"));
    }

    // ~ Helpers ----------------------------------------------------------------

    /**
     * Makes the version, in the state when given, with the dependents.
     */
    private static void version(String artifactName, String version, String state, String... dependents) throws Exception {
        // The dependents are only sent with the modify request, so with a null state they are
        // dropped.
        StringBuilder arguments = new StringBuilder();
        for (String dependent : dependents) {
            arguments.append("<dependentArtifactVersion>").append(dependent).append("</dependentArtifactVersion>");
        }
        // A new version starts in the publishing state, as shown in the other tests; the modify
        // below is what makes it available or unavailable.
        ok("createArtifactVersion", "artifactName", artifactName, "version", version);
        if (state != null) {
            // Built by hand so the dependent elements can be appended; the version name is
            // artifactName and version joined by a colon, as in c:app:1.9.0.
            s_server.ok(s_admin, "<modifyArtifactVersion><artifactVersionName>" + artifactName + ":" + version
                    + "</artifactVersionName><artifactVersionState>" + state + "</artifactVersionState>" + arguments
                    + "</modifyArtifactVersion>");
        }
    }

    /**
     * The names of the versions findArtifactVersions gives.
     */
    private static String found(String... arguments) throws Exception {
        // Empty string when nothing is found, since names joins an empty list.
        return names(ok("findArtifactVersions", arguments), "artifactVersions/artifactVersion/artifactVersionName");
    }

    private static String dependents(Element response) {
        // Dependents in the order the server lists them, joined by spaces.
        return names(response, "artifactVersion/dependentArtifactVersion");
    }

    private static String repositories() throws Exception {
        // Repository names in the order getRepositories gives, which is the order moveRepository
        // sets.
        return names(ok("getRepositories"), "repository/repositoryName");
    }

    /**
     * The texts of the elements at the path, joined by spaces.
     */
    private static String names(Element element, String path) {
        // Starts from the given element and, for each segment, replaces the list with every child
        // of that name under every element in it, so "artifactVersion/artifactVersionName" gathers
        // the name of each version.
        List<Element> found = List.of(element);
        for (String name : path.split("/")) {
            found = found.stream().flatMap(parent -> parent.elements(name).stream()).collect(Collectors.toList());
        }
        // An empty list gives an empty string rather than an error.
        return found.stream().map(Element::getText).collect(Collectors.joining(" "));
    }

    /**
     * The texts of the children, joined by spaces.
     */
    private static String text(Element element, String... children) {
        // An absent or empty child still adds an empty string, so modifying with an empty template
        // gives "d " with a trailing space.
        return List.of(children).stream().map(child -> names(element, child)).collect(Collectors.joining(" "));
    }

    private static Element ok(String operation, String... arguments) throws Exception {
        // Response of a request expected to succeed, sent as admin.
        return s_server.ok(s_admin, request(operation, arguments));
    }

    private static String error(String operation, String... arguments) throws Exception {
        // The error code of a request expected to fail, sent as admin.
        return s_server.error(s_admin, request(operation, arguments));
    }

    /**
     * The request with its arguments, given as name and value in turn.
     */
    private static String request(String operation, String... arguments) {
        // Arguments come in name and value pairs; an odd count makes arguments[index + 1] run past
        // the end of the array.
        StringBuilder request = new StringBuilder("<").append(operation).append('>');
        for (int index = 0; index < arguments.length; index += 2) {
            // The ampersand is replaced before the less-than sign, so the &lt; just written is not
            // escaped a second time; names go in as given, e.g. request("getArtifact",
            // "artifactName", "a:tool") gives
            // <getArtifact><artifactName>a:tool</artifactName></getArtifact>.
            request.append('<').append(arguments[index]).append('>').append(arguments[index + 1].replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</").append(arguments[index]).append('>');
        }
        return request.append("</").append(operation).append('>').toString();
    }

    private static <T> T inTransaction(Function<Dao, T> work) {
        // TransactionTemplate commits when work returns and rolls back if it throws a runtime
        // exception; the Dao bean is fetched inside the callback, so it runs within that
        // transaction.
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class))
                .execute(status -> work.apply(s_server.bean(Dao.class)));
    }
}
