/*
 * Exercises the plugin API against one ApiFixture server shared by every test, with its data
 * directory set to a JUnit temporary folder. Setup registers the plugin, project and procedure
 * operations, logs in as admin and creates projects p1, p2 and p3; the tests then send XML
 * requests and check either the reply elements or the returned error code. The K plugins use p1
 * and p2, U uses p3, and Inst and Demo come from archives the tests build. The last test calls the
 * install helper directly instead of going through requests.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.plugin.PluginConfiguration;
import com.ralvibex.commander.plugin.PluginInstallHelper;
import com.ralvibex.commander.plugin.PluginInstallHelperImpl;
import com.ralvibex.context.Context;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.CrudMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Plugins: registering projects as plugins, promoting a version, deleting and uninstalling them, and
 * the archives plugins are installed from.
 */
class PluginsTest {
    /**
     * Static, so one folder serves every test; it becomes data.dir, which is why tests find plugin
     * folders under s_data/plugins.
     */
    @TempDir
    static Path s_data;
    private static ApiFixture s_server;
    /**
     * Value returned by the admin login, passed as the first argument of every request.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // createPlugin and modifyPlugin use the same operation class and differ only in the
        // CrudMode they are registered with.
        s_server = new ApiFixture("plugins")
                .setting("data.dir", s_data.toString())
                .operation("login", new LoginOperation())
                .operation("getProject", new GetProjectOperation())
                .internal("deleteProjectOperation", new DeleteProjectOperation(), CrudMode.DELETE)
                .operation("createPlugin", new CreateOrModifyPluginOperation(), CrudMode.CREATE)
                .operation("modifyPlugin", new CreateOrModifyPluginOperation(), CrudMode.UPDATE)
                .operation("deletePlugin", new DeletePluginOperation())
                .operation("getPlugin", new GetPluginOperation())
                .operation("getPlugins", new GetPluginsOperation())
                .operation("promotePlugin", new PromotePluginOperation())
                .operation("uninstallPlugin", new UninstallPluginOperation(), CrudMode.DELETE)
                .operation("installPlugin", new InstallPluginOperation())
                .operation("getProcedure", new GetProcedureOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // The three projects are created in one transaction run through the server's
        // PlatformTransactionManager bean, before any test runs.
        new TransactionTemplate(s_server.bean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
            for (String name : new String[] {"p1", "p2", "p3"}) {
                s_server.bean(ProjectFactory.class).create(name);
            }
        });
    }

    @AfterAll
    static void stop() {
        // Closes the shared server once, after all tests.
        s_server.close();
    }

    /**
     * Returns the plugin element of a getPlugin reply for the given plugin name.
     */
    private static Element plugin(String name) throws Exception {
        return s_server.ok(s_admin, "<getPlugin><pluginName>" + name + "</pluginName></getPlugin>").element("plugin");
    }

