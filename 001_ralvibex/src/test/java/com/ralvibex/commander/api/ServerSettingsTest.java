/*
 * Sends e-mail, notifier, subscription, plugin and licence commands to one server that the harness
 * starts with its data directory set to a JUnit temporary directory. The archive helper writes
 * plugin jars into that same directory and passes their paths to installPlugin. Each test works
 * under its own names on the shared server, checks its results through typed or raw replies, and
 * expects refusals as error-code strings.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.domain.Plugin;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E-mail configurations, notifiers and event subscriptions, plugins and licences,
 * through a client of the server as its main starts it, which holds no licence.
 */
class ServerSettingsTest {
    /**
     * JUnit fills this static field before the start hook runs, so the directory exists by the
     * time it is handed to the server.
     */
    @TempDir
    static Path s_dataDir;
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // The extra setting points the server's data directory at the temporary directory.
        s_server = new ServerHarness("serverSettings", Map.of("data.dir", s_dataDir.toString()));
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    @Test
    void notifiersOfAProcedureUseAMailConfigurationAndUsersSubscribeToThem() throws Exception {
        EmailConfiguration created = s_server.ok(s_admin, s_requests.createCreateEmailConfigRequest().setConfigName("mail")
                .setMailFrom("builds@example.com").setMailHost("smtp.example.com").setMailPort(2525)
                .setMailProtocol("SMTP").setMailUser("builds").setMailUserPassword("secret"));
        assertEquals("smtp.example.com", created.getMailHost());
        s_server.ok(s_admin, s_requests.createModifyEmailConfigRequest().setConfigName("mail").setDescription("builds"));
        EmailConfiguration read = s_server.ok(s_admin, s_requests.createGetEmailConfigRequest().setConfigName("mail"));
        // The port is turned into a string so that all four values fit one List of strings; user
        // and description are both expected to be "builds".
        assertEquals(List.of("builds@example.com", "2525", "builds", "builds"), List.of(read.getMailFrom(),
                String.valueOf(read.getMailPort()), read.getMailUser(), read.getDescription()));
        assertEquals(List.of("mail"), s_server.ok(s_admin, s_requests.createGetEmailConfigsRequest()).stream()
                .map(EmailConfiguration::getName).collect(Collectors.toList()));

        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("subscriptions"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("subscriptions").setProcedureName("build"));
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("watcher").setPassword("pw"));
        // The formatting template is stored as plain text and is expected back unchanged,
        // placeholder included.
        s_server.ok(s_admin, s_requests.createCreateEmailNotifierRequest().setProjectName("subscriptions").setProcedureName("build")
                .setNotifierName("done").setConfigName("mail").setDestinations("team@example.com")
                .setFormattingTemplate("Job $[jobName] done").setEventType(EventType.onCompletion));
        EmailNotifier notifier = s_server.ok(s_admin, s_requests.createGetEmailNotifierRequest().setProjectName("subscriptions")
                .setProcedureName("build").setNotifierName("done"));
        assertEquals(List.of("team@example.com", "mail", "Job $[jobName] done"), List.of(notifier.getDestinations(),
                notifier.getConfigName(), notifier.getFormattingTemplate()));
        assertEquals(EventType.onCompletion, notifier.getEventType());
        assertEquals(List.of("done"), s_server.ok(s_admin, s_requests.createGetEmailNotifiersRequest().setProjectName("subscriptions")
                .setProcedureName("build")).stream().map(EmailNotifier::getName).collect(Collectors.toList()));

