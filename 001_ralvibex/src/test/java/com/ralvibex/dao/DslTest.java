/*
 * Drives the evalDsl, generateDsl and evalScript operations through one ApiFixture server started
 * for the class, with an admin session. Requests are built as XML with each value in a CDATA
 * section, so scripts with quotes, braces and newlines pass unescaped. The operations a script ran
 * are read from evalDsl's debug output. The first test runs PROJECT twice: the first run expects
 * project dsl not to exist yet, and the second run expects it to exist.
 */
package com.ralvibex.dao;

import com.ralvibex.commander.api.CreateOrModifyProcedureOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.CreateOrModifyPropertyOperation;
import com.ralvibex.commander.api.CreateOrModifyStepOperation;
import com.ralvibex.commander.api.EvalDslOperation;
import com.ralvibex.commander.api.EvalScriptOperation;
import com.ralvibex.commander.api.GenerateDslOperation;
import com.ralvibex.commander.api.GetProjectOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DSL scripts run the operations their methods map to; generated DSL runs back; JavaScript runs in
 * an object.
 */
class DslTest {
    /**
     * args.description comes from the JSON parameters passed to evalDsl. The test expects the size
     * assignment to run as a property operation, which is why each run lists two property
     * operations.
     */
    private static final String PROJECT = String.join("\n",
            "project 'dsl', description: \"${args.description}\", {",
            "  procedure 'build', {",
            "    step 'compile', command: 'make'",
            "  }",
            "  property 'color', value: 'red'",
            "  size = '''10'''",
            "}");