    /**
     * Each bad request names a different fault: without projectName the reply is MissingArgument
     * even though key and version are valid, "x1" fails the version check, and a key with a space
     * fails the key check.
     */
    @Test
    void projectsBecomePluginsOfOneKeyAndVersionAndOneVersionIsPromoted() throws Exception {
        assertEquals("MissingArgument", s_server.error(s_admin, "<createPlugin><key>K</key><version>1.0</version></createPlugin>"));
        assertEquals("InvalidPluginVersion", s_server.error(s_admin,
                "<createPlugin><key>K</key><version>x1</version><projectName>p1</projectName></createPlugin>"));
        assertEquals("InvalidPluginKey", s_server.error(s_admin,
                "<createPlugin><key>K K</key><version>1.0</version><projectName>p1</projectName></createPlugin>"));
        assertEquals("NoSuchProject", s_server.error(s_admin,
                "<createPlugin><key>K</key><version>1.0</version><projectName>none</projectName></createPlugin>"));

        // Label and author set here are checked again after a modify that leaves them out.
        Element created = s_server.ok(s_admin, "<createPlugin><key>K</key><version>1.0</version><projectName>p1</projectName>"
                + "<label>Kay</label><author>me</author></createPlugin>").element("plugin");
        // The plugin name is the key, a dash and the version.
        assertEquals("K-1.0", created.elementText("pluginName"));
        assertEquals("p1", created.elementText("projectName"));
        assertEquals("0", created.elementText("promoted"));
        // p1 already backs K-1.0, so it cannot back a second plugin under another key.
        assertEquals("ProjectAlreadyInstalled", s_server.error(s_admin,
                "<createPlugin><key>L</key><version>1.0</version><projectName>p1</projectName></createPlugin>"));
        // "01.0" is the version 1.0 in another form.
        assertEquals("DuplicatePlugin", s_server.error(s_admin,
                "<createPlugin><key>K</key><version>01.0</version><projectName>p2</projectName></createPlugin>"));
        // "2.00" is stored as "2.0", so the name is K-2.0, which the project p2 now reports.
        s_server.ok(s_admin, "<createPlugin><key>K</key><version>2.00</version><projectName>p2</projectName></createPlugin>");
        assertEquals("K-2.0", s_server.ok(s_admin, "<getProject><projectName>p2</projectName></getProject>")
                .element("project").elementText("pluginName"));

        // The modify sends only a description, yet label and author survive it.
        Element modified = s_server.ok(s_admin, "<modifyPlugin><pluginName>K-1.0</pluginName><description>d</description>"
                + "</modifyPlugin>").element("plugin");
        assertEquals("Kay", modified.elementText("label"));
        assertEquals("me", modified.elementText("author"));
        assertEquals("d", modified.elementText("description"));

        // Without a promoted element the request promotes the plugin.
        s_server.ok(s_admin, "<promotePlugin><pluginName>K-1.0</pluginName></promotePlugin>");
        assertEquals("1", plugin("K-1.0").elementText("promoted"));
        // Promoting K-2.0 demotes K-1.0, so at most one version of a key is promoted in the steps
        // shown.
        s_server.ok(s_admin, "<promotePlugin><pluginName>K-2.0</pluginName><promoted>1</promoted></promotePlugin>");
        assertEquals("0", plugin("K-1.0").elementText("promoted"));
        assertEquals("1", plugin("K-2.0").elementText("promoted"));
        // Promoted set to 0 demotes K-2.0 and does not promote K-1.0 again.
        s_server.ok(s_admin, "<promotePlugin><pluginName>K-2.0</pluginName><promoted>0</promoted></promotePlugin>");
        assertEquals("0", plugin("K-2.0").elementText("promoted"));
        assertEquals("0", plugin("K-1.0").elementText("promoted"));

        // Deleting a plugin keeps its project, which may become a plugin again.
        s_server.ok(s_admin, "<deletePlugin><pluginName>K-2.0</pluginName></deletePlugin>");
        assertEquals("NoSuchPlugin", s_server.error(s_admin, "<getPlugin><pluginName>K-2.0</pluginName></getPlugin>"));
        assertNull(s_server.ok(s_admin, "<getProject><projectName>p2</projectName></getProject>")
                .element("project").element("pluginName"));
        // Same key and version as the deleted plugin, on the same project, is accepted.
        s_server.ok(s_admin, "<createPlugin><key>K</key><version>2.0</version><projectName>p2</projectName></createPlugin>");
    }

    @Test
    void uninstallingDeletesThePluginItsProjectAndItsFolder() throws Exception {
        s_server.ok(s_admin, "<createPlugin><key>U</key><version>1.0</version><projectName>p3</projectName></createPlugin>");
        // Plugin folders are named after the plugin under data.dir/plugins; the test fills this
        // one with a file so uninstall must remove a non-empty tree.
        Path folder = s_data.resolve("plugins").resolve("U-1.0");
        Files.createDirectories(folder.resolve("htdocs"));
        Files.writeString(folder.resolve("htdocs").resolve("index.html"), "<html/>");

        s_server.ok(s_admin, "<uninstallPlugin><pluginName>U-1.0</pluginName><timeout>60</timeout></uninstallPlugin>");
        assertFalse(Files.exists(folder));
        assertEquals("NoSuchPlugin", s_server.error(s_admin, "<getPlugin><pluginName>U-1.0</pluginName></getPlugin>"));
        // Unlike deletePlugin, uninstall also deletes the backing project p3.
        assertEquals("NoSuchProject", s_server.error(s_admin, "<getProject><projectName>p3</projectName></getProject>"));
        // Uninstalling what is not there does nothing.
        s_server.ok(s_admin, "<uninstallPlugin><pluginName>U-1.0</pluginName></uninstallPlugin>");
        // No plugin of key U is left after the two uninstalls.
        assertTrue(s_server.ok(s_admin, "<getPlugins/>").elements("plugin").stream()
                .noneMatch(plugin -> plugin.elementText("pluginName").startsWith("U")));
    }

