package com.ralvibex.commander.agent;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.AgentEntityImpl;
import com.ralvibex.domain.AgentSettings;
import com.ralvibex.domain.AgentStatusImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceImpl;
import com.ralvibex.nio.SocketManager;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.Lazywired;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Talks to the agents over HTTP: "GET /ping" answers the agent's version, "POST /command" hands
 * it a step's command. Each agent is known by the URL it is reached at (through its proxying
 * agent when it has one), with the status the last request to it found.
 */
public class AgentManager {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private Settings m_settings;
    @Lazywired
    private SocketManager m_socketManager;

    @NotNull private final Map<String, CachedAgent> m_agents = new ConcurrentHashMap<>();
    @Nullable private volatile HttpClient m_client;

    /**
     * The resource's agent; one without a host name is never contacted.
     */
    @NotNull
    public CachedAgent getAgent(@NotNull Resource resource) {
        AgentEntity agent = resource.getAgent();
        String host = agent == null ? null
                : agent.getProxyHostName() != null ? agent.getProxyHostName() : agent.getHostName();
        if (host == null || host.isEmpty()) {
            return new CachedAgent(null);
        }
        int port = agent.getProxyHostName() != null ? agent.getProxyPort() : agent.getPort();
        String url = (agent.getSettings().getUseSSL() ? "https://" : "http://") + host + ":"
                + (port == 0 ? m_settings.getInteger(EcSettings.defaultAgentPort) : port);
        return m_agents.computeIfAbsent(url, CachedAgent::new);
    }

    /**
     * Pings the agent; the answer, or why none came, becomes its status.
     *
     * @return the request, whose answer is null when the agent could not be reached; null for an
     *         agent without a host
     */
    @Nullable
    public AgentRequest<PingResponse> ping(@NotNull Context<?> context, @NotNull CachedAgent agent) {
        if (agent.getUrl() == null) {
            return null;
        }
        return new AgentRequest<>(send(agent, HttpRequest.newBuilder(URI.create(agent.getUrl() + "/ping")).GET())
                .handle((body, failure) -> {
                    if (failure != null) {
                        return null;
                    }
                    try {
                        Element root = DocumentHelper.parseText(body).getRootElement();
                        String protocolVersion = root.elementTextTrim("protocolVersion");
                        PingResponse response = new PingResponse(root.elementTextTrim("version"),
                                protocolVersion == null ? null : Integer.valueOf(protocolVersion));
                        agent.setStatus(AgentStatusImpl.alive(response.getVersion(), response.getProtocolVersion()));
                        return response;
                    } catch (DocumentException | NumberFormatException e) {
                        agent.setStatus(AgentStatusImpl.down("BAD_AGENT_RESPONSE", "Invalid ping answer: " + e.getMessage()));
                        return null;
                    }
                }));
    }

    /**
     * Hands the command to the agent, which runs it and reports its end through finishCommand.
     *
     * @return the request, answered once the agent has accepted the command; it fails when the
     *         agent cannot be reached or refuses it
     */
    @NotNull
    public AgentRequest<Void> runCommand(@NotNull Context<?> context, @NotNull CachedAgent agent,
                                         @NotNull CommandRequest request) {
        if (agent.getUrl() == null) {
            return new AgentRequest<>(CompletableFuture.failedFuture(new IOException("The resource has no host name")));
        }
        Document document = DocumentHelper.createDocument();
        Element command = document.addElement("command");
        Object[] fields = {"jobStepId", request.getJobStepId(), "command", request.getCommand(), "shell", request.getShell(),
            "workingDirectory", request.getWorkingDirectory(), "logFileName", request.getLogFileName(),
            "sessionId", request.getSessionId(), "serverUrl", request.getServerUrl()};
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                command.addElement((String) fields[i]).setText(fields[i + 1].toString());
            }
        }
        return new AgentRequest<>(send(agent, HttpRequest.newBuilder(URI.create(agent.getUrl() + "/command"))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(document.asXML()))).thenApply(body -> (Void) null));
    }

    /**
     * Gives the resource an agent of these settings.
     */
    public void assignAgent(@NotNull Resource resource, @NotNull AgentSettings settings) {
        AgentEntityImpl agent = (AgentEntityImpl) resource.getAgent();
        if (agent == null) {
            agent = m_dao.store(new AgentEntityImpl());
            ((ResourceImpl) resource).setAgent(agent);
        }
        agent.setSettings(settings);
    }

    /**
     * Forgets every agent and its status.
     */
    public void clearState() {
        m_agents.clear();
    }

    /**
     * Sends the request; the answer is the body of a 200 response. A failure to reach the agent
     * makes it "down".
     */
    @NotNull
    private CompletableFuture<String> send(@NotNull CachedAgent agent, @NotNull HttpRequest.Builder request) {
        request.timeout(Duration.ofMillis(m_settings.getLong(EcSettings.agentSocketTimeout)));
        return client().sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).handle((response, failure) -> {
            Throwable cause = failure instanceof CompletionException ? failure.getCause() : failure;
            if (cause != null) {
                agent.setStatus(AgentStatusImpl.down(cause instanceof HttpTimeoutException ? "AGENT_TIMEOUT"
                        : cause instanceof ConnectException ? "AGENT_IO_CONNECTION_REFUSED" : "AGENT_IO_ERROR",
                        String.valueOf(cause.getMessage())));
                throw new CompletionException(cause);
            }
            if (response.statusCode() != 200) {
                agent.setStatus(AgentStatusImpl.down("BAD_AGENT_RESPONSE",
                        "The agent answered " + response.statusCode() + ": " + response.body()));
                throw new CompletionException(new IOException("The agent answered " + response.statusCode() + ": " + response.body()));
            }
            return response.body();
        });
    }

    @NotNull
    private HttpClient client() {
        Duration connectTimeout = Duration.ofMillis(m_settings.getLong(EcSettings.agentConnectionTimeout));
        HttpClient client = m_client;
        if (client == null || !client.connectTimeout().equals(Optional.of(connectTimeout))) {
            client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(connectTimeout)
                    .sslContext(m_socketManager.getSSLContext()).build();
            m_client = client;
        }
        return client;
    }
}