    private static ApiFixture s_server;
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // Each create/modify pair shares one class, told apart by mode. The scripts are expected
        // to run the create or the modify name depending on whether the object exists.
        s_server = new ApiFixture("dsl")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("modifyProject", new CreateOrModifyProjectOperation(), CrudMode.UPDATE)
                .operation("getProject", new GetProjectOperation())
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("modifyProcedure", new CreateOrModifyProcedureOperation(), CrudMode.UPDATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("modifyStep", new CreateOrModifyStepOperation(), CrudMode.UPDATE)
                .operation("createProperty", new CreateOrModifyPropertyOperation(), CrudMode.CREATE)
                .operation("modifyProperty", new CreateOrModifyPropertyOperation(), CrudMode.UPDATE)
                .operation("evalDsl", new EvalDslOperation())
                .operation("generateDsl", new GenerateDslOperation())
                .operation("evalScript", new EvalScriptOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * The request with the arguments, name-value pairs.
     */
    private static String request(String name, String... arguments) {
        // Arguments alternate name and value, so an odd count throws at arguments[index + 1]. For
        // example, request("generateDsl", "path", "/p") gives
        // <generateDsl><path><![CDATA[/p]]></path></generateDsl>. Values must not contain the
        // CDATA end marker.
        StringBuilder xml = new StringBuilder("<" + name + ">");
        for (int index = 0; index < arguments.length; index += 2) {
            xml.append('<').append(arguments[index]).append("><![CDATA[").append(arguments[index + 1]).append("]]></")
                    .append(arguments[index]).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static String value(String name, String... arguments) throws Exception {
        // dom4j's elementText returns null when the reply has no value child.
        return s_server.ok(s_admin, request(name, arguments)).elementText("value");
    }

    /**
     * The operations a debugged script ran, in order.
     */
    private static List<String> operations(String dsl, String parameters) throws Exception {
        // Splits the debug text on any line break (\R), keeps lines that contain " {" and takes
        // each line's first word. For example, a line starting "createStep {" yields createStep.
        return Arrays.stream(value("evalDsl", "dsl", dsl, "parameters", parameters, "debug", "1").split("\\R"))
                .filter(line -> line.contains(" {")).map(line -> line.substring(0, line.indexOf(' ')))
                .collect(Collectors.toList());
    }

    @Test
    void scriptsCreateObjectsThenModifyThem() throws Exception {
        assertEquals(List.of("createProject", "createProcedure", "createStep", "createProperty", "createProperty"),
                operations(PROJECT, "{\"description\": \"first\"}"));
        assertEquals(List.of("modifyProject", "modifyProcedure", "modifyStep", "modifyProperty", "modifyProperty"),
                operations(PROJECT.replace("make", "make all").replace("red", "blue"), "{\"description\": \"second\"}"));

        // Evaluating only project 'dsl' returns the project infoset, which still holds the
        // description from the second run.
        assertEquals("second", s_server.ok(s_admin, request("evalDsl", "dsl", "project 'dsl'"))
                .element("project").elementText("description"));
        // Generating DSL for a property path gives one assignment line with the value in triple
        // quotes.
        assertEquals("color = '''blue'''\n", value("generateDsl", "path", "/projects/dsl/color"));
        assertEquals("size = '''10'''\n", value("generateDsl", "path", "/projects/dsl/size"));
        // The projectName argument makes the project available to the script as myProject.
        assertEquals("dsl second", value("evalScript", "projectName", "dsl",
                "value", "myProject.name + ' ' + myProject.description"));
    }

    @Test
    void generatedDslRunsBackAndDescribeExplainsMethods() throws Exception {
        s_server.ok(s_admin, request("evalDsl", "dsl",
                "project 'gen', workspaceName: 'ws', { procedure 'p', { step 's', command: 'echo' } }"));
        String procedure = value("generateDsl", "path", "/projects/gen/procedures/p");
        // Checks the start of the generated procedure text and its nested step block, and prints
        // the text when the check fails.
        assertTrue(procedure.startsWith("\nprocedure() {\n  procedureName = '''p'''\n  projectName = '''gen'''\n\n"
                + "  attachedCredentials() {\n  }\n")
                && procedure.contains("    step() {\n      stepName = '''s'''\n"), procedure);
        // Running the generated text again with the command changed performs only modify
        // operations, since both objects already exist.
        assertEquals(List.of("modifyProcedure", "modifyStep"), operations(procedure.replace("echo", "echo again"), "{}"));
        assertTrue(value("generateDsl", "path", "/projects/gen/procedures/p/procedureSteps/s").contains("echo again"));

        // With describe=1 the script is not run but described. A script that calls no DSL method
        // gets the list of method names in alphabetical order.
        assertTrue(value("evalDsl", "dsl", "step 'x'", "describe", "1")
                .matches("(?s)step <stepName> .*\n  command: The command the step runs\\.\n.*"));
        assertEquals("DSL methods: procedure, project, property, step\n", value("evalDsl", "dsl", "1 + 1", "describe", "1"));
    }

    @Test
    void resultsAreInfosetsOrJson() throws Exception {
        // A FormalParameterOptionsResult comes back as parameterOption elements. A map comes back
        // as pretty-printed JSON. evalScript returns its value as text.
        assertEquals("eu", s_server.ok(s_admin, request("evalDsl", "parameters", "{\"region\": \"eu\"}",
                "dsl", "new com.ralvibex.domain.FormalParameterOptionsResult().add(args.region, 'Europe')"))
                .element("parameterOption").elementText("value"));
        assertEquals("{\n  \"a\" : 1\n}", value("evalDsl", "dsl", "[a: 1]"));
        assertEquals("42", value("evalScript", "value", "6 * 7"));
    }

    @Test
    void failuresChangeNothing() throws Exception {
        // The project created before the failing call must not exist afterwards, so a failed
        // script leaves no changes.
        assertEquals("DslError", s_server.error(s_admin, request("evalDsl", "dsl", "project 'rolled'\nnosuch 'x'")));
        assertEquals("NoSuchProject", s_server.error(s_admin, request("getProject", "projectName", "rolled")));
        assertEquals("DslError", s_server.error(s_admin, request("evalDsl", "dsl", "project 'a', 'b'")));
        assertEquals("DslError", s_server.error(s_admin, request("evalDsl", "dsl", "project 'a', {")));
        // A procedure naming a missing project fails with NoSuchProject, and the project kept
        // created earlier in the same script is gone too.
        assertEquals("NoSuchProject", s_server.error(s_admin, request("evalDsl",
                "dsl", "project 'kept'\nprocedure 'p', projectName: 'missing'")));
        assertEquals("NoSuchProject", s_server.error(s_admin, request("getProject", "projectName", "kept")));
        assertEquals("InvalidParameter", s_server.error(s_admin, request("evalDsl", "dsl", "1", "parameters", "{")));
        assertEquals("InvalidPropertyValue", s_server.error(s_admin, request("evalScript", "value", "6 *")));
        // send returns the reply whether or not it failed. Its where element names the argument at
        // fault, here path.
        assertEquals("path", s_server.send(s_admin, request("generateDsl", "path", "/myProject")).elementText("where"));
    }
}
