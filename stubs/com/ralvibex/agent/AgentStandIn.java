// Stand-in for the agent, the program on a resource's host that runs the steps of jobs: it answers
// the server's ping and runs a step's command with the shell, writes the step's log and reports
// the exit code back through the server's finishCommand request. Plain HTTP, JDK classes only.
package com.ralvibex.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An agent on a port: {@code GET /ping} answers {@code <pingResponse>} with its version;
 * {@code POST /command} takes {@code <command>} (jobStepId, command, shell, workingDirectory,
 * logFileName, sessionId, serverUrl), answers 200 and then runs it: with {@code sh -c} when no
 * shell is given, else with the shell on a file holding the command; stdout and stderr go to the
 * log file, relative to the working directory. At the end it posts the finishCommand request with
 * the exit code to {@code serverUrl/commander}, in the given session.
 */
public final class AgentStandIn {
    public static final String VERSION = "1.0-standin";

    private final HttpServer m_server;
    private final HttpClient m_client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * Starts an agent on the port (0 for any free one).
     */
    public AgentStandIn(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.setExecutor(Executors.newCachedThreadPool());
        m_server.createContext("/ping", exchange -> answer(exchange, 200,
                "<pingResponse><version>" + VERSION + "</version><protocolVersion>1</protocolVersion></pingResponse>"));
        m_server.createContext("/command", this::command);
        m_server.start();
    }

    /**
     * Runs an agent on the port of the first argument, else of the property "agent.port" (7800).
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("agent.port", "7800"));
        System.out.println("Agent stand-in listening on port " + new AgentStandIn(port).getPort());
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void command(HttpExchange exchange) throws IOException {
        Element command;
        try {
            command = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
        } catch (Exception e) {
            answer(exchange, 400, "Invalid command: " + e.getMessage());
            return;
        }
        if (text(command, "command") == null || text(command, "logFileName") == null) {
            answer(exchange, 400, "A command and a log file name are needed");
            return;
        }
        answer(exchange, 200, "");
        String directory = text(command, "workingDirectory");
        int exitCode = run(text(command, "command"), text(command, "shell"), Paths.get(directory == null ? "." : directory),
                text(command, "logFileName"));
        report(text(command, "serverUrl"), text(command, "sessionId"), text(command, "jobStepId"), exitCode);
    }

    /**
     * Runs the command; its exit code, or -1 when it could not be started (the log says why).
     */
    private static int run(String command, String shell, Path directory, String logFileName) throws IOException {
        Files.createDirectories(directory);
        Path log = directory.resolve(logFileName);
        Files.createDirectories(log.toAbsolutePath().getParent());
        List<String> argv = new ArrayList<>();
        Path script = null;
        if (shell == null || shell.isBlank()) {
            argv.addAll(List.of("sh", "-c", command));
        } else {
            script = Files.writeString(Files.createTempFile(directory, "command", ".txt"), command);
            argv.addAll(Arrays.asList(shell.trim().split("\\s+")));
            argv.add(script.toString());
        }
        try {
            Process process = new ProcessBuilder(argv).directory(directory.toFile()).redirectErrorStream(true)
                    .redirectOutput(log.toFile()).start();
            return process.waitFor();
        } catch (IOException e) {
            Files.writeString(log, "Cannot run the command: " + e.getMessage() + System.lineSeparator());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            if (script != null) {
                Files.deleteIfExists(script);
            }
        }
    }

    private void report(String serverUrl, String sessionId, String jobStepId, int exitCode) throws IOException {
        String batch = "<requests sessionId=\"" + sessionId + "\"><request requestId=\"1\"><finishCommand><jobStepId>"
                + jobStepId + "</jobStepId><exitCode>" + exitCode + "</exitCode></finishCommand></request></requests>";
        try {
            m_client.send(HttpRequest.newBuilder(URI.create(serverUrl + "/commander"))
                    .header("Content-Type", "text/xml; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(batch)).build(), HttpResponse.BodyHandlers.discarding());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String text(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name.equals(child.getNodeName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
