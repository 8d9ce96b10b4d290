/*
 * Starts a separate ApiFixture server with the operations for resources, pools, workspaces, zones,
 * gateways, routes and certificates. It also registers a "stepScheduler" DeadlineTrigger that only
 * counts its calls. Requests are XML strings built by the small helpers at the end, and answers
 * are elements from ok or error codes from error. Since creating a resource through the API is
 * refused, resource() and repository() write through the factories, agent manager and Dao in their
 * own transactions. Later API calls then work on those objects. All tests share one server and one
 * admin session, so each test uses names of its own.
 */
package com.ralvibex.commander.api;

import com.ralvibex.agent.AgentStandIn;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.agent.CommandRequest;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.RepositoryImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.service.DeadlineTrigger;
import com.ralvibex.setting.SettingsManager;
import com.ralvibex.util.CrudMode;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Resources, their agents, pools, workspaces, zones, gateways and routes, through the API. No
 * licence is installed, so creating a resource is refused; the other tests begin behind that
 * check, with resources made by the resource factory and the agent manager.
 */
class ResourcesTest {
    /**
     * Created in start and closed in stop; every request of every test goes through it.
     */
    private static ApiFixture s_server;
    /**
     * Session returned by login, passed with each request. getCertificates is sent with null
     * instead.
     */
    private static String s_admin;
    /**
     * Incremented each time the scheduler bean's trigger is called. workspacesAreInAZone compares
     * it before and after a create.
     */
    private static final AtomicInteger s_schedulerWakeups = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        // Each API name gets its own operation instance. The CreateOrModify operations appear once
        // per mode, for example CREATE for createResource and UPDATE for modifyResource. The
        // stepScheduler supplier returns a DeadlineTrigger built from incrementAndGet, so each
        // trigger call adds one to s_schedulerWakeups.
        s_server = new ApiFixture("resources")
                .operation("login", new LoginOperation())
                .operation("setProperty", new SetPropertyOperation())
                .operation("createResource", new CreateOrModifyResourceOperation(), CrudMode.CREATE)
                .operation("modifyResource", new CreateOrModifyResourceOperation(), CrudMode.UPDATE)
                .operation("deleteResource", new DeleteResourceOperation())
                .operation("getResource", new GetResourceOperation())
                .operation("getResources", new GetResourcesOperation())
                .operation("pingResource", new PingResourceOperation())
                .operation("clearAgentState", new ClearAgentStateOperation())
                .operation("createResourcePool", new CreateOrModifyResourcePoolOperation(), CrudMode.CREATE)
                .operation("deleteResourcePool", new DeleteResourcePoolOperation())
                .operation("getResourcePool", new GetResourcePoolOperation())
                .operation("getResourcePools", new GetResourcePoolsOperation())
                .operation("addResourcesToPool", new AddResourcesToPoolOperation())
                .operation("removeResourcesFromPool", new RemoveResourcesFromPoolOperation())
                .operation("getResourcesInPool", new GetResourcesInPoolOperation())
                .operation("createWorkspace", new CreateOrModifyWorkspaceOperation(), CrudMode.CREATE)
                .operation("modifyWorkspace", new CreateOrModifyWorkspaceOperation(), CrudMode.UPDATE)
                .operation("deleteWorkspace", new DeleteWorkspaceOperation())
                .operation("getWorkspace", new GetWorkspaceOperation())
                .operation("getWorkspaces", new GetWorkspacesOperation())
                .operation("createZone", new CreateOrModifyZoneOperation(), CrudMode.CREATE)
                .operation("modifyZone", new CreateOrModifyZoneOperation(), CrudMode.UPDATE)
                .operation("deleteZone", new DeleteZoneOperation())
                .operation("getZones", new GetZonesOperation())
                .operation("createGateway", new CreateOrModifyGatewayOperation(), CrudMode.CREATE)
                .operation("deleteGateway", new DeleteGatewayOperation())
                .operation("getGateways", new GetGatewaysOperation())
                .operation("resolveRoute", new ResolveRouteOperation())
                .operation("signCertificate", new SignCertificateOperation())
                .operation("getCertificates", new GetCertificatesOperation())
                .bean("stepScheduler", DeadlineTrigger.class, () -> s_schedulerWakeups::incrementAndGet)
                .start();
        // Logged in once after start, and used by all tests.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    @Test
    void resourcesAreCreatedOnlyWithALicenceAndModifiedByTheRules() throws Exception {
        // These requests carry no hostType, yet the step limit and the port (70000 is above the
        // 65535 limit) get their own codes. Those checks therefore come before the host type
        // check. Only valid host types reach the licence check.
        assertEquals("InvalidStepLimit", s_server.error(s_admin, create("r0", "<stepLimit>-1</stepLimit>")));
        assertEquals("InvalidHostType", s_server.error(s_admin, create("r0", "<hostType>other</hostType>")));
        assertEquals("InvalidPortNumber", s_server.error(s_admin, create("r0", "<port>70000</port>")));
        assertEquals("InvalidHostType", s_server.error(s_admin, create("r0", "")));
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, create("r0", "<hostType>concurrent</hostType>")));
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, create("r0", "<hostType>registered</hostType>")));

        // Made behind the licence check, so the modify, delete and get calls below have objects to
        // act on.
        resource("rules", "localhost", 7801, "default");
        resource("other", "elsewhere", 0, "default");
        // Port and step limit change without a licence error; host name and zone keep their stored
        // values.
        Element rules = s_server.ok(s_admin, modify("rules", "<port>7802</port><stepLimit>2</stepLimit>")).element("resource");
        assertEquals("localhost 7802 2 default", rules.elementText("hostName") + " " + rules.elementText("port") + " "
                + rules.elementText("stepLimit") + " " + rules.elementText("zoneName"));
        // trusted alone is refused, and it is accepted together with useSSL.
        assertEquals("InvalidOperationArguments", s_server.error(s_admin, modify("rules", "<trusted>1</trusted>")));
        assertEquals("1", s_server.ok(s_admin, modify("rules", "<trusted>1</trusted><useSSL>1</useSSL>"))
                .element("resource").elementText("trusted"));
        // Changing the host type or the host name brings the licence check back, unlike the port
        // and step limit change above.
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, modify("rules", "<hostType>concurrent</hostType>")));
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, modify("rules", "<hostName>newhost</hostName>")));
        // The rename fails because "other" exists, and a zone that does not exist is refused.
        assertEquals("DuplicateResourceName", s_server.error(s_admin, modify("rules", "<newName>other</newName>")));
        assertEquals("NoSuchZone", s_server.error(s_admin, modify("rules", "<zoneName>nowhere</zoneName>")));
        s_server.ok(s_admin, "<deleteResource><resourceName>rules</resourceName></deleteResource>");
        assertEquals("NoSuchResource", s_server.error(s_admin, get("rules")));
    }

    @Test
    void pingShowsWhetherTheAgentAnswers() throws Exception {
        // Port 0 makes the agent take a free port, which getPort then reports for the resource
        // settings.
        AgentStandIn agent = new AgentStandIn(0);
        resource("pinged", "localhost", agent.getPort(), "default");
        // Before any ping the state is "unknown". A ping records alive, 1 and the agent's version,
        // and clearAgentState brings it back to "unknown".
        assertEquals("unknown", agentState(s_server.ok(s_admin, get("pinged"))).elementText("state"));
        Element state = agentState(s_server.ok(s_admin, "<pingResource><resourceName>pinged</resourceName></pingResource>"));
        assertEquals("alive 1 " + AgentStandIn.VERSION, state.elementText("state") + " " + state.elementText("alive")
                + " " + state.elementText("version"));
        s_server.ok(s_admin, "<clearAgentState/>");
        assertEquals("unknown", agentState(s_server.ok(s_admin, get("pinged"))).elementText("state"));

        // Port 0 is the default agent port of the settings; a changed port is pinged when asked to block.
        s_server.ok(s_admin, "<setProperty><propertyName>/server/defaultAgentPort</propertyName><value>"
                + agent.getPort() + "</value></setProperty>");
        // Loaded again after the property write, so the port-0 modify that follows uses the
        // agent's port as the default.
        s_server.bean(SettingsManager.class).load();
        assertEquals("alive", agentState(s_server.ok(s_admin, modify("pinged", "<port>0</port><block>1</block>")))
                .elementText("state"));

        // With the agent stopped, the ping stores "down" with alive 0 and a connection-refused
        // code. The resource listing shows the same stored state.
        agent.stop();
        state = agentState(s_server.ok(s_admin, "<pingResource><resourceName>pinged</resourceName></pingResource>"));
        assertEquals("down 0 AGENT_IO_CONNECTION_REFUSED", state.elementText("state") + " " + state.elementText("alive")
                + " " + state.elementText("code"));
        assertEquals("down", s_server.ok(s_admin, "<getResources/>").elements("resource").stream()
                .filter(resource -> resource.elementText("resourceName").equals("pinged")).findFirst().orElseThrow()
                .element("agentState").elementText("state"));
    }

    @Test
    void poolsHoldResourcesByName() throws Exception {
        resource("p1", "h1", 0, "default");
        resource("p2", "h2", 0, "default");
        // The pool starts with p1 and autoDelete set; the response lists the names inside
        // resourceNames.
        Element pool = s_server.ok(s_admin, "<createResourcePool><resourcePoolName>pool</resourcePoolName>"
                + "<resourceName>p1</resourceName><autoDelete>1</autoDelete></createResourcePool>").element("resourcePool");
        assertEquals("[p1]", pool.element("resourceNames").elements().stream().map(Element::getText).toList().toString());
        // A pool cannot take the name of resource p1, so pools and resources share one set of
        // names.
        assertEquals("DuplicateResourceName", s_server.error(s_admin,
                "<createResourcePool><resourcePoolName>p1</resourcePoolName></createResourcePool>"));
        // Adding an unknown resource is refused.
        assertEquals("NoSuchResource", s_server.error(s_admin,
                "<addResourcesToPool><resourcePoolName>pool</resourcePoolName><resourceName>p9</resourceName></addResourcesToPool>"));
        s_server.ok(s_admin, "<addResourcesToPool><resourcePoolName>pool</resourcePoolName><resourceName>p2</resourceName>"
                + "</addResourcesToPool>");
        s_server.ok(s_admin, "<removeResourcesFromPool><resourcePoolName>pool</resourcePoolName><resourceName>p1</resourceName>"
                + "</removeResourcesFromPool>");
        // After p2 is added and p1 removed, p2 names the pool, and the pool lists p2 alone.
        assertEquals("pool", s_server.ok(s_admin, get("p2")).element("resource").elementText("pools"));
        Element inPool = s_server.ok(s_admin, "<getResourcesInPool><pool>pool</pool></getResourcesInPool>");
        assertEquals(1, inPool.elements("resource").size());
        assertEquals("p2", inPool.element("resource").elementText("resourceName"));

        // The pool goes with the last of its resources, as it is an auto-delete pool.
        s_server.ok(s_admin, "<deleteResource><resourceName>p2</resourceName></deleteResource>");
        assertEquals("NoSuchResourcePool", s_server.error(s_admin,
                "<getResourcePool><resourcePoolName>pool</resourcePoolName></getResourcePool>"));
    }

    @Test
    void workspacesAreInAZone() throws Exception {
        // The counter is read first, so the check below counts only the wakeup caused by this
        // create.
        int wakeups = s_schedulerWakeups.get();
        Element workspace = s_server.ok(s_admin, "<createWorkspace><workspaceName>ws</workspaceName>"
                + "<agentUnixPath>/tmp/ws</agentUnixPath><local>1</local></createWorkspace>").element("workspace");
        // With no zoneName given, the workspace is put in "default".
        assertEquals("default /tmp/ws 1", workspace.elementText("zoneName") + " " + workspace.elementText("agentUnixPath")
                + " " + workspace.elementText("local"));
        // Creating a workspace calls the scheduler trigger exactly once.
        assertEquals(wakeups + 1, s_schedulerWakeups.get());
        // An unknown zone is refused.
        assertEquals("NoSuchZone", s_server.error(s_admin,
                "<modifyWorkspace><workspaceName>ws</workspaceName><zoneName>nowhere</zoneName></modifyWorkspace>"));
        s_server.ok(s_admin, "<createWorkspace><workspaceName>ws2</workspaceName></createWorkspace>");
        // The rename is refused because ws2 exists.
        assertEquals("DuplicateWorkspaceName", s_server.error(s_admin,
                "<modifyWorkspace><workspaceName>ws</workspaceName><newName>ws2</newName></modifyWorkspace>"));
        s_server.ok(s_admin, "<deleteWorkspace><workspaceName>ws2</workspaceName></deleteWorkspace>");
        // After ws2 is deleted, only "ws" is left on the server.
        assertEquals(1, s_server.ok(s_admin, "<getWorkspaces/>").elements("workspace").size());
    }

    @Test
    void routesCrossZonesThroughGateways() throws Exception {
        s_server.ok(s_admin, "<createZone><zoneName>inner</zoneName></createZone>");
        s_server.ok(s_admin, "<createZone><zoneName>island</zoneName></createZone>");
        // Even admin gets AccessDenied when deleting or renaming the default zone.
        assertEquals("AccessDenied", s_server.error(s_admin, "<deleteZone><zoneName>default</zoneName></deleteZone>"));
        assertEquals("AccessDenied", s_server.error(s_admin,
                "<modifyZone><zoneName>default</zoneName><newName>other</newName></modifyZone>"));
        resource("builder", "builder", 0, "default");
        // gateOut is in the default zone and gateIn in "inner"; the gateway created below joins
        // them.
        resource("gateOut", "gate1", 7810, "default");
        resource("gateIn", "gate2", 7820, "inner");
        repository("innerRepository", "http://repo.inner/artifacts", "inner");
        repository("outerRepository", "http://repo.outer/artifacts", "default");
        repository("islandRepository", "http://repo.island/artifacts", "island");

        // Builder and repository share the default zone, so the route is just the repository URL.
        assertEquals("http://repo.outer/artifacts", route("builder", "outerRepository"));
        // Without a gateway, nothing connects default to inner.
        assertEquals("NoRoute", s_server.error(s_admin, routeRequest("builder", "innerRepository")));
        // hostName2 gives the address used for the second end in place of gateIn's own host and
        // port.
        s_server.ok(s_admin, "<createGateway><gatewayName>gateway</gatewayName><resourceName1>gateOut</resourceName1>"
                + "<resourceName2>gateIn</resourceName2><hostName2>gate2.outside:9000</hostName2></createGateway>");
        // The route lists the first end as host:port from gateOut's settings (gate1:7810), then
        // hostName2, then the repository URL.
        assertEquals("gate1:7810 gate2.outside:9000 http://repo.inner/artifacts", route("builder", "innerRepository"));
        // "island" has no gateway, so its repository stays unreachable.
        assertEquals("NoRoute", s_server.error(s_admin, routeRequest("builder", "islandRepository")));
        // The zone listing shows "inner" holding only gateIn.
        assertEquals("[gateIn]", s_server.ok(s_admin, "<getZones/>").elements("zone").stream()
                .filter(zone -> zone.elementText("zoneName").equals("inner")).findFirst().orElseThrow()
                .element("resourceNames").elements().stream().map(Element::getText).toList().toString());

        s_server.ok(s_admin, "<deleteGateway><gatewayName>gateway</gatewayName></deleteGateway>");
        // Once the gateway is deleted, none are listed and the inner repository is unreachable
        // again.
        assertEquals(0, s_server.ok(s_admin, "<getGateways/>").elements("gateway").size());
        assertEquals("NoRoute", s_server.error(s_admin, routeRequest("builder", "innerRepository")));
        s_server.ok(s_admin, "<deleteZone><zoneName>island</zoneName></deleteZone>");
        // Deleting "island" leaves the default and "inner" zones.
        assertEquals(2, s_server.ok(s_admin, "<getZones/>").elements("zone").size());
    }

    @Test
    void theAgentRunsACommandAndReportsItsExitCode(@TempDir Path directory) throws Exception {
        CompletableFuture<String> report = new CompletableFuture<>();
        // A local HttpServer on a free port receives what the agent posts to /commander. The
        // handler completes the future with the body and answers 200 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/commander", exchange -> {
            report.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AgentStandIn agent = new AgentStandIn(0);
        try {
            Resource resource = resource("runner", "localhost", agent.getPort(), "default");
            UUID stepId = UUID.randomUUID();
            CommandRequest request = new CommandRequest();
            request.setJobStepId(stepId);
            // The command writes one line to stdout and one to stderr, then exits with 3. Both the
            // exit code and the log are checked below.
            request.setCommand("echo hello; echo oops >&2; exit 3");
            // The "job" directory does not exist beforehand; the log is found there afterwards.
            request.setWorkingDirectory(directory.resolve("job").toString());
            request.setLogFileName("step.log");
            request.setSessionId("s1");
            // The agent sends its report to this URL, which is why the local server's port is
            // used.
            request.setServerUrl("http://localhost:" + server.getAddress().getPort());
            AgentManager agents = s_server.bean(AgentManager.class);
            // The context comes from a ClearAgentStateOperation with null arguments and session.
            // await waits up to 10 seconds for the command to finish.
            agents.runCommand(s_server.bean(ContextFactoryImpl.class).createContext(new ClearAgentStateOperation(), null, null),
                    agents.getAgent(resource), request).await(10, TimeUnit.SECONDS);

            // The report is a requests document with the session id and request id 1, holding a
            // finishCommand with the step id and exit code 3.
            assertEquals("<requests sessionId=\"s1\"><request requestId=\"1\"><finishCommand><jobStepId>" + stepId
                    + "</jobStepId><exitCode>3</exitCode></finishCommand></request></requests>", report.get(10, TimeUnit.SECONDS));
            // stdout and stderr both go to the log file, in the order the command wrote them.
            assertEquals("hello\noops\n", Files.readString(directory.resolve("job/step.log")));
        } finally {
            // Runs even when an assertion fails, so the agent and the HTTP server are always
            // stopped.
            agent.stop();
            server.stop(0);
        }
    }

    @Test
    void agentCertificatesAreSignedByTheServersAuthority() throws Exception {
        // Builds a 2048-bit RSA key pair and a PKCS#10 request for CN=agent1, signed with
        // SHA256withRSA and written out as PEM.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        StringWriter request = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(request)) {
            writer.writeObject(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=agent1"), pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        }
        // The PEM request goes in certificateData, and the signed certificate comes back as PEM in
        // the value element.
        String signed = s_server.ok(s_admin, "<signCertificate><certificateData>" + request
                + "</certificateData></signCertificate>").elementText("value");
        // Sent with a null session, so fetching the authority certificate and revocation list
        // needs no login.
        Element certificates = s_server.ok(null, "<getCertificates/>");
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate authority = (X509Certificate) factory.generateCertificate(
                new ByteArrayInputStream(certificates.elementText("certificates").getBytes(StandardCharsets.US_ASCII)));
        X509Certificate agent = (X509Certificate) factory.generateCertificate(
                new ByteArrayInputStream(signed.getBytes(StandardCharsets.US_ASCII)));
        // verify throws if the agent certificate was not signed by the authority's key, which
        // fails the test.
        agent.verify(authority.getPublicKey());
        // The certificate keeps the subject and the public key from the request.
        assertEquals("CN=agent1 " + pair.getPublic(), agent.getSubjectX500Principal().getName() + " " + agent.getPublicKey());
        ((X509CRL) factory.generateCRL(new ByteArrayInputStream(certificates.elementText("revocations").getBytes(StandardCharsets.US_ASCII))))
                .verify(authority.getPublicKey());
        // Data that is not a certification request is refused.
        assertEquals("InvalidParameterValue", s_server.error(s_admin,
                "<signCertificate><certificateData>not a request</certificateData></signCertificate>"));
    }

    /**
     * Every create sends hostName "newhost". The extra arguments are inserted as raw XML, not
     * escaped.
     */
    private static String create(String name, String arguments) {
        return "<createResource><resourceName>" + name + "</resourceName><hostName>newhost</hostName>" + arguments
                + "</createResource>";
    }

    private static String modify(String name, String arguments) {
        return "<modifyResource><resourceName>" + name + "</resourceName>" + arguments + "</modifyResource>";
    }

    private static String get(String name) {
        return "<getResource><resourceName>" + name + "</resourceName></getResource>";
    }

    /**
     * Throws NullPointerException if the response has no resource element, for example when the
     * request failed.
     */
    private static Element agentState(Element response) {
        return response.element("resource").element("agentState");
    }

    private static String routeRequest(String from, String to) {
        return "<resolveRoute><fromResourceName>" + from + "</fromResourceName><toRepositoryName>" + to
                + "</toRepositoryName></resolveRoute>";
    }

    /**
     * Reads resolveRoute/route from a request that must succeed; a failing route is checked with
     * routeRequest and error instead.
     */
    private static String route(String from, String to) throws Exception {
        return s_server.ok(s_admin, routeRequest(from, to)).element("resolveRoute").elementText("route");
    }

    /**
     * A resource made behind the licence check, by the factory and the agent manager.
     */
    private static Resource resource(String name, String host, int port, String zone) {
        // The resource and its agent settings are made in one transaction, so both commit
        // together. The zone is looked up by name in that same transaction.
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class)).execute(status -> {
            Resource resource = s_server.bean(ResourceFactory.class).create(name);
            AgentSettingsImpl settings = new AgentSettingsImpl();
            settings.setHostName(host);
            settings.setPort(port);
            settings.setZone(s_server.bean(ZoneFactory.class).findByName(zone));
            s_server.bean(AgentManager.class).assignAgent(resource, settings);
            return resource;
        });
    }

    /**
     * A repository of the artifacts area, in the zone.
     */
    private static void repository(String name, String url, String zone) {
        // Stored straight through the Dao, with the zone found by name, so resolveRoute has
        // repositories to reach.
        new TransactionTemplate(s_server.bean(PlatformTransactionManager.class)).executeWithoutResult(status ->
                s_server.bean(Dao.class).store(new RepositoryImpl(name, url, s_server.bean(ZoneFactory.class).findByName(zone))));
    }
}
