package com.ralvibex.commander.api;

import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Imports of exported objects: partial imports at a path, merged with force, and their errors.
 */
class ExportImportTest {
    private static ApiFixture s_server;
    private static String s_admin;
    @TempDir
    static Path s_files;

    @BeforeAll
    static void start() throws Exception {
        s_server = new ApiFixture("exportimport")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("createActualParameter", new CreateOrModifyActualParameterOperation(), CrudMode.CREATE)
                .operation("attachParameter", new AttachParameterOperation(), CrudMode.CREATE)
                .operation("createProperty", new CreateOrModifyPropertyOperation(), CrudMode.CREATE)
                .operation("getProperty", new GetPropertyOperation())
                .operation("getProcedures", new GetProceduresOperation())
                .operation("getSteps", new GetStepsOperation())
                .operation("getFormalParameters", new GetFormalParametersOperation())
                .operation("getActualParameters", new GetActualParametersOperation())
                .operation("import", new ImportOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    private static String request(String name, String... arguments) {
        StringBuilder request = new StringBuilder("<" + name + ">");
        for (int index = 0; index < arguments.length; index += 2) {
            request.append('<').append(arguments[index]).append('>').append(arguments[index + 1])
                    .append("</").append(arguments[index]).append('>');
        }
        return request.append("</").append(name).append('>').toString();
    }

    private static Element ok(String name, String... arguments) throws Exception {
        return s_server.ok(s_admin, request(name, arguments));
    }

    private static String error(String name, String... arguments) throws Exception {
        return s_server.error(s_admin, request(name, arguments));
    }

    private static List<String> names(Element response, String leaf) {
        return response.elements().stream().map(item -> item.elementText(leaf)).collect(Collectors.toList());
    }

    private static String file(String name, String content) throws Exception {
        File file = s_files.resolve(name).toFile();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
        return file.getAbsolutePath();
    }

    /**
     * A procedure as an export of one object holds it.
     */
    private static final String PROCEDURE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<exportedData version=\"1\" buildLabel=\"x\" buildVersion=\"1\">\n"
            + "  <exportPath>/projects/src/procedures/build</exportPath>\n"
            + "  <procedure><procedureId>9c1e0c5e-0d76-4d1b-9d45-7b8f0f6f0a01</procedureId><procedureName>build</procedureName>"
            + "<description>compiles</description>"
            + "<formalParameters><formalParameter><formalParameterName>target</formalParameterName>"
            + "<defaultValue>all</defaultValue><required>1</required></formalParameter></formalParameters>"
            + "<projectName>src</projectName>"
            + "<propertySheet><property><propertyName>owner</propertyName><value>me</value><expandable>1</expandable></property>"
            + "<property><propertyName>limits</propertyName><propertySheet><property><propertyName>cpu</propertyName>"
            + "<value>2</value></property></propertySheet></property></propertySheet>"
            + "<steps><step><stepName>compile</stepName><command>make $[target]</command>"
            + "<attachedParameters><formalParameterName>target</formalParameterName></attachedParameters></step>"
            + "<step><stepName>sub</stepName><subprocedure>build</subprocedure>"
            + "<actualParameters><actualParameter><actualParameterName>target</actualParameterName><value>lib</value>"
            + "</actualParameter></actualParameters></step></steps></procedure>\n"
            + "</exportedData>\n";

    @Test
    void aPartialImportMakesTheObjectAtItsPathAndMergesIntoItWithForce() throws Exception {
        ok("createProject", "projectName", "dst");
        String file = file("procedure.xml", PROCEDURE);
        // The exported path names a project that is not here; the path argument places it.
        assertEquals("InvalidPropertyPath", error("import", "fileName", file));
        ok("import", "fileName", file, "path", "/projects/dst/procedures/copy");

        assertEquals(List.of("copy"), names(ok("getProcedures", "projectName", "dst"), "procedureName"));
        assertEquals(List.of("compile", "sub"), names(ok("getSteps", "projectName", "dst", "procedureName", "copy"), "stepName"));
        Element formal = ok("getFormalParameters", "projectName", "dst", "procedureName", "copy").element("formalParameter");
        assertEquals(List.of("target", "all", "1"), List.of(formal.elementText("formalParameterName"),
                formal.elementText("defaultValue"), formal.elementText("required")));
        assertEquals("lib", ok("getActualParameters", "projectName", "dst", "procedureName", "copy", "stepName", "sub")
                .element("actualParameter").elementText("value"));
        assertEquals("2", ok("getProperty", "propertyName", "/projects/dst/procedures/copy/limits/cpu")
                .element("property").elementText("value"));

        // Again at the same path: refused without force; with force the object there is merged
        // into, and what the export does not hold is deleted.
        ok("createStep", "projectName", "dst", "procedureName", "copy", "stepName", "extra", "command", "true");
        ok("createProperty", "projectName", "dst", "procedureName", "copy", "propertyName", "stale", "value", "1");
        assertEquals("DuplicateProcedureName", error("import", "fileName", file, "path", "/projects/dst/procedures/copy"));
        ok("import", "fileName", file, "path", "/projects/dst/procedures/copy", "force", "1");
        assertEquals(List.of("compile", "sub"), names(ok("getSteps", "projectName", "dst", "procedureName", "copy"), "stepName"));
        assertEquals("NoSuchProperty", error("getProperty", "propertyName", "/projects/dst/procedures/copy/stale"));
        assertEquals("me", ok("getProperty", "propertyName", "/projects/dst/procedures/copy/owner")
                .element("property").elementText("value"));

        assertEquals("InvalidPropertyPath", error("import", "fileName", file, "path", "/projects/dst/schedules/copy"));
        assertEquals("InvalidXml", error("import", "fileName", file("bad.xml", "<project/>")));
    }
}
