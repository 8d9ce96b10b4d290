/*
 * Checks property sheets on two projects made once before all tests: slash-separated nested names,
 * listings with and without recursion, $[...] references expanded on read, counters, and /server
 * properties that feed the settings. expand sends a string through expandString as "admin" and
 * returns either the expanded text or the error code, so each test compares both kinds of result
 * with one assertEquals.
 */
package com.ralvibex.commander.api;

import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;

import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PropertiesTest extends ProjectAreaSupport {
    @BeforeAll
    static void projects() throws Exception {
        ok("createProject", "projectName", "prop");
        ok("createProject", "projectName", "exp");
        ok("createProcedure", "projectName", "exp", "procedureName", "proc");
    }

    /**
     * The context pairs are copied first and "value" is appended last. For example,
     * expand("$[greeting]", "projectName", "exp") sends projectName=exp, value=$[greeting].
     */
    private static String expand(String value, Object... context) throws Exception {
        Object[] arguments = new Object[context.length + 2];
        System.arraycopy(context, 0, arguments, 0, context.length);
        arguments[context.length] = "value";
        arguments[context.length + 1] = value;
        Element response = runAs("admin", "expandString", arguments);
        return response.element("error") != null ? response.elementText("error") : response.elementText("value");
    }

    @Test
    void propertiesLiveInNestedSheetsOfTheirObject() throws Exception {
        // Creating "a/b/c" also brings sheets "a" and "b" into being, as the recursive listing
        // below shows.
        ok("createProperty", "projectName", "prop", "propertyName", "a/b/c", "value", "1");
        assertEquals("DuplicatePropertyName", error("createProperty", "projectName", "prop", "propertyName", "a/b/c"));
        assertEquals("NoSuchProperty", error("modifyProperty", "projectName", "prop", "propertyName", "a/x", "value", "2"));
        // A property of type sheet cannot take a value.
        assertEquals("ParameterMismatch", error("createProperty", "projectName", "prop", "propertyName", "a/s",
                "propertyType", "sheet", "value", "v"));
        // The rename and the new value go in one call. The following lines show "C" is still found
        // as "a/b/c" and clashes with a rename of "d" to "C", so name matching here ignores case.
        ok("modifyProperty", "projectName", "prop", "propertyName", "a/b/c", "newName", "C", "value", "2");
        ok("createProperty", "projectName", "prop", "propertyName", "a/b/d");
        assertEquals("DuplicatePropertyName", error("modifyProperty", "projectName", "prop", "propertyName", "a/b/d",
                "newName", "C"));
        assertEquals("2", text(ok("getProperty", "projectName", "prop", "propertyName", "a/b/c"), "property/value"));

        Element sheet = ok("getProperties", "projectName", "prop", "recurse", "1").element("propertySheet");
        // With recurse=1, the tree is property a, then its sheet, then property b, then its sheet,
        // which holds C and d.
        Element nested = sheet.element("property").element("propertySheet").element("property").element("propertySheet");
        assertEquals(List.of("C", "d"), texts(nested, "property", "propertyName"));
        // Without recurse, a is listed but its sheet holds no property, so only the top level is
        // rendered.
        assertNull(ok("getProperties", "projectName", "prop").element("propertySheet").element("property")
                .element("propertySheet").element("property"));
        assertEquals(List.of("b"), texts(ok("getProperties", "projectName", "prop", "propertyName", "a")
                .element("propertySheet"), "property", "propertyName"));

        // The project's own name, reached through /myProject, cannot be deleted as a property.
        assertEquals("AccessDenied", error("deleteProperty", "projectName", "prop", "propertyName", "/myProject/projectName"));
        // Deleting sheet "a/b" also removes "C" inside it.
        ok("deleteProperty", "projectName", "prop", "propertyName", "a/b");
        assertEquals("NoSuchProperty", error("getProperty", "projectName", "prop", "propertyName", "a/b/C"));
        // With suppressNoSuchPropertyException=1, the same missing property is a success with no
        // property element instead of NoSuchProperty.
        assertNull(ok("getProperty", "projectName", "prop", "propertyName", "a/b/C", "suppressNoSuchPropertyException", "1")
                .element("property"));
    }

    @Test
    void referencesExpandWhereTheyAreRead() throws Exception {
        assertNull(ok("getProperties", "projectName", "exp", "procedureName", "proc").element("propertySheet")
                .element("property"));
        ok("setProperty", "projectName", "exp", "propertyName", "greeting", "value", "hello $[/myProject/projectName]");
        ok("setProperty", "projectName", "exp", "propertyName", "key", "value", "greeting");
        // Reading expands the reference by default; expand=0 on the next call returns the stored
        // text unchanged.
        assertEquals("hello exp", text(ok("getProperty", "projectName", "exp", "propertyName", "greeting"), "property/value"));
        assertEquals("hello $[/myProject/projectName]", text(ok("getProperty", "projectName", "exp",
                "propertyName", "greeting", "expand", "0"), "property/value"));
        // The inner $[key] expands first to "greeting", so the outer reference becomes
        // /myProject/greeting, which reads "hello exp". The "!" is then appended.
        assertEquals("hello exp!", expand("$[/myProject/$[key]]!", "projectName", "exp"));
        // A relative name read in the context of procedure "proc" is found on its project, since
        // the procedure's own sheet is empty.
        assertEquals("hello exp", expand("$[greeting]", "projectName", "exp", "procedureName", "proc"));
        // Without any object in the arguments, a relative reference has nothing to resolve
        // against.
        assertEquals("InvalidPropertyContext", expand("$[greeting]"));
        assertEquals("NoSuchProperty", expand("$[missing]", "projectName", "exp"));
        assertEquals("42", expand("$[/javascript 6 * 7]"));
        assertTrue(expand("$[/timestamp yyyy]").matches("\\d{4}"));

        ok("setProperty", "projectName", "exp", "propertyName", "ping", "value", "$[pong]");
        ok("setProperty", "projectName", "exp", "propertyName", "pong", "value", "$[ping]");
        // ping refers to pong and pong refers to ping; reading either is stopped with an error
        // code instead of looping.
        assertEquals("PropertyExpansionCycle", error("getProperty", "projectName", "exp", "propertyName", "ping"));
    }

    @Test
    void countersIncrementAndServerPropertiesAreSettings() throws Exception {
        // Incrementing the missing "counter" through expansion creates it with 1. incrementBy 5
        // then gives 6.
        assertEquals("1", expand("$[/increment counter]", "projectName", "exp"));
        assertEquals("6", text(ok("incrementProperty", "projectName", "exp", "propertyName", "counter", "incrementBy", "5"),
                "property/value"));
        ok("setProperty", "projectName", "exp", "propertyName", "word", "value", "seven");
        // A value that is not a number cannot be incremented.
        assertEquals("InvalidPropertyValue", error("incrementProperty", "projectName", "exp", "propertyName", "word"));

        // With no object argument, the absolute /server path writes a server property, and the
        // Settings bean then reports it as a boolean setting.
        ok("setProperty", "propertyName", "/server/credentialPasswordRecoveryAllowed", "value", "true");
        assertTrue(bean(Settings.class).getBoolean(EcSettings.credentialPasswordRecoveryAllowed));
        ok("setProperty", "propertyName", "/server/suffix", "value", "x");
        // The procedure name is expanded when the procedure is created, so it is stored as "p-x"
        // and listed before "proc".
        ok("createProcedure", "projectName", "exp", "procedureName", "p-$[/server/suffix]");
        assertEquals(List.of("p-x", "proc"), texts(ok("getProcedures", "projectName", "exp"), "procedure", "procedureName"));
    }
}
