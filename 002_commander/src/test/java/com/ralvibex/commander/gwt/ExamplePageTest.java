package com.ralvibex.commander.gwt;

import com.ralvibex.commander.ServerHarness;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.htmlunit.BrowserVersion;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The example host page with its plugin component, as GWT compiled them, in a headless browser
 * against the server as its main starts it: the parameter panel shows the procedure's formal
 * parameters, an empty required one is refused, and a filled form sends runProcedure, whose answer
 * (the licence check's refusal, as no licence is installed) the page shows.
 */
class ExamplePageTest {
    private static ServerHarness s_server;
    /** The request batches the page posted. */
    private static final List<String> s_posted = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        s_server = new ServerHarness("examplePage");
        String admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
        s_server.ok(admin, s_server.requests().createCreateProjectRequest().setProjectName("p"));
        s_server.ok(admin, s_server.requests().createCreateProcedureRequest().setProjectName("p").setProcedureName("build"));
        s_server.ok(admin, s_server.requests().createCreateFormalParameterRequest().setProjectName("p")
                .setProcedureName("build").setFormalParameterName("branch").setRequired(true));
        s_server.ok(admin, s_server.requests().createCreateFormalParameterRequest().setProjectName("p")
                .setProcedureName("build").setFormalParameterName("tag").setDefaultValue("v1"));
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    @Test
    void panelShowsTheFormalParametersAndRunsTheProcedure() throws Exception {
        try (WebClient browser = new WebClient(BrowserVersion.CHROME)) {
            new WebConnectionWrapper(browser) {
                @Override
                public WebResponse getResponse(WebRequest request) throws IOException {
                    if (request.getHttpMethod() == HttpMethod.POST) {
                        s_posted.add(request.getRequestBody());
                    }
                    return super.getResponse(request);
                }
            };
            List<String> alerts = new ArrayList<>();
            browser.setAlertHandler((page, message) -> alerts.add(message));
            HtmlPage page = browser.getPage("http://127.0.0.1:" + s_server.getPort()
                    + "/commander/plugins/Example-1.0/example.html?projectName=p&procedureName=build");
            page.<HtmlInput>getHtmlElementById("userName").type("admin");
            page.<HtmlInput>getHtmlElementById("password").type(ServerHarness.ADMIN_PASSWORD);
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