    @Test
    void installingAPluginMakesItsProjectFromTheArchiveAndKeepsItsFiles() throws Exception {
        // The archive holds plugin.xml with key and version, an exported project with one
        // procedure, and an htdocs file.
        Path archive = s_data.resolve("inst.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("META-INF/plugin.xml"));
            zip.write("<plugin><key>Inst</key><version>1.0</version><label>Installed</label></plugin>".getBytes());
            zip.putNextEntry(new ZipEntry("META-INF/project.xml"));
            zip.write(("<exportedData version=\"1\" buildLabel=\"x\" buildVersion=\"1\"><exportPath>/projects/Inst</exportPath>"
                    + "<project><projectName>Inst</projectName><procedures><procedure><procedureName>run</procedureName>"
                    + "</procedure></procedures></project></exportedData>").getBytes());
            zip.putNextEntry(new ZipEntry("htdocs/index.html"));
            zip.write("<html/>".getBytes());
        }
        // The url element is given a plain file path here.
        s_server.ok(s_admin, "<installPlugin><url>" + archive + "</url></installPlugin>");
        // The project is named after the plugin, Inst-1.0, not after the Inst in the exported
        // data.
        assertEquals("Inst-1.0", plugin("Inst-1.0").elementText("projectName"));
        // The procedure run from the archive's project exists in the new project.
        s_server.ok(s_admin, "<getProcedure><projectName>Inst-1.0</projectName><procedureName>run</procedureName></getProcedure>");
        assertEquals("<html/>", Files.readString(s_data.resolve("plugins/Inst-1.0/htdocs/index.html")));
        // Installed again, the plugin replaces the one of its key and version; a new one whose project
        // name is taken is refused without force.
        s_server.ok(s_admin, "<installPlugin><url>" + archive + "</url></installPlugin>");
        s_server.ok(s_admin, "<getProcedure><projectName>Inst-1.0</projectName><procedureName>run</procedureName></getProcedure>");
        // Deleting the plugin keeps its project Inst-1.0, so the next install finds that project
        // name taken.
        s_server.ok(s_admin, "<deletePlugin><pluginName>Inst-1.0</pluginName></deletePlugin>");
        assertEquals("DuplicateProjectName", s_server.error(s_admin, "<installPlugin><url>" + archive + "</url></installPlugin>"));
    }

    @Test
    void pluginArchivesAreReadFromAPathOrAUrlAndUnpackedInTheirFolder() throws Exception {
        // Version "01.2" is read as 1.2, giving the name Demo-1.2.
        Path archive = s_data.resolve("demo.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("META-INF/plugin.xml"));
            zip.write(("<plugin><key>Demo</key><version>01.2</version><label>Demo</label><licenseFeature>Demo</licenseFeature>"
                    + "<commanderVersion min=\"2.0\"/><depends min=\"1.0\">Other</depends></plugin>").getBytes());
            zip.putNextEntry(new ZipEntry("htdocs/index.html"));
            zip.write("<html/>".getBytes());
        }
        // A context is built from the server's ContextFactoryImpl, which the helper methods below
        // all take.
        Context<?> context = s_server.bean(ContextFactoryImpl.class).createContext(new GetPluginsOperation(), null, null);
        // Built from the server's Settings, so extraction goes under the same data.dir.
        PluginInstallHelper helper = new PluginInstallHelperImpl(s_server.bean(Settings.class));
        // First load uses a file URI; a plain path is loaded at the later loadPluginJar call.
        helper.loadPluginJar(context, archive.toUri().toString());
        PluginConfiguration config = helper.loadConfiguration(context);
        // The license feature and the minimum commander version and dependency come from
        // plugin.xml.
        assertEquals("Demo-1.2 Demo", config.getName() + " " + config.getLicenseFeature());
        assertEquals("2.0", config.getCommanderVersion().getMin().getProductVersion());
        assertEquals("Other", config.getDepends().get(0).getKey());
        // The archive has no project.xml, so there is no project reader.
        assertNull(helper.getProjectReader());
        // Extraction writes the archive's files under plugins/Demo-1.2.
        helper.extractPlugin(config);
        assertEquals("<html/>", Files.readString(s_data.resolve("plugins/Demo-1.2/htdocs/index.html")));
        // Rename and remove work on folder names under the plugins directory.
        helper.renamePluginDirectory("Demo-1.2", "Demo_copy-1.2");
        assertTrue(Files.exists(s_data.resolve("plugins/Demo_copy-1.2/htdocs/index.html")));
        helper.removePluginDirectory("Demo_copy-1.2");
        assertFalse(Files.exists(s_data.resolve("plugins/Demo_copy-1.2")));
        // Cleanup ends the first load before the helper loads again.
        helper.cleanup();

        helper.loadPluginJar(context, archive.toString());
        // The file is overwritten so the second helper loads it without error and fails only when
        // reading the configuration.
        Files.writeString(archive, "not a zip");
        PluginInstallHelper broken = new PluginInstallHelperImpl(s_server.bean(Settings.class));
        broken.loadPluginJar(context, archive.toString());
        // A file that is not a zip yields InvalidXml from loadConfiguration.
        assertEquals("InvalidXml", assertThrows(EcException.class, () -> broken.loadConfiguration(context))
                .getErrorCode().getCode());
        // A path to no file fails at load time with InvalidUrl.
        assertEquals("InvalidUrl", assertThrows(EcException.class,
                () -> broken.loadPluginJar(context, s_data.resolve("none.jar").toString())).getErrorCode().getCode());
    }
}
