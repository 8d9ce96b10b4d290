/*
 * Base class for the application-area API tests. It holds a static ApiFixture and an admin
 * session, which the subclass's @BeforeAll fills by calling start and which every helper here
 * reads. Requests are built as XML strings from name-value pairs and sent through the fixture as
 * admin: ok returns the response element and error returns the error code. start also builds a
 * demo plugin whose properties name its content-fetch procedure and its version parameter, and the
 * component tests depend on it. The statics are shared by every test of a class, so objects one
 * test makes remain for the next; stop closes the fixture after them all.
 */
package com.ralvibex.commander.api;

import com.ralvibex.dao.Dao;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server of a test class of applications, started by the class with its operations, and the
 * requests the tests send it as "admin".
 */
abstract class ApplicationAreaSupport {
    /**
     * Set only by start. Every helper dereferences it, so start must run before any of them.
     */
    static ApiFixture s_server;
    static String s_admin;

    /**
     * Starts the server with the operations of the plugin's set-up and the others given, and makes
     * a plugin, "EC-Demo", whose procedure "retrieve" fetches a component's content (its field
     * "artifactName" required), and whose field "version" holds the version.
     */
    static void start(ApiFixture server) throws Exception {
        // Operations are registered before the fixture starts. One operation class can be
        // registered under a create name and a modify name, told apart by the CrudMode passed with
        // it.
        s_server = server.operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("setProperty", new SetPropertyOperation())
                .operation("createPlugin", new CreateOrModifyPluginOperation(), CrudMode.CREATE)
                .operation("promotePlugin", new PromotePluginOperation())
                .operation("createApplication", new CreateOrModifyApplicationOperation(), CrudMode.CREATE)
                .operation("createApplicationTier", new CreateOrModifyApplicationTierOperation(), CrudMode.CREATE)
                .operation("createComponent", new CreateOrModifyComponentOperation(), CrudMode.CREATE)
                .operation("createProcess", new CreateOrModifyProcessOperation(), CrudMode.CREATE)
                .operation("createProcessStep", new CreateOrModifyProcessStepOperation(), CrudMode.CREATE)
                .operation("createProcessDependency", new CreateOrModifyProcessDependencyOperation(), CrudMode.CREATE)
                .operation("createSnapshot", new CreateOrModifySnapshotOperation(), CrudMode.CREATE)
                .operation("createEnvironment", new CreateOrModifyEnvironmentOperation(), CrudMode.CREATE)
                .operation("getDeploymentHistoryItems", new GetDeploymentHistoryItemsOperation())
                .start();
        // Every later call of ok and error sends this admin session.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // The project's name carries the version, EC-Demo-1.0, and promotePlugin later names the
        // plugin by that same string.
        ok("createProject", "projectName", "EC-Demo-1.0");
        ok("createProcedure", "projectName", "EC-Demo-1.0", "procedureName", "retrieve");
        // artifactName is made required here, so a component of this plugin that omits it is
        // refused.
        ok("createFormalParameter", "projectName", "EC-Demo-1.0", "procedureName", "retrieve",
                "formalParameterName", "artifactName", "required", "1");
        ok("createFormalParameter", "projectName", "EC-Demo-1.0", "procedureName", "retrieve", "formalParameterName", "version");
        // These ec_deploy properties point at the procedure "retrieve" and at its parameter
        // "version", which the component tests use.
        ok("setProperty", "projectName", "EC-Demo-1.0", "propertyName", "ec_deploy/fetchContentProcedure", "value", "retrieve");
        ok("setProperty", "projectName", "EC-Demo-1.0", "propertyName", "ec_deploy/versionIdentifier", "value", "version");
        ok("createPlugin", "key", "EC-Demo", "version", "1.0", "projectName", "EC-Demo-1.0");
        ok("promotePlugin", "pluginName", "EC-Demo-1.0");
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * The Dao is fetched from the fixture inside the transaction and handed to the work, whose
     * result the transaction returns.
     */
    static <T> T inTransaction(Function<Dao, T> work) {
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class))
                .execute(status -> work.apply(s_server.bean(Dao.class)));
    }

    /**
     * The request: name-value pairs, a value starting with "&lt;" being elements of its own.
     */
    static String request(String name, String... arguments) {
        // Arguments must come in pairs; an odd count fails on the missing value.
        StringBuilder request = new StringBuilder("<").append(name).append(">");
        for (int index = 0; index < arguments.length; index += 2) {
            // A value starting with "<" is appended as it is and its name is ignored. For example,
            // request("a", "p", "1", "x", "<q/>") gives <a><p>1</p><q/></a>.
            request.append(arguments[index + 1].startsWith("<") ? arguments[index + 1] : "<" + arguments[index] + ">"
                    + arguments[index + 1] + "</" + arguments[index] + ">");
        }
        return request.append("</").append(name).append(">").toString();
    }

    /**
     * The request always goes in the admin session; a test that needs another user calls the
     * fixture itself.
     */
    static Element ok(String name, String... arguments) throws Exception {
        return s_server.ok(s_admin, request(name, arguments));
    }

    static String error(String name, String... arguments) throws Exception {
        return s_server.error(s_admin, request(name, arguments));
    }

    static List<String> names(Element response, String element, String leaf) {
        // Gives the text of the leaf under each child named element, in document order; a child
        // without that leaf contributes null.
        return response.elements(element).stream().map(item -> item.elementText(leaf)).collect(Collectors.toList());
    }

    /**
     * A map argument's entry, of "name=value".
     */
    static String entry(String name, String value) {
        // The value is split on "=", and only the parts before and after the first "=" are used; a
        // value with no "=" fails. For example, entry("pluginParameter", "version=1.0") gives
        // <pluginParameter><pluginParameterName>version</pluginParameterName><value>1.0</value></pluginParameter>.
        return "<" + name + "><" + name + "Name>" + value.split("=")[0] + "</" + name + "Name><value>"
                + value.split("=")[1] + "</value></" + name + ">";
    }

    static String[] concat(String[] first, String... second) {
        // Copies the first array with room for the second, then fills the tail. Neither input
        // changes, so one base array of shared arguments can be extended by many requests.
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
