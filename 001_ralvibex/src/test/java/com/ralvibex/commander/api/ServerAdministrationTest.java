/*
 * Runs the server's administration operations through an ApiFixture and checks each one by its XML
 * responses, its status messages and its side effects on files, sockets, beans and system
 * properties. The static fixture from start is shared by most tests and closed once in stop. The
 * life-cycle test builds a second fixture of its own, because it stops and shuts down that server.
 * Tests that set system properties clear them in finally blocks, so later tests run without them.
 * Each test works under its own subdirectory of the shared temporary directory.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerState;
import com.ralvibex.commander.client.domain.DatabaseConfiguration;
import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.domain.LogMessage;
import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.domain.ServerVersion;
import com.ralvibex.commander.client.domain.impl.DatabaseConfigurationImpl;
import com.ralvibex.commander.client.domain.impl.ServerStatusImpl;
import com.ralvibex.commander.client.domain.impl.ServerVersionImpl;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.database.DataSourceManager;
import com.ralvibex.log.LogFactory;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.service.ServiceManager;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.CrudMode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.BeansException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Server administration through the API: the server's states from its start to its shutdown, its
 * database configuration (stored, and checked by connecting to a real database), its setup
 * scripts, statistics and pool sizes.
 */
class ServerAdministrationTest {
    /**
     * JUnit fills this static directory before start runs, and it is shared by every test, so each
     * test resolves its own subfolder in it.
     */
    @TempDir
    static Path s_dataDir;
    /**
     * Started once in start and used by every test but the life-cycle one.
     */
    private static ApiFixture s_server;
    /**
     * Session id of the admin login on the shared server.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // The operations must be registered before start; 9123 is passed both as the reload
        // operation's HTTP port and as the COMMANDER_PORT setting, and the setup scripts' runs
        // record "9123".
        s_server = operations(new ApiFixture("administration"), 9123).setting("data.dir", s_dataDir.toString())
                .setting("COMMANDER_PORT", 9123).start();
        // The login needs a started server, so it comes after start.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Registers each operation under the request name that selects it, and returns the same
     * fixture so that callers can chain their settings and start. Only setDatabaseConfiguration is
     * registered with CrudMode.UPDATE. The databaseValidator bean is made by its constructor.
     */
    private static ApiFixture operations(ApiFixture fixture, int httpPort) {
        // The reload operation is the only one that is configured first: it takes the HTTP port
        // given by the caller.
        ReloadSetupScriptsOperation reloadSetupScripts = new ReloadSetupScriptsOperation();
        reloadSetupScripts.setHttpPort(httpPort);
        return fixture.operation("login", new LoginOperation())
                .operation("getServerStatus", new GetServerStatusOperation())
                .operation("getServerInfo", new GetServerInfoOperation())
                .operation("getVersions", new GetVersionsOperation())
                .operation("shutdownServer", new ShutdownServerOperation())
                .operation("reloadSetupScripts", reloadSetupScripts)
                .operation("logStatistic", new LogStatisticOperation())
                .operation("dumpStatistics", new DumpStatisticsOperation())
                .operation("tunePerformance", new TunePerformanceOperation())
                .operation("getDatabaseConfiguration", new GetDatabaseConfigurationOperation())
                .operation("setDatabaseConfiguration", new SetDatabaseConfigurationOperation(), CrudMode.UPDATE)
                .operation("validateDatabase", new ValidateDatabaseOperation())
                .bean("databaseValidator", DatabaseValidator.class, DatabaseValidator::new);
    }