        // The subscription ties one user to the notifier of one procedure; its listing is expected
        // to return just that user.
        s_server.ok(s_admin, raw("createEventSubscription", "projectName", "subscriptions", "procedureName", "build",
                "notifierName", "done", "userName", "watcher"));
        assertEquals(List.of("watcher"), s_server.<CommanderObject>ok(s_admin, raw("getEventSubscriptions",
                "projectName", "subscriptions", "procedureName", "build", "notifierName", "done"))
                .<CommanderObject>getChildList("eventSubscription").stream().map(subscription -> subscription.get("userName"))
                .collect(Collectors.toList()));
        // Cleanup goes from subscription to notifier to configuration, and the notifier listing is
        // checked empty in between.
        s_server.ok(s_admin, raw("deleteEventSubscription", "projectName", "subscriptions", "procedureName", "build",
                "notifierName", "done", "userName", "watcher"));
        s_server.ok(s_admin, s_requests.createDeleteEmailNotifierRequest().setProjectName("subscriptions").setProcedureName("build")
                .setNotifierName("done"));
        assertTrue(s_server.ok(s_admin, s_requests.createGetEmailNotifiersRequest().setProjectName("subscriptions")
                .setProcedureName("build")).isEmpty());
        s_server.ok(s_admin, s_requests.createDeleteEmailConfigRequest().setConfigName("mail"));
    }

    @Test
    void projectsRegisteredAsPluginsAreListedAndOneVersionPromoted() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("toolsA"));
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("toolsB"));
        // Two projects are registered as versions 1.0 and 1.1 of one key, and the plugin names are
        // formed as key-version, as the lookups below show.
        s_server.ok(s_admin, raw("createPlugin", "key", "tools", "version", "1.0", "projectName", "toolsA",
                "label", "Tools"));
        s_server.ok(s_admin, raw("createPlugin", "key", "tools", "version", "1.1", "projectName", "toolsB"));
        // Promoting 1.1 should leave 1.0 unpromoted, which the read of 1.0 and the sorted listing
        // both check.
        s_server.ok(s_admin, raw("promotePlugin", "pluginName", "tools-1.1"));
        s_server.ok(s_admin, raw("modifyPlugin", "pluginName", "tools-1.0", "author", "builds"));

        Plugin plugin = s_server.ok(s_admin, s_requests.createGetPluginRequest().setPluginName("tools-1.0"));
        assertEquals(List.of("tools-1.0", "toolsA", "Tools", "builds"), List.of(plugin.getName(),
                plugin.getProjectName(), plugin.getLabel(), plugin.getAuthor()));
        assertEquals(false, plugin.isPromoted());
        List<Plugin> plugins = s_server.ok(s_admin, s_requests.createGetPluginsRequest());
        // Each plugin is rendered as its name plus its promoted flag and then sorted, so the order
        // the server lists them in does not matter.
        assertEquals(List.of("tools-1.0 false", "tools-1.1 true"), plugins.stream().map(listed -> listed.getName() + " "
                + listed.isPromoted()).sorted().collect(Collectors.toList()));

        // A plugin that depends on the key is checked against the key's promoted version.
        s_server.ok(s_admin, raw("installPlugin", "url", archive("<plugin><key>uses</key><version>1.0</version>"
                + "<depends min=\"1.0\">tools</depends></plugin>")));
        // This plugin allows at most version 1.0 of the key, but 1.1 is the promoted version, so
        // the install is refused; the previous plugin's minimum of 1.0 is met.
        assertEquals("UnsatisfiedDependency", s_server.error(s_admin, raw("installPlugin", "url", archive(
                "<plugin><key>old</key><version>1.0</version><depends max=\"1.0\">tools</depends></plugin>"))));
    }

    /**
     * Builds a jar holding one entry, META-INF/plugin.xml, encoded as UTF-8, and returns its path
     * to be used as the install URL.
     */
    private static String archive(String pluginXml) throws IOException {
        Path archive = Files.createTempFile(s_dataDir, "plugin", ".jar");
        // try-with-resources closes the zip, which writes its central directory before the server
        // reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("META-INF/plugin.xml"));
            zip.write(pluginXml.getBytes(StandardCharsets.UTF_8));
        }
        return archive.toString();
    }

    @Test
    void withoutALicenceNothingIsListedAndAnInvalidLicenceIsRefused() throws Exception {
        assertTrue(s_server.ok(s_admin, s_requests.createGetLicensesRequest()).isEmpty());
        CommanderObject usage = s_server.<CommanderObject>ok(s_admin, raw("getLicenseUsage")).getChild("licenseUsage");
        // With no licence the maximum is "0", but at least one user is in use because this class's
        // admin is logged in.
        assertEquals("0", usage.get("maxUsers"));
        assertTrue(Integer.parseInt(usage.get("inUseUsers")) >= 1);
        // The licence data carries a signature the server does not accept, so the import is
        // refused.
        assertEquals("InvalidLicenseData", s_server.error(s_admin, s_requests.createImportLicenseDataRequest()
                .setLicenseData("<license><productName>Product</productName><featureName>Server</featureName>"
                        + "<customerName>Someone</customerName><signature>AAAA</signature></license>")));
        assertEquals("NoSuchLicense", s_server.error(s_admin, s_requests.createGetLicenseRequest()
                .setProductName("Product").setFeatureName("Server")));
        // The refused import must leave nothing behind: no licence under its product and feature,
        // and an empty list.
        assertTrue(s_server.ok(s_admin, s_requests.createGetLicensesRequest()).isEmpty());
    }
}
