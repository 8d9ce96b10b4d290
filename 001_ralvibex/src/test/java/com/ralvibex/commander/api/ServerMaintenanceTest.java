package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.DatabaseConfiguration;
import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.domain.Named;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.ServerState;
import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.domain.ServerVersion;
import com.ralvibex.commander.client.requests.FindObjectsFilter;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FindObjectsResponse;
import com.ralvibex.log.LogFactory;
import com.ralvibex.timer.Timer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Export and import, DSL and scripts (G25), change history and revert (G26), finding, counting,
 * fetching and deleting objects (G27), the server's status, versions and statistics (G28) and its
 * database configuration (G29), through a client of the server as its main starts it.
 */
class ServerMaintenanceTest {
    @TempDir
    static Path s_dataDir;
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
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

    private static CommanderObject ok(String name, Object... namesAndValues) throws Exception {
        return s_server.ok(s_admin, raw(name, namesAndValues));
    }

    private static List<String> names(Collection<? extends Named> objects) {
        return objects.stream().map(Named::getName).collect(Collectors.toList());
    }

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
        ok("export", "fileName", file, "path", "/projects/src");
        assertTrue(Files.readString(file).contains("<exportPath>/projects/src</exportPath>"));
        ok("import", "fileName", file, "path", "/projects/copy");
        assertEquals("make", s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("copy")
                .setProcedureName("build").setStepName("compile")).getCommand());

        ok("evalDsl", "dsl", "project 'dsl', { procedure 'p', { step 's', command: 'echo' } }");
        assertEquals(List.of("s"), names(s_server.ok(s_admin, s_requests.createGetStepsRequest().setProjectName("dsl")
                .setProcedureName("p"))));
        assertTrue(ok("generateDsl", "path", "/projects/dsl/procedures/p").get("value").contains("echo"));
        assertEquals("dsl: 42", ok("evalScript", "projectName", "dsl", "value", "myProject.name + ': ' + 6 * 7")
                .get("value"));

        Path all = s_dataDir.resolve("all.xml");
        ok("export", "fileName", all);
        ok("import", "fileName", all);
        // A full import ends the sessions; the administrator keeps every privilege.
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        assertEquals("make", s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("copy")
                .setProcedureName("build").setStepName("compile")).getCommand());
    }

    @Test
    void changesOfATrackedProjectAreFoundComparedAndReverted() throws Exception {
        ok("createProject", "projectName", "hist", "tracked", "1");
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("hist").setProcedureName("build")
                .setDescription("one"));
        String path = "/projects/hist/procedures/build";
        String created = texts(ok("getEntityChange", "entityPath", path), "entityChange", "revisionNumber").stream()
                .max(Comparator.comparing(Integer::valueOf)).orElseThrow();
        s_server.ok(s_admin, s_requests.createModifyProcedureRequest().setProjectName("hist").setProcedureName("build")
                .setDescription("two"));
        CommanderObject change = ok("getEntityChange", "entityPath", path).<CommanderObject>getChildList("entityChange")
                .stream().filter(entry -> "description".equals(entry.get("modifiedColumnNames"))).findFirst().orElseThrow();
        assertEquals("admin", change.get("modifiedBy"));
        CommanderObject diff = ok("getEntityChangeDetails", "entityId", change.get("entityId"), "entityType", "procedure",
                "revisionNumber", change.get("revisionNumber")).getChild("entityDiff");
        assertEquals(List.of("one", "two"), List.of(diff.get("oldValue"), diff.get("newValue")));
        assertEquals(List.of(path), texts(ok("searchEntityChange", "entityPath", "hist/procedures/build"),
                "objectChanges", "path"));

        ok("revert", "objectType", "procedure", "objectId", change.get("entityId"), "revisionNumber", created);
        assertEquals("one", s_server.ok(s_admin, s_requests.createGetProcedureRequest().setProjectName("hist")
                .setProcedureName("build")).getDescription());
    }

    @Test
    void objectsAreFoundCountedFetchedAndDeleted() throws Exception {
        for (String name : new String[] {"alpha", "beta", "gamma"}) {
            s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName(name)
                    .setDescription(name.equals("beta") ? "other" : "greek"));
        }
        FindObjectsResponse found = s_server.ok(s_admin, s_requests.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.EqualsFilter("description", "greek")));
        assertEquals(List.of("alpha", "gamma"), names(found.getProjects()));
        FindObjectsFilter greek = new FindObjectsFilter.EqualsFilter("description", "greek");
        assertEquals("2", ok("countObjects", "objectType", "project", "filter", greek).get("count"));
        FindObjectsResponse fetched = s_server.ok(s_admin, s_requests.createGetObjectsRequest(ObjectType.project)
                .addObjectIds(found.getObjectIds().get(1)));
        assertEquals(List.of("gamma"), names(fetched.getProjects()));

        assertEquals(2, ok("deleteObjects", "objectType", "project", "filter", greek).getIntrinsicList("objectId").size());
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline
                && !"0".equals(ok("countObjects", "objectType", "project", "filter", greek).get("count"));) {
            Thread.sleep(100);
        }
        assertEquals("0", ok("countObjects", "objectType", "project", "filter", greek).get("count"));
        assertEquals("other", s_server.ok(s_admin, s_requests.createGetProjectRequest().setProjectName("beta"))
                .getDescription());
    }

    @Test
    void theServerTellsItsStatusVersionsAndStatistics() throws Exception {
        ServerStatus status = s_server.ok(s_admin, s_requests.createGetServerStatusRequest());
        assertEquals(ServerState.running, status.getServerState());
        ServerVersion version = s_server.ok(null, s_requests.createGetVersionsRequest());
        assertEquals("commander-" + version.getVersion(), version.getLabel());
        assertEquals("0", ok("getServerInfo").get("clustered"));
        ok("logStatistic", "name", "server.test", "type", "counter", "value", "1");
        new Timer("server.test").logElapsed(LogFactory.getLog(ServerMaintenanceTest.class));
        assertTrue(ok("dumpStatistics").get("statistics").contains("server.test: count=1 "));
    }

    @Test
    void theDatabaseConfigurationIsStoredAndValidatedAgainstAnH2File() throws Exception {
        Path database = s_dataDir.resolve("stored");
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + database, "dbuser", "dbsecret")) {
            assertTrue(connection.isValid(5));
        }
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setDatabaseType(DatabaseType.builtin)
                .setDatabaseName("stored").setUserName("dbuser").setPassword("dbsecret"));
        DatabaseConfiguration configuration = s_server.ok(s_admin, s_requests.createGetDatabaseConfigurationRequest());
        assertEquals(List.of(DatabaseType.builtin, "dbuser", "org.h2.Driver"), List.of(configuration.getDatabaseType(),
                configuration.getUserName(), configuration.getDatabaseDriver()));
        assertTrue(configuration.getDatabaseUrl().startsWith("jdbc:h2:" + database), configuration.getDatabaseUrl());
        ok("validateDatabase");
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setCustomDatabaseDriver("org.example.None"));
        assertEquals("DatabaseError", s_server.error(s_admin, raw("validateDatabase")));
    }

    /**
     * Another server, as the first one's restart: on the database configuration that one stored.
     */
    private static ServerHarness startOnTheStoredDatabase() throws Exception {
        return new ServerHarness(null, Map.of("data.dir", s_dataDir.toString()));
    }

    @Test
    void aStoredDatabaseThatDoesNotAnswerLeavesTheServerInBootstrapUntilOneDoes() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + s_dataDir.resolve("restarted"), "dbuser", "dbsecret")) {
            assertTrue(connection.isValid(5));
        }
        s_server.ok(s_admin, s_requests.createSetDatabaseConfigurationRequest().setDatabaseType(DatabaseType.builtin)
                .setDatabaseName("restarted").setUserName("dbuser").setPassword("wrong"));
        ServerHarness bootstrap = startOnTheStoredDatabase();
        try {
            ServerStatus status = bootstrap.ok(null, bootstrap.requests().createGetServerStatusRequest());
            assertEquals(ServerState.bootstrap, status.getServerState());
            assertTrue(status.getLastMessage().contains("Wrong user name or password"), status.getLastMessage());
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
        String host = System.getenv("COMMANDER_TEST_MARIADB");
        assumeTrue(host != null, "COMMANDER_TEST_MARIADB names no MariaDB host");
        ok("setDatabaseConfiguration", "databaseType", "mariadb", "hostName", host, "databaseName", "commander_test",
                "userName", "commander", "password", "commander");
        ServerHarness restarted = startOnTheStoredDatabase();
        try {
            CommanderRequestFactory requests = restarted.requests();
            assertEquals(ServerState.running, restarted.<ServerStatus>ok(null, requests.createGetServerStatusRequest()).getServerState());
            String admin = restarted.login("admin", ServerHarness.ADMIN_PASSWORD);
            String name = "onMariaDB-" + System.currentTimeMillis();
            restarted.ok(admin, requests.createCreateProjectRequest().setProjectName(name));
            assertEquals(name, restarted.<Project>ok(admin, requests.createGetProjectRequest().setProjectName(name)).getName());
        } finally {
            restarted.close();
        }
    }
}