    @Test
    void statusFollowsTheServerFromItsStartToItsShutdown() throws Exception {
        // Uses its own data folder and port 8000, so that shutting this server down leaves the
        // shared one running.
        ApiFixture server = operations(new ApiFixture("administration-life"), 8000)
                .setting("data.dir", s_dataDir.resolve("life").toString()).start();
        // Fetched before the shutdown, because a bean lookup fails once the context has closed,
        // and the state is read from it afterwards.
        ServerStatusManager statusManager = server.bean(ServerStatusManager.class);
        try {
            String admin = server.login("admin", ApiFixture.ADMIN_PASSWORD);
            ServerStatus status = new ServerStatusImpl(new CommanderObjectImpl(server.ok(admin, "<getServerStatus/>")));
            assertEquals(com.ralvibex.commander.client.domain.ServerState.running, status.getServerState());
            // Status messages from the serverStatus location are filtered out, and the remaining
            // locations must come in this start-up order.
            assertEquals(List.of("bootstrap", "databaseConfiguration", "databaseConnection", "databaseSchema", "running"),
                    status.getMessages().stream().map(LogMessage::getLocation).filter(location -> !"serverStatus".equals(location))
                            .collect(Collectors.toList()));
            assertEquals("The server is running", status.getLastMessage());
            // A caller who may not read the admin object sees only the state of a running server.
            assertEquals(List.of("serverState"), names(server.ok(null, "<getServerStatus/>")));
            // With diagnostics set to 1, the status carries a diagnostics element with at least
            // these three children.
            Element diagnostics = server.ok(admin, "<getServerStatus><diagnostics>1</diagnostics></getServerStatus>")
                    .element("diagnostics");
            assertTrue(names(diagnostics).containsAll(List.of("environment", "systemProperties", "threadDump")), diagnostics.asXML());
            Element info = server.ok(admin, "<getServerInfo/>");
            // httpPort echoes the 8000 passed to operations; the other two are what this fixture
            // reports with no setting for them.
            assertEquals(List.of("8000", "8443", "0"), List.of(info.elementText("httpPort"), info.elementText("httpsPort"),
                    info.elementText("clustered")));
            // The versions are the build's: anyone may read them.
            ServerVersion version = new ServerVersionImpl(new CommanderObjectImpl(server.ok(null, "<getVersions/>")));
            // The label is "commander-" plus the version; the schema version is compared as the
            // Integer 1 and the protocol version as the String "1", matching the types the getters
            // return.
            assertEquals(List.of("commander-" + version.getVersion(), 1, "1"), List.of(version.getLabel(), version.getSchemaVersion(),
                    version.getProtocolVersion()));

            // A blocking request wakes up at the next change: here the server's services stop.
            ServiceManager services = server.bean(ServiceManager.class);
            // The stop is delayed by 500 ms, so the blocking request below is already waiting when
            // the state changes.
            CompletableFuture<Void> stopping = CompletableFuture.runAsync(() -> {
                sleep(500);
                services.stop("commanderServer");
            });
            // block=1 holds the request until the next state change, with a 30-second limit; after
            // the services stop, the state is bootstrap.
            assertEquals("bootstrap", server.ok(admin, "<getServerStatus><block>1</block><timeout>30</timeout></getServerStatus>")
                    .elementText("serverState"));
            // Waits for the stop to finish, and rethrows anything the background task threw,
            // before the status is read again.
            stopping.get();
            // Out of running, anyone gets the whole status.
            assertEquals("The server's services have stopped", server.ok(null, "<getServerStatus/>").elementText("lastMessage"));

            // In bootstrap a new configuration takes effect at once: once its database answers, the server starts.
            server.ok(admin, "<setDatabaseConfiguration><databaseType>builtin</databaseType><databaseName>life</databaseName>"
                    + "</setDatabaseConfiguration>");
            // Lets the status manager's queued work finish, so the state read next reflects the
            // new database connection.
            statusManager.drainQueue();
            assertEquals(ServerState.running, statusManager.getServerState());
            // 0 here, unlike the shared server's running case in the database test, where the same
            // change reports 1.
            assertEquals("0", server.ok(admin, "<getServerStatus/>").elementText("restartRequired"));

            // A request without a session cannot shut the server down.
            assertEquals("InvalidSessionId", server.error(null, "<shutdownServer/>"));
            server.ok(admin, "<shutdownServer/>");
            // The server's context closes, and with it the server.
            for (int i = 0; i < 100 && !isClosed(server); i++) {
                Thread.sleep(100);
            }
            assertTrue(isClosed(server));
            // The manager fetched before the shutdown still answers, and holds the stopping state.
            assertEquals(ServerState.stopping, statusManager.getServerState());
        } finally {
            // Runs even when an assertion fails, so the second server is always closed.
            server.close();
        }
    }

