/*
 * Starts the server through ServerHarness on its own in-memory database, logs in as admin and runs
 * one test from start to finish. The test sends request batches in single, serial and parallel
 * mode, then fetches plugin page files over plain HTTP, and ends with the raw shutdownServer
 * request. The order is required: the shutdown stops the server, so every request that needs it
 * comes first, and the last check expects the port to refuse connections.
 */
package com.ralvibex.commander;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.responses.CommanderError;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server as its main starts it: request batches in their modes, the files of the plugins'
 * pages, and shutdownServer, which stops it.
 */
class ServerStartTest {
    /**
     * Each call builds a new HttpClient and sends a plain GET outside the client's request
     * envelope. The body is kept as bytes so that the image's leading bytes can be compared as
     * text.
     */
    private static HttpResponse<byte[]> get(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void batchesRunInTheirModesAndThePagesFilesAreServedUntilShutdown() throws Exception {
        ServerHarness server = new ServerHarness("serverStart");
        CommanderRequestFactory requests = server.requests();
        String admin = server.login("admin", ServerHarness.ADMIN_PASSWORD);

        // single: one transaction, which the failure of any request rolls back
        List<Object> answers = server.batch(admin, BatchMode.single,
                requests.createCreateProjectRequest().setProjectName("undone"),
                requests.createCreateProcedureRequest().setProjectName("none").setProcedureName("p"));
        // Both answers carry BatchFailed, not NoSuchProject for the second request. In single mode
        // the one failure is reported for every request of the batch.
        assertEquals(List.of("BatchFailed", "BatchFailed"), answers.stream()
                .map(answer -> ((CommanderError) answer).getCode()).collect(Collectors.toList()));
        // Reading the project back is what shows the rollback: had the first create been kept,
        // this get would succeed instead of failing.
        assertEquals("NoSuchProject", server.error(admin, requests.createGetProjectRequest().setProjectName("undone")));
        answers = server.batch(admin, BatchMode.single, requests.createCreateProjectRequest().setProjectName("done"),
                requests.createGetProjectRequest().setProjectName("done"));
        // When nothing fails, the single-mode batch commits, and the get in the same batch already
        // sees the project the create made.
        assertEquals(List.of("done", "done"), answers.stream().map(answer -> ((Project) answer).getName())
                .collect(Collectors.toList()));
        // serial and parallel: each request on its own, answered in request order
        for (BatchMode mode : new BatchMode[] {BatchMode.serial, BatchMode.parallel}) {
            // The middle request asks for a missing project, so it fails between two creates that
            // should both go through.
            answers = server.batch(admin, mode, requests.createCreateProjectRequest().setProjectName("kept-" + mode),
                    requests.createGetProjectRequest().setProjectName("none"),
                    requests.createCreateProjectRequest().setProjectName("also-" + mode));
            // The neighbours of the failed request still create their projects. Each answer sits
            // at its request's index even in parallel mode, because the harness stores each answer
            // at the position its callback was bound to.
            assertEquals("kept-" + mode, ((Project) answers.get(0)).getName());
            assertEquals("NoSuchProject", ((CommanderError) answers.get(1)).getCode());
            assertEquals("also-" + mode, ((Project) answers.get(2)).getName());
        }

        int port = server.getPort();
        HttpResponse<byte[]> page = get(port, "/commander/plugins/Example-1.0/example.html");
        assertEquals(200, page.statusCode());
        assertTrue(new String(page.body()).contains("RunProcedure/RunProcedure.nocache.js"));
        // The doubled slash stays in the path, and the test expects the image to be served with
        // its image/gif type and GIF header all the same.
        HttpResponse<byte[]> image = get(port, "/commander//lib/images/icn12px_error.gif");
        assertEquals("image/gif", image.headers().firstValue("Content-Type").orElse(""));
        assertEquals("GIF89a", new String(image.body(), 0, 6));
        // Dot-dot segments aimed outside the plugins folder must give 404, and so must a bare
        // plugin folder with no file named.
        assertEquals(404, get(port, "/commander/plugins/../../com/ralvibex/domain/version.properties").statusCode());
        assertEquals(404, get(port, "/commander/plugins/Example-1.0/").statusCode());

        server.ok(admin, raw("shutdownServer"));
        // awaitStop must return false after the shutdown; per the assertion's message, true would
        // mean a restart.
        assertFalse(server.getServer().awaitStop(), "a restart");
        assertFalse(server.getServer().getContext().isActive());
        // Once the server has stopped, the port accepts no connection, so the send throws
        // ConnectException instead of returning a status.
        assertThrows(ConnectException.class, () -> get(port, "/commander/plugins/Example-1.0/example.html"));
    }
}
