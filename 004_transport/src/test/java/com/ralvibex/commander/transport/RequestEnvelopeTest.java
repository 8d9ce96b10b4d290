/*
 * Tests the commander client transport end to end against an in-process JDK HttpServer on a free
 * loopback port. Before each test, the listener records every request to /commander as path plus
 * body. It always replies with one fixed batch: a project response for r1, an error for r2 and an
 * advisory. The first test builds a CommanderServer through the factory and sends two requests in
 * one envelope. It then checks that results, errors and advisories reach their callbacks and that
 * the XML sent has the expected shape. The second test checks how a credential parameter is
 * serialised, without any server.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.requests.GetProjectRequest;
import com.ralvibex.commander.client.requests.RunProcedureRequest;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.ProjectCallback;
import com.ralvibex.nio.ConnectionType;
import com.ralvibex.nio.NIORequestFactory;
import com.ralvibex.nio.TransportManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RequestEnvelopeTest {
    private HttpServer m_server;
    /**
     * Copy-on-write because the handler adds entries on the server's thread while the test reads
     * them on its own.
     */
    private final List<String> m_received = new CopyOnWriteArrayList<>();

    @BeforeEach
    void startListener() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/commander", exchange -> {
            m_received.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The requestId attributes must match the ids set on the requests below, or the
            // asserted callbacks would never be completed.
            byte[] body = ("<responses>"
                    + "<response requestId=\"r1\"><project><projectId>42</projectId><projectName>Demo</projectName></project></response>"
                    + "<error requestId=\"r2\"><code>NoSuchProject</code><message>Project 'Gone' does not exist</message><where>projectName</where></error>"
                    + "<advisory><message>hello</message></advisory>"
                    + "</responses>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        m_server.start();
    }

    @AfterEach
    void stopListener() {
        // A delay of 0 stops at once, so the next test starts with a fresh listener.
        m_server.stop(0);
    }

    @Test
    void batchResponsesReachTypedCallbacksAndErrorHandlers() throws Exception {
        CommanderServerFactoryImpl factory = new CommanderServerFactoryImpl();
        factory.setCommanderRequestFactory(new CommanderRequestFactoryImpl());
        factory.setNioRequestFactory(new NIORequestFactory());
        factory.setTransportManager(new TransportManager());
        factory.setXmlParser(new SAXReader());
        factory.setXmlSerializer(new XmlSerializer());
        // The port is the one the listener was given before this test.
        CommanderServer server = factory.getServer("127.0.0.1", m_server.getAddress().getPort(), ConnectionType.http, RequestFormat.xml);

        CompletableFuture<Project> project = new CompletableFuture<>();
        CompletableFuture<CommanderError> error = new CompletableFuture<>();
        CompletableFuture<Collection<String>> done = new CompletableFuture<>();
        GetProjectRequest found = server.getCommanderRequestFactory().createGetProjectRequest().setProjectName("Demo");
        found.setRequestId("r1");
        found.setCallback(new Recorder(project, error));
        GetProjectRequest missing = server.getCommanderRequestFactory().createGetProjectRequest().setProjectName("Gone");
        missing.setRequestId("r2");
        // The missing request gets a throwaway project future but shares the error future with
        // found, so whichever error arrives first completes it; the assertions then check that it
        // is the r2 error.
        missing.setCallback(new Recorder(new CompletableFuture<>(), error));

        server.createRequestEnvelope().setSessionId("abc").setTimeout(30).addRequest(found).addRequest(missing)
                .setCompletionCallback(new CompletionCallback() {
                    public void onError(Throwable t) { done.completeExceptionally(t); }
                    public void onSuccess(Collection<String> advisories) { done.complete(advisories); }
                }).send();

        // Waits up to ten seconds for the whole envelope. The get calls on project and error below
        // have no timeout, so they block if their callback never fires.
        assertEquals(List.of("hello"), List.copyOf(done.get(10, TimeUnit.SECONDS)));
        assertEquals("Demo", project.get().getName());
        assertEquals(Long.valueOf(42), project.get().getId());
        assertEquals("NoSuchProject", error.get().getCode());
        assertEquals("projectName", error.get().getWhere());
        String sent = m_received.get(0);
        // Attribute order matters to this check: version, then timeout 30, then sessionId abc,
        // directly after the path.
        assertTrue(sent.startsWith("/commander <requests version=\"2.2\" timeout=\"30\" sessionId=\"abc\">"), sent);
        assertTrue(sent.contains("<request requestId=\"r2\"><getProject><projectName>Gone</projectName></getProject></request>"), sent);
    }

    @Test
    void aCredentialParameterIsSentUnderItsOwnName() {
        RunProcedureRequest run = new CommanderRequestFactoryImpl().createRunProcedureRequest()
                .setProjectName("p").setProcedureName("deploy").addCredentialParameter("cred", "u", "pw");
        String sent = new XmlSerializer().serialize(run);
        // The value element carries the credential name cred, not the user u or the password pw.
        assertTrue(sent.contains("<actualParameter><actualParameterName>cred</actualParameterName><value>cred</value></actualParameter>"), sent);
    }

    /**
     * Passes a handled project or error into the futures it was given; a second complete on the
     * same future is ignored.
     */
    private static final class Recorder implements ProjectCallback {
        private final CompletableFuture<Project> m_project;
        private final CompletableFuture<CommanderError> m_error;

        Recorder(CompletableFuture<Project> project, CompletableFuture<CommanderError> error) {
            m_project = project;
            m_error = error;
        }

        public void handleResponse(Project response) { m_project.complete(response); }

        public void handleError(CommanderError error) { m_error.complete(error); }
    }
}
