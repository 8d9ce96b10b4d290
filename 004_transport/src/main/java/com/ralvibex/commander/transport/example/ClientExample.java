/*
 * A command-line client that logs in, then creates and reads back a project and a procedure, all
 * over HTTP through the client request API. connect wires a server object out of the request
 * factory, the transport and the XML parser and serializer. send posts a batch of requests and
 * blocks until the completion callback fires. Each request carries an Answer callback whose two
 * futures hold its typed result or its error. Printing happens after all answers are in.
 */
package com.ralvibex.commander.transport.example;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.ralvibex.commander.client.responses.BaseCallback;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.LoginResponse;
import com.ralvibex.commander.client.responses.LoginResponseCallback;
import com.ralvibex.commander.client.responses.ProcedureCallback;
import com.ralvibex.commander.client.responses.ProjectCallback;
import com.ralvibex.commander.transport.CommanderServer;
import com.ralvibex.commander.transport.CommanderServerFactoryImpl;
import com.ralvibex.commander.transport.CompletionCallback;
import com.ralvibex.commander.transport.RequestFormat;
import com.ralvibex.commander.transport.XmlSerializer;
import com.ralvibex.nio.ConnectionType;
import com.ralvibex.nio.NIORequestFactory;
import com.ralvibex.nio.TransportManager;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.dom4j.io.SAXReader;

/**
 * The client example: logs in to a running server through the client API and the transport,
 * creates a project and a procedure in it, reads them back and prints what came back. Arguments:
 * the user name, the password and, optionally, the host (localhost), the port (8000) and the
 * project's name ("Example").
 */
public final class ClientExample {
    private ClientExample() {
    }

    public static void main(String[] args) throws Exception {
        // Arguments 0 and 1 must be present; only the host, port and project name have defaults.
        String host = args.length > 2 ? args[2] : "localhost";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 8000;
        String projectName = args.length > 4 ? args[4] : "Example";
        CommanderServer server = connect(host, port);
        CommanderRequestFactory requests = server.getCommanderRequestFactory();

        LoginAnswer login = new LoginAnswer();
        // The login goes without a session; its answer supplies the session for the batch that
        // follows.
        send(server, null, requests.createLoginRequest().setUserName(args[0]).setPassword(args[1]).setCallback(login));
        // get throws with the error's code and message if the login failed, so a bad password
        // stops the program here.
        String sessionId = login.get().getSessionId();
        System.out.println("login: user " + login.get().getUser() + ", session " + sessionId);

        ProjectAnswer createdProject = new ProjectAnswer();
        ProcedureAnswer createdProcedure = new ProcedureAnswer();
        ProjectAnswer project = new ProjectAnswer();
        ProcedureAnswer procedure = new ProcedureAnswer();
        // All four requests go in one batch, in this order: the project is created before the
        // procedure in it, and both exist before the two reads.
        send(server, sessionId,
                requests.createCreateProjectRequest().setProjectName(projectName)
                        .setDescription("Made by the client example").setCallback(createdProject),
                requests.createCreateProcedureRequest().setProjectName(projectName).setProcedureName("build")
                        .setDescription("Builds it").setCallback(createdProcedure),
                requests.createGetProjectRequest().setProjectName(projectName).setCallback(project),
                requests.createGetProcedureRequest().setProjectName(projectName).setProcedureName("build")
                        .setCallback(procedure));
        print("createProject", createdProject);
        print("createProcedure", createdProcedure);
        print("getProject", project);
        print("getProcedure", procedure);
        // The program ends with status 0 even when errors were printed above.
        System.exit(0);
    }

    /**
     * The server at host:port, reached over HTTP with XML request batches.
     */
    public static CommanderServer connect(String host, int port) throws UnknownHostException {
        // Every part is set on the factory before getServer builds the server from them.
        CommanderServerFactoryImpl factory = new CommanderServerFactoryImpl();
        factory.setCommanderRequestFactory(new CommanderRequestFactoryImpl());
        factory.setNioRequestFactory(new NIORequestFactory());
        factory.setTransportManager(new TransportManager());
        factory.setXmlParser(new SAXReader());
        factory.setXmlSerializer(new XmlSerializer());
        return factory.getServer(host, port, ConnectionType.http, RequestFormat.xml);
    }

    /**
     * Sends the requests in one batch, in the session when there is one, and waits for the answers.
     */
    private static void send(CommanderServer server, String sessionId, CommanderRequest<?>... requests) throws Exception {
        // The completion callback completes this future: with the advisories on success, or
        // exceptionally on a transport error.
        CompletableFuture<Collection<String>> done = new CompletableFuture<>();
        server.createRequestEnvelope().setSessionId(sessionId).addRequests(List.of(requests))
                .setCompletionCallback(new CompletionCallback() {
                    public void onError(Throwable t) { done.completeExceptionally(t); }
                    public void onSuccess(Collection<String> advisories) { done.complete(advisories); }
                }).send();
        // The wait lasts at most 60 seconds. A timeout throws TimeoutException, and a transport
        // error comes out as an ExecutionException; the advisories are ignored.
        done.get(60, TimeUnit.SECONDS);
    }

    private static void print(String request, Answer<?> answer) {
        // getNow(null) returns null when no result arrived, and then the error branch runs.
        Object result = answer.m_result.getNow(null);
        if (result instanceof Project) {
            Project project = (Project) result;
            System.out.println(request + ": project " + project.getName() + " (" + project.getObjectId() + ", \""
                    + project.getDescription() + "\", created " + project.getCreateTime() + " by " + project.getOwner() + ")");
        } else if (result instanceof Procedure) {
            Procedure procedure = (Procedure) result;
            System.out.println(request + ": procedure " + procedure.getName() + " of project " + procedure.getProjectName()
                    + " (" + procedure.getObjectId() + ", \"" + procedure.getDescription() + "\")");
        } else {
            CommanderError error = answer.m_error.getNow(null);
            // "error none" means that neither the result nor the error arrived.
            System.out.println(request + ": error " + (error == null ? "none" : error.getCode() + ": " + error.getMessage()));
        }
    }

    /**
     * The answer to one request: its typed result or its error.
     */
    private static class Answer<R> implements BaseCallback<R> {
        /**
         * Each request completes only one of these two futures, through handleResponse or
         * handleError.
         */
        final CompletableFuture<R> m_result = new CompletableFuture<>();
        final CompletableFuture<CommanderError> m_error = new CompletableFuture<>();

        public void handleResponse(R response) { m_result.complete(response); }

        public void handleError(CommanderError error) { m_error.complete(error); }

        R get() {
            // An error wins over a result. Without an error, join blocks until a result arrives.
            if (m_error.isDone()) {
                throw new IllegalStateException(m_error.join().getCode() + ": " + m_error.join().getMessage());
            }
            return m_result.join();
        }
    }

    /**
     * These subclasses give Answer the specific callback types that the request setters take.
     */
    private static final class LoginAnswer extends Answer<LoginResponse> implements LoginResponseCallback {
    }

    private static final class ProjectAnswer extends Answer<Project> implements ProjectCallback {
    }

    private static final class ProcedureAnswer extends Answer<Procedure> implements ProcedureCallback {
    }
}