    @Test
    void databaseConfigurationIsStoredAndCheckedByConnecting() throws Exception {
        // A real database of its own, in an H2 file, with its own user.
        Path database = s_dataDir.resolve("validated");
        // Connecting creates the H2 file database with this user and password, so the later
        // validation has a real database to reach.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + database, "dbuser", "dbsecret")) {
            assertTrue(connection.isValid(5));
        }
        // Sent as a raw batch rather than through ok, so the whole reply, advisory included, can
        // be read.
        Element responses = DocumentHelper.parseText(s_server.process("<requests sessionId=\"" + s_admin + "\"><request requestId=\"1\">"
                + "<setDatabaseConfiguration><databaseName>validated</databaseName><databaseType>builtin</databaseType>"
                + "<userName>dbuser</userName><password>dbsecret</password><preserveSessions>1</preserveSessions>"
                + "</setDatabaseConfiguration></request></requests>")).getRootElement();
        // The first child must be a response and not an error; the XML is shown on failure.
        assertEquals("response", responses.elements().get(0).getName(), responses.asXML());
        // The running server keeps its database until it restarts.
        assertTrue(responses.element("advisory").elementText("message").contains("the options --preserveSessions true"));
        assertEquals("1", s_server.ok(s_admin, "<getServerStatus/>").elementText("restartRequired"));
        DatabaseConfiguration configuration = new DatabaseConfigurationImpl(new CommanderObjectImpl(
                s_server.ok(s_admin, "<getDatabaseConfiguration/>")));
        assertEquals(DatabaseType.builtin, configuration.getDatabaseType());
        // The complete user name equals the plain one here, and the URL is the H2 file path with
        // ";NON_KEYWORDS=VALUE,KEY" appended.
        assertEquals(List.of("validated", "dbuser", "dbuser", "org.h2.Driver", "jdbc:h2:" + database + ";NON_KEYWORDS=VALUE,KEY"),
                List.of(configuration.getName(), configuration.getUserName(), configuration.getCompleteUserName(),
                        configuration.getDatabaseDriver(), configuration.getDatabaseUrl()));
        // The configuration is kept under data.dir in conf/database.properties, and the password
        // must not appear in it.
        String stored = Files.readString(s_dataDir.resolve("conf").resolve("database.properties"));
        assertTrue(stored.contains("databaseName=validated") && !stored.contains("dbsecret"), stored);
        s_server.ok(s_admin, "<validateDatabase/>");
        // The change was also checked in the background, and the server's status says so.
        ServerStatusManager statusManager = s_server.bean(ServerStatusManager.class);
        // Waits for the background check queued by the change before its message is read.
        statusManager.drainQueue();
        assertEquals("The database configuration is valid: connected to " + configuration.getDatabaseUrl(),
                statusManager.getServerStatus().getLastMessage());

