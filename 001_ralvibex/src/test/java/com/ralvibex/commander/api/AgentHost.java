package com.ralvibex.commander.api;

import com.ralvibex.agent.AgentStandIn;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.security.ApiFixture;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The agent stand-in on a free port, and the server's request endpoint over HTTP, which the agent
 * reports its finished commands to.
 */
final class AgentHost implements AutoCloseable {
    private final AgentStandIn m_agent;
    private final HttpServer m_http;

    AgentHost(Supplier<ApiFixture> server) throws IOException {
        m_agent = new AgentStandIn(0);
        // Port 0 asks the system for a free port, and a backlog of 0 leaves the system's default.
        m_http = HttpServer.create(new InetSocketAddress(0), 0);
        m_http.createContext("/commander", exchange -> {
            try {
                // The body is decoded as UTF-8 and the answer encoded the same way, so the fixture
                // only ever sees and returns strings.
                byte[] answer = server.get().process(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // The declared length is the byte count of the encoded answer, which is why the
                // answer is encoded before the headers are sent.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                // Any failure, including one thrown by the fixture, becomes a 500 with no body
                // (length -1). The exchange is still closed after the catch.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        m_http.start();
    }

    int getAgentPort() {
        return m_agent.getPort();
    }

    /**
     * The setting "server.url" that points the agent at the endpoint.
     */
    String getServerUrl() {
        // Reads the port actually bound, since the server was created on port 0.
        return "http://localhost:" + m_http.getAddress().getPort();
    }

    /**
     * Makes, on the server, the resource "local" of this agent, whose workspace "ws" is the folder.
     */
    void addLocalResource(ApiFixture server, String workspace) {
        // The factories and the agent manager are called inside one transaction of the fixture's,
        // so the resource, its agent settings and the workspace are stored together.
        new TransactionTemplate(server.bean(PlatformTransactionManager.class)).execute(status -> {
            Resource resource = server.bean(ResourceFactory.class).create("local");
            AgentSettingsImpl settings = new AgentSettingsImpl();
            settings.setHostName("localhost");
            settings.setPort(getAgentPort());
            server.bean(AgentManager.class).assignAgent(resource, settings);
            resource.setWorkspaceName("ws");
            // The resource names workspace "ws", and the workspace made here maps "ws" to the
            // given folder through its agent Unix path.
            server.bean(WorkspaceFactoryImpl.class).create("ws").setAgentUnixPath(workspace);
            return null;
        });
    }

    @Override
    public void close() {
        m_http.stop(0);
        m_agent.stop();
    }
}
