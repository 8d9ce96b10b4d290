/*
 * Exercises the parameter operations through the request helpers of ProjectAreaSupport, then
 * streams a small bean to JSON. A one-time setup builds project par with procedures lib and main,
 * where step call of main runs lib as its subprocedure and passes branch=main. Formal parameters
 * are declared on lib and read back through that calling step, while actual parameters are the
 * values the step itself holds. Both parameter tests work on the same project, each on its own
 * parameter names.
 */
package com.ralvibex.commander.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.infoset.JsonInfosetResult;
import com.ralvibex.infoset.MaskingJsonFactory;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParametersTest extends ProjectAreaSupport {
    /**
     * Name/value pairs that address procedure lib, and step call of procedure main; with() appends
     * further pairs to them.
     */
    private static final Object[] LIB = {"projectName", "par", "procedureName", "lib"};
    private static final Object[] STEP = {"projectName", "par", "procedureName", "main", "stepName", "call"};

    /**
     * Concatenates into a new array, so the shared LIB and STEP arrays stay untouched; with(LIB,
     * "x", "1") gives six entries ending in x and 1.
     */
    private static Object[] with(Object[] base, Object... more) {
        Object[] all = new Object[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    @BeforeAll
    static void project() throws Exception {
        ok("createProject", "projectName", "par");
        ok("createProcedure", LIB);
        ok("createProcedure", "projectName", "par", "procedureName", "main");
        // The step passes branch=main to lib; the actual-parameter test reads this value back and
        // later deletes it.
        ok("createStep", with(STEP, "subprocedure", "lib", "actualParameter",
                element("<actualParameter><actualParameterName>branch</actualParameterName><value>main</value></actualParameter>")));
    }

    @Test
    void formalParametersAreOrderedRenamedAndSeenThroughACallingStep() throws Exception {
        ok("createFormalParameter", with(LIB, "formalParameterName", "first", "defaultValue", "1", "required", "1"));
        ok("createFormalParameter", with(LIB, "formalParameterName", "second", "type", "credential"));
        // With two formal parameters, index 3 is rejected, while index 1 moves second ahead of
        // first; that is why first then reports orderIndex 2 and the list reads second, first.
        assertEquals("InvalidOrderIndex", error("modifyFormalParameter", with(LIB, "formalParameterName", "second", "orderIndex", "3")));
        ok("modifyFormalParameter", with(LIB, "formalParameterName", "second", "orderIndex", "1"));
        assertEquals("DuplicateParameterName", error("modifyFormalParameter", with(LIB, "formalParameterName", "second", "newName", "first")));
        Element formal = ok("getFormalParameter", with(LIB, "formalParameterName", "first"));
        assertEquals("2", text(formal, "formalParameter/orderIndex"));
        assertEquals("1", text(formal, "formalParameter/required"));
        // Asked through STEP, the answer lists the formal parameters of lib, the subprocedure that
        // the step calls, in their new order.
        assertEquals(List.of("second", "first"), texts(ok("getFormalParameters", STEP), "formalParameter", "formalParameterName"));

        Object[] main = {"projectName", "par", "procedureName", "main", "formalParameterName", "cred"};
        // cred is declared on main, the procedure that owns the step, and is attached to the step
        // by name.
        ok("createFormalParameter", with(main, "type", "credential"));
        ok("attachParameter", with(STEP, "formalParameterName", "cred"));
        assertEquals("cred", text(ok("getStep", STEP), "step/attachedParameters/formalParameterName"));
        ok("modifyFormalParameter", with(main, "type", "entry"));
        // Once the type of cred has become entry, detaching it is refused as
        // NoSuchFormalParameter.
        assertEquals("NoSuchFormalParameter", error("detachParameter", with(STEP, "formalParameterName", "cred")));
        ok("deleteFormalParameter", with(LIB, "formalParameterName", "first"));
        assertEquals("NoSuchFormalParameter", error("getFormalParameter", with(LIB, "formalParameterName", "first")));
    }

    @Test
    void actualParametersAreTheValuesAContainerPasses() throws Exception {
        assertEquals("main", text(ok("getActualParameter", with(STEP, "actualParameterName", "branch")), "actualParameter/value"));
        // Branch differs from the existing branch only in case and still counts as a duplicate.
        assertEquals("DuplicateActualParameter", error("createActualParameter", with(STEP, "actualParameterName", "Branch", "value", "x")));
        ok("createActualParameter", with(STEP, "actualParameterName", "mode", "value", "fast"));
        // One call both renames mode to speed and sets its value; the list keeps the order branch,
        // speed.
        ok("modifyActualParameter", with(STEP, "actualParameterName", "mode", "newName", "speed", "value", "slow"));
        assertEquals(List.of("branch", "speed"), texts(ok("getActualParameters", STEP), "actualParameter", "actualParameterName"));
        ok("deleteActualParameter", with(STEP, "actualParameterName", "branch"));
        assertEquals("NoSuchActualParameter", error("getActualParameter", with(STEP, "actualParameterName", "branch")));
        assertEquals("slow", text(ok("getActualParameter", with(STEP, "actualParameterName", "speed")), "actualParameter/value"));
    }

    /**
     * With unwrap on the type, procedureName, parameters and credential are read as top-level
     * fields of the node.
     */
    @InfosetType(unwrap = true)
    public static class ScriptInput {
        @Infoset
        public String getProcedureName() { return "a<b> & $x"; }

        @Infoset
        public Map<String, String> getParameters() { return Map.of("branch", "main"); }

        /**
         * Each list entry is named credential, so the node credential holds both values, c1 and
         * c2.
         */
        @Infoset(unwrap = true, childName = "credential")
        public List<String> getCredentials() { return List.of("c1", "c2"); }
    }

    @Test
    void scriptParametersRenderAsJsonWithMarkupCharactersMasked() throws Exception {
        MaskingJsonFactory factory = bean(MaskingJsonFactory.class);
        Object result = bean(InfosetStreamer.class).process(
                InfosetContextBuilder.create().toJsonNode(factory).build(), new ScriptInput());
        JsonNode node = ((JsonInfosetResult) result).asNode();
        assertEquals("main", node.get("parameters").get("branch").asText());
        assertEquals(2, node.get("credential").size());
        String json = factory.getCodec().writeValueAsString(node);
        assertTrue(json.contains("a\\u003Cb\\u003E \\u0026 \\u0024x"), json);
        assertEquals("a<b> & $x", factory.getCodec().readTree(json).get("procedureName").asText());
    }
}