        // PostgreSQL's driver, to a port where no database listens: refused.
        int closedPort;
        // Port 0 binds a free port; closing the socket leaves that port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        s_server.ok(s_admin, "<setDatabaseConfiguration><databaseType>postgresql</databaseType><hostName>127.0.0.1</hostName>"
                + "<port>" + closedPort + "</port><userName>commander</userName></setDatabaseConfiguration>");
        // The explicit check fails with DatabaseError, and the background check's message gives
        // the URL it tried, which ends in /commander although no database name was sent.
        assertEquals("DatabaseError", s_server.error(s_admin, "<validateDatabase/>"));
        statusManager.drainQueue();
        assertTrue(statusManager.getServerStatus().getLastMessage().startsWith(
                "The database configuration is not valid: Unable to connect to the database at 'jdbc:postgresql://127.0.0.1:"
                        + closedPort + "/commander'"), statusManager.getServerStatus().getLastMessage());
        // Without a host a server type names no database, and nothing is checked in the background.
        s_server.ok(s_admin, "<setDatabaseConfiguration><databaseType>mariadb</databaseType></setDatabaseConfiguration>");
        // send returns the reply without requiring success, so the message of the refusal can be
        // read.
        Element noHost = s_server.send(s_admin, "<validateDatabase/>");
        assertTrue(noHost.elementText("message").contains("names no database"), noHost.asXML());
        // A driver class that cannot be loaded gets a message naming the class.
        s_server.ok(s_admin, "<setDatabaseConfiguration><customDatabaseDriver>org.example.NoSuchDriver</customDatabaseDriver>"
                + "</setDatabaseConfiguration>");
        Element noDriver = s_server.send(s_admin, "<validateDatabase/>");
        assertTrue(noDriver.elementText("message").startsWith("The JDBC driver 'org.example.NoSuchDriver' is not available"),
                noDriver.asXML());

        // A hyphen in the database name is refused as InvalidName.
        assertEquals("InvalidName", s_server.error(s_admin, "<setDatabaseConfiguration><databaseName>my-db</databaseName>"
                + "</setDatabaseConfiguration>"));
        // One transaction may read the configuration and then set it: the read lock gives way to the write lock.
        Element batch = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> DocumentHelper.parseText(s_server.process(
                "<requests sessionId=\"" + s_admin + "\" mode=\"single\"><request requestId=\"1\"><getDatabaseConfiguration/>"
                + "</request><request requestId=\"2\"><setDatabaseConfiguration><databaseType>mariadb</databaseType>"
                + "</setDatabaseConfiguration></request></requests>")).getRootElement());
        // Both requests of the single-mode batch must answer with a response.
        assertEquals(2, batch.elements("response").size(), batch.asXML());
        // With COMMANDER_CLUSTERED set, the change is refused; the property is cleared in finally,
        // so later tests run unclustered.
        System.setProperty("COMMANDER_CLUSTERED", "true");
        try {
            assertEquals("OperationNotSupportedInClusteredMode", s_server.error(s_admin, "<setDatabaseConfiguration/>"));
        } finally {
            System.clearProperty("COMMANDER_CLUSTERED");
        }
    }

    @Test
    void setupScriptsRunWithTheInterpreterOfTheSettingWhenNewOrChanged() throws Exception {
        // createDirectories returns install/bin, so getParent gives the install folder.
        Path data = Files.createDirectories(s_dataDir.resolve("setup-data"));
        Path install = Files.createDirectories(s_dataDir.resolve("install").resolve("bin")).getParent();
        // The interpreter is found under the install folder as bin/ec-perl, here a link to the
        // system's Perl; the test needs /usr/bin/perl and a file system with symbolic links.
        Files.createSymbolicLink(install.resolve("bin").resolve("ec-perl"), Paths.get("/usr/bin/perl"));
        // Each script run appends one line to this file.
        Path runs = s_dataDir.resolve("runs.txt");
        // These properties point the operation at the test's folders; both are cleared in finally.
        System.setProperty("DATA_DIRECTORY", data.toString());
        System.setProperty("INSTALL_DIRECTORY", install.toString());
        try {
            // No setup folder: nothing to run.
            s_server.ok(s_admin, "<reloadSetupScripts/>");
            Path setup = Files.createDirectories(data.resolve("server").resolve("setup"));
            // Written out of order, next to a file that is not a script, to show that only the .pl
            // files run, sorted by name.
            Files.writeString(setup.resolve("02-second.pl"), script(runs, "02"));
            Files.writeString(setup.resolve("01-first.pl"), script(runs, "01"));
            Files.writeString(setup.resolve("notes.txt"), "not a script");
            s_server.ok(s_admin, "<reloadSetupScripts/>");
            List<String> lines = Files.readAllLines(runs);
            // The first seven characters of each line are the label, a space and the port, as in
            // "01 9123"; the session id starts at index 8.
            assertEquals(List.of("01 9123", "02 9123"), lines.stream().map(line -> line.substring(0, 7)).collect(Collectors.toList()));
            // The scripts' session has ended.
            assertEquals("ExpiredSession", s_server.error(lines.get(0).substring(8), "<reloadSetupScripts/>"));

            // Only what is new or changed runs again; the first failure stops the rest.
            Files.writeString(setup.resolve("02-second.pl"), script(runs, "02") + "# changed\n");
            Files.writeString(setup.resolve("03-third.pl"), "exit 3;\n");
            Files.writeString(setup.resolve("04-fourth.pl"), script(runs, "04"));
            Element failed = s_server.send(s_admin, "<reloadSetupScripts/>");
            assertEquals("Execution of setup script '03-third.pl' failed with exit code 3", failed.elementText("message"));
            // 01 does not run again, 02 runs again as changed, 03 fails and prints nothing, and 04
            // never starts, which gives 01, 02, 02.
            assertEquals(List.of("01", "02", "02"), Files.readAllLines(runs).stream().map(line -> line.substring(0, 2))
                    .collect(Collectors.toList()));
            Files.delete(setup.resolve("03-third.pl"));
            // With 03 gone, only 04 is left to run, and it writes the fourth line.
            s_server.ok(s_admin, "<reloadSetupScripts/>");
            assertEquals("04", Files.readAllLines(runs).get(3).substring(0, 2));

            // Without the interpreter, the script cannot run.
            System.setProperty("INSTALL_DIRECTORY", data.toString());
            Files.writeString(setup.resolve("05-fifth.pl"), script(runs, "05"));
            Element missing = s_server.send(s_admin, "<reloadSetupScripts/>");
            assertEquals("SetupScriptError", missing.elementText("code"));
            // The message carries the IOException from starting the process, naming the
            // interpreter path it tried.
            assertTrue(missing.elementText("message").startsWith("Execution of setup script '05-fifth.pl' failed: "
                    + "java.io.IOException: Cannot run program \"" + data.resolve("bin").resolve("ec-perl")), missing.asXML());
        } finally {
            System.clearProperty("DATA_DIRECTORY");
            System.clearProperty("INSTALL_DIRECTORY");
        }
    }

    @Test
    void statisticsAndPoolSizes() throws Exception {
        // A UDP socket on a free port takes the place of the statsd receiver; the 5-second timeout
        // makes a missing packet fail receive rather than hang.
        try (DatagramSocket statsd = new DatagramSocket(0)) {
            statsd.setSoTimeout(5000);
            // Without a statsd port nothing is sent.
            s_server.ok(s_admin, "<logStatistic><name>admin.off</name><type>counter</type><value>1</value></logStatistic>");
            System.setProperty("statsd.port", Integer.toString(statsd.getLocalPort()));
            try {
                // Each row gives a type, the value sent and the expected payload suffix: the gauge
                // 2147483648 (2^31) arrives as -2147483648, its 32-bit wrap, and a timer is sent
                // in ms.
                for (String[] statistic : new String[][] {{"counter", "5", "5|c"}, {"gauge", "2147483648", "-2147483648|g"},
                        {"timer", "42", "42|ms"}}) {
                    s_server.ok(s_admin, "<logStatistic><name>admin." + statistic[0] + "</name><type>" + statistic[0]
                            + "</type><value>" + statistic[1] + "</value></logStatistic>");
                    // A 256-byte buffer holds each of these short payloads; getLength gives the
                    // part that was filled.
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    statsd.receive(packet);
                    // Every name is sent with the prefix "commander.".
                    assertEquals("commander.admin." + statistic[0] + ":" + statistic[2],
                            new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
                // meter is not an accepted statistic type.
                assertEquals("InvalidStatisticType", s_server.error(s_admin,
                        "<logStatistic><name>admin.bad</name><type>meter</type><value>1</value></logStatistic>"));
            } finally {
                System.clearProperty("statsd.port");
            }
        }

        // Resetting the lap times first makes the two logElapsed calls below give a count of
        // exactly 2.
        Timer.resetLapTimes();
        new Timer("admin.work").logElapsed(LogFactory.getLog(ServerAdministrationTest.class));
        new Timer("admin.work").logElapsed(LogFactory.getLog(ServerAdministrationTest.class));
        Path file = s_dataDir.resolve("statistics.xml");
        // With a file name, the XML is both returned and written, and the two must be equal.
        String xml = s_server.ok(s_admin, "<dumpStatistics><format>xml</format><fileName>" + file + "</fileName></dumpStatistics>")
                .elementText("statistics");
        // Only the timer element named admin.work is kept, and its count must be 2.
        assertEquals(List.of("2"), DocumentHelper.parseText(xml).getRootElement().elements("timer").stream()
                .filter(timer -> "admin.work".equals(timer.attributeValue("name"))).map(timer -> timer.elementText("count"))
                .collect(Collectors.toList()));
        assertEquals(xml, Files.readString(file));
        // Lap times are cleared on their own; the server's times stay.
        assertTrue(s_server.ok(s_admin, "<dumpStatistics><dumpLapTimes>1</dumpLapTimes><clearStatistics>1</clearStatistics>"
                + "</dumpStatistics>").elementText("statistics").startsWith("admin.work: count=2 "));
        // The earlier clearStatistics emptied the lap times, so a second lap dump is empty.
        assertEquals("", s_server.ok(s_admin, "<dumpStatistics><dumpLapTimes>1</dumpLapTimes></dumpStatistics>")
                .elementText("statistics"));
        assertTrue(s_server.ok(s_admin, "<dumpStatistics/>").elementText("statistics").contains("admin.work: count=2 "));

        // The response echoes the sizes it applied; dispatchQueueSize, read back as 4, was not
        // sent in the request.
        Element tuned = s_server.ok(s_admin, "<tunePerformance><dbConnectionPoolSize>7</dbConnectionPoolSize>"
                + "<dbThreadPoolSize>3</dbThreadPoolSize><apiQueueSize>5</apiQueueSize></tunePerformance>").element("tunePerformance");
        assertEquals(List.of("7", "3", "5", "4"), List.of(tuned.elementText("dbConnectionQueueSize"), tuned.elementText("dbThreadPoolSize"),
                tuned.elementText("apiQueueSize"), tuned.elementText("dispatchQueueSize")));
        // The connection pool size reaches the DataSourceManager bean.
        assertEquals(7, s_server.bean(DataSourceManager.class).getConnectionPoolSize());
        // A database thread pool of zero threads is refused.
        assertEquals("InvalidArgument", s_server.error(s_admin, "<tunePerformance><dbThreadPoolSize>0</dbThreadPoolSize></tunePerformance>"));
    }

    /**
     * Returns a Perl script that appends its label, then COMMANDER_PORT and COMMANDER_SESSIONID
     * from its environment, to the runs file, and dies if the file cannot be opened. The doubled
     * backslash in the Java literal gives Perl the \n escape for a newline.
     */
    private static String script(Path runs, String label) {
        return "open(my $f, '>>', '" + runs + "') or die;\nprint $f \"" + label + " $ENV{COMMANDER_PORT} $ENV{COMMANDER_SESSIONID}\\n\";\n"
                + "close($f);\n";
    }

    @Test
    void statisticsAreDumpedInASingleTransactionBatch() throws Exception {
        new Timer("admin.single").logElapsed(LogFactory.getLog(ServerAdministrationTest.class));
        // The first child of the batch's root is taken as the single request's response.
        Element response = (Element) DocumentHelper.parseText(s_server.process("<requests sessionId=\"" + s_admin
                + "\" mode=\"single\"><request requestId=\"1\"><dumpStatistics/></request></requests>"))
                .getRootElement().elements().get(0);
        // String.valueOf turns a missing statistics element into "null", so the assertion fails
        // with the XML instead of throwing a NullPointerException.
        assertTrue(String.valueOf(response.elementText("statistics")).contains("admin.single: count=1 "), response.asXML());
    }

    /**
     * Reports the fixture as closed once looking up a bean throws IllegalStateException or
     * BeansException, which happens after its context closes.
     */
    private static boolean isClosed(ApiFixture server) {
        try {
            server.bean(ServerStatusManager.class);
            return false;
        } catch (IllegalStateException | BeansException e) {
            return true;
        }
    }

    /**
     * Names of the element's direct children, in document order.
     */
    private static List<String> names(Element element) {
        return element.elements().stream().map(Element::getName).collect(Collectors.toList());
    }

    /**
     * Lets a lambda sleep without a checked exception; on interruption it restores the thread's
     * interrupt flag instead of dropping it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
