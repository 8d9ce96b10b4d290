package com.ralvibex.commander.gwt;

import com.ralvibex.commander.api.CreateOrModifyFormalParameterOperation;
import com.ralvibex.commander.api.CreateOrModifyProcedureOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.GetFormalParametersOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.api.RunProcedureOperation;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The example host page with its plugin component, as GWT compiled them, in a headless browser
 * against a server of the operations it calls: the parameter panel shows the procedure's formal
 * parameters, an empty required one is refused, and a filled form sends runProcedure, whose answer
 * (the licence check's refusal, as no licence is installed) the page shows.
 */
class ExamplePageTest {
    private static ApiFixture s_server;
    private static HttpServer s_http;
    /** The request batches the page posted. */
    private static final List<String> s_posted = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        s_server = new ApiFixture("examplePage")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("getFormalParameters", new GetFormalParametersOperation())
                .operation("runProcedure", new RunProcedureOperation())
                .start();
        String admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        s_server.ok(admin, "<createProject><projectName>p</projectName></createProject>");
        s_server.ok(admin, "<createProcedure><projectName>p</projectName><procedureName>build</procedureName></createProcedure>");
        s_server.ok(admin, "<createFormalParameter><projectName>p</projectName><procedureName>build</procedureName>"
                + "<formalParameterName>branch</formalParameterName><required>1</required></createFormalParameter>");
        s_server.ok(admin, "<createFormalParameter><projectName>p</projectName><procedureName>build</procedureName>"
                + "<formalParameterName>tag</formalParameterName><defaultValue>v1</defaultValue></createFormalParameter>");
        s_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s_http.createContext("/commander", ExamplePageTest::serve);
        s_http.start();
    }

    /**
     * POST /commander runs the batch; GET /commander/plugins/... gives the plugin files of the build.
     */
    private static void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && "/commander".equals(path)) {
            String batch = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            s_posted.add(batch);
            try {
                answer = s_server.process(batch).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        } else {
            try (InputStream file = path.startsWith("/commander/plugins/") && !path.contains("..")
                    ? ExamplePageTest.class.getResourceAsStream(path.substring("/commander".length())) : null) {
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                answer = file.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "text/javascript");
        }
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @AfterAll
    static void stop() {
        s_http.stop(0);
        s_server.close();
    }

    @Test
    void panelShowsTheFormalParametersAndRunsTheProcedure() throws Exception {
        try (WebClient browser = new WebClient(BrowserVersion.CHROME)) {
            List<String> alerts = new ArrayList<>();
            browser.setAlertHandler((page, message) -> alerts.add(message));
            HtmlPage page = browser.getPage("http://127.0.0.1:" + s_http.getAddress().getPort()
                    + "/commander/plugins/Example-1.0/example.html?projectName=p&procedureName=build");
            page.<HtmlInput>getHtmlElementById("userName").type("admin");
            page.<HtmlInput>getHtmlElementById("password").type(ApiFixture.ADMIN_PASSWORD);
            page.getHtmlElementById("logIn").click();
            browser.waitForBackgroundJavaScript(10_000);

            // the panel: a row for each formal parameter, the required one marked, the default filled in
                        HtmlInput branch = page.getElementByName("branch");
            HtmlInput tag = page.getElementByName("tag");
            assertEquals("", branch.getValue());
            assertEquals("v1", tag.getValue());
            assertEquals("branch Required", branch.getEnclosingElement("tr").asNormalizedText().replaceAll("\\s+", " ").trim());
            assertEquals("tag v1", tag.getEnclosingElement("tr").asNormalizedText().replaceAll("\\s+", " ").trim());

            // an empty required parameter: refused in the page, nothing sent
            int posted = s_posted.size();
            HtmlElement run = page.getHtmlElementById("run");
            run.click();
            browser.waitForBackgroundJavaScript(10_000);
            assertTrue(page.getHtmlElementById("component").asNormalizedText().contains("This field is required."));
            assertEquals("Fill in the required parameters.", page.getHtmlElementById("status").asNormalizedText());
            assertEquals(posted, s_posted.size());

            // filled: runProcedure goes with the session and the values; the licence check answers
            branch.type("main");
            run.click();
            browser.waitForBackgroundJavaScript(10_000);
            String batch = s_posted.get(s_posted.size() - 1);
            assertTrue(batch.matches("<requests sessionId=\"[^\"]+\">.*<runProcedure><projectName>p</projectName>"
                    + "<procedureName>build</procedureName>.*"), batch);
            assertTrue(batch.contains("<actualParameter><actualParameterName>branch</actualParameterName><value>main</value>")
                    && batch.contains("<actualParameterName>tag</actualParameterName><value>v1</value>"), batch);
            assertTrue(page.getHtmlElementById("status").asNormalizedText().startsWith("NoSuchLicense: "),
                    page.getHtmlElementById("status").asNormalizedText());
            assertEquals(List.of(), alerts);
        }
    }
}
