/*
 * Drives the flow API end to end through an in-process server that start sets up once and stop
 * closes. The tests author states and transitions, then start runs and move them on by completing,
 * aborting and deleting them. The fixture, the admin session and project "p" are static and shared
 * by every test, so each test uses its own flow names to avoid clashes. Helpers build XML request
 * strings, send them through ok or error, and read the results from the dom4j elements that come
 * back. startFlow is bound to StartOperation, so tests can start runs without the licence that
 * runFlow needs.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Flows: their states and transitions, and their runs, started as runFlow starts them behind its
 * licence check.
 */
class FlowsTest {
    /**
     * Created once in start and used by every helper; each operation is registered under the
     * element name that its requests use.
     */
    private static ApiFixture s_server;
    /**
     * Session id returned by the admin login; ok and error send it with every request.
     */
    private static String s_admin;

    /**
     * What runFlow does behind its licence check: the flow runtime factory makes the run and starts
     * it.
     */
    static class StartOperation extends EntityCrudSupport<RunFlowArguments, FlowRuntime> {
        @Lazywired
        private FlowRuntimeFactory m_flowRuntimeFactory;

        StartOperation() {
            // The arguments are parsed into RunFlowArguments, and the entity type the operation
            // works on is a flow.
            super(RunFlowArguments.class, Type.flow);
        }

        @Override
        public void perform(@NotNull OperationContext<RunFlowArguments, FlowRuntime> context) throws InterruptedException {
            // The base processing runs first, and only then is the flow loaded from the context.
            super.perform(context);
            Flow flow = m_entityLocator.loadRequired(context, Type.flow);
            // When the request gives no startingState, the argument is null and the run begins in
            // the flow's first state, which is why the tests see "start:1:". When it names "end",
            // the run begins there. The Details view gives the response the flowRuntime element
            // with its id and states, which the tests read.
            context.setOutcome(new SuccessWithResult<>(m_flowRuntimeFactory.create(context, flow,
                    context.getArguments().getStartingState(), null), InfosetViews.Details.class));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // CREATE and UPDATE register one operation class under two names, so a create and a modify
        // go through the same code in different modes.
        s_server = new ApiFixture("flows")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("deleteProject", new DeleteProjectOperation())
                .operation("createFlow", new CreateOrModifyFlowOperation(), CrudMode.CREATE)
                .operation("modifyFlow", new CreateOrModifyFlowOperation(), CrudMode.UPDATE)
                .operation("deleteFlow", new DeleteFlowOperation())
                .operation("getFlow", new GetFlowOperation())
                .operation("getFlows", new GetFlowsOperation())
                .operation("createFlowState", new CreateOrModifyFlowStateOperation(), CrudMode.CREATE)
                .operation("modifyFlowState", new CreateOrModifyFlowStateOperation(), CrudMode.UPDATE)
                .operation("deleteFlowState", new DeleteFlowStateOperation())
                .operation("getFlowState", new GetFlowStateOperation())
                .operation("getFlowStates", new GetFlowStatesOperation())
                .operation("createFlowTransition", new CreateOrModifyFlowTransitionOperation(), CrudMode.CREATE)
                .operation("modifyFlowTransition", new CreateOrModifyFlowTransitionOperation(), CrudMode.UPDATE)
                .operation("deleteFlowTransition", new DeleteFlowTransitionOperation())
                .operation("getFlowTransition", new GetFlowTransitionOperation())
                .operation("getFlowTransitions", new GetFlowTransitionsOperation())
                .operation("runFlow", new RunFlowOperation())
                .operation("startFlow", new StartOperation())
                .operation("getFlowRuntimeDetails", new GetFlowRuntimeDetailsOperation())
                .operation("completeFlowRuntimeState", new CompleteFlowRuntimeStateOperation())
                .operation("abortFlowRuntime", new AbortFlowRuntimeOperation())
                .operation("deleteFlowRuntime", new DeleteFlowRuntimeOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // Project "p" is made before any test runs, and most of the tests' requests name it.
        s_server.ok(s_admin, "<createProject><projectName>p</projectName></createProject>");
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Returns the response element of a request that must succeed.
     */
    private static Element ok(String request) throws Exception {
        return s_server.ok(s_admin, request);
    }

    /**
     * Returns the error code of a request that must fail, compared as text such as
     * "NoSuchFlowState".
     */
    private static String error(String request) throws Exception {
        return s_server.error(s_admin, request);
    }

    /**
     * Makes the flow, then its states in the given order, which getFlowStates later lists in the
     * same order.
     */
    private static void flow(String flow, String... states) throws Exception {
        ok("<createFlow><projectName>p</projectName><flowName>" + flow + "</flowName></createFlow>");
        for (String state : states) {
            // Each spec is "name" or "name|extra XML"; with a limit of 2,
            // "a|<flowStateType>manual</flowStateType>" gives the name "a" and an element that is
            // appended after the name, and any further '|' stays in the extra part.
            String[] parts = state.split("\\|", 2);
            ok("<createFlowState><projectName>p</projectName><flowName>" + flow + "</flowName><flowStateName>" + parts[0]
                    + "</flowStateName>" + (parts.length > 1 ? parts[1] : "") + "</createFlowState>");
        }
    }

    private static void transition(String flow, String from, String name, String to, String condition) throws Exception {
        // A null condition leaves out the condition element altogether, so the transition has no
        // condition.
        ok("<createFlowTransition><projectName>p</projectName><flowName>" + flow + "</flowName><flowStateName>" + from
                + "</flowStateName><flowTransitionName>" + name + "</flowTransitionName><targetState>" + to
                + "</targetState>" + (condition == null ? "" : "<condition>" + condition + "</condition>")
                + "</createFlowTransition>");
    }

    /**
     * Looks the run up by id and returns its flowRuntime child.
     */
    private static Element details(String id) throws Exception {
        return ok("<getFlowRuntimeDetails><flowRuntimeId>" + id + "</flowRuntimeId></getFlowRuntimeDetails>")
                .element("flowRuntime");
    }

    /**
     * The names of the run's states with whether each is active and its outcome, e.g. "a:1:".
     */
    private static List<String> states(Element runtime) {
        // elementTextTrim gives null for a missing outcome, and Objects.toString turns that into
        // "", so an active state reads "start:1:" rather than "start:1:null".
        return runtime.elements("flowRuntimeState").stream().map(state -> state.elementText("flowRuntimeStateName")
                + ":" + state.elementText("active") + ":" + java.util.Objects.toString(state.elementTextTrim("outcome"), "")).collect(Collectors.toList());
    }

    private static String stateId(Element runtime, String name) {
        // If a name matches more than once, reduce keeps the last match; if none matches,
        // orElseThrow throws NoSuchElementException.
        return runtime.elements("flowRuntimeState").stream()
                .filter(state -> state.elementText("flowRuntimeStateName").equals(name)).reduce((a, b) -> b).orElseThrow()
                .elementText("flowRuntimeStateId");
    }

    @Test
    void statesAndTransitionsAreAuthoredInTheirFlow() throws Exception {
        // State a waits to be completed by hand; b and c use the default type.
        flow("authored", "a|<flowStateType>manual</flowStateType>", "b", "c");
        // A state that names a subproject on its own is refused.
        assertEquals("InvalidFlowState", error("<createFlowState><projectName>p</projectName><flowName>authored</flowName>"
                + "<flowStateName>d</flowStateName><subproject>p</subproject></createFlowState>"));
        // Renaming the new state x to "b", which already exists, is refused as InvalidName.
        assertEquals("InvalidName", error("<createFlowState><projectName>p</projectName><flowName>authored</flowName>"
                + "<flowStateName>x</flowStateName><newName>b</newName></createFlowState>"));
        // The condition is stored unevaluated, so a false one is still accepted when authored.
        transition("authored", "a", "toB", "b", "$[/javascript 1 + 1 == 3]");
        transition("authored", "a", "toC", "c", null);
        transition("authored", "b", "back", "a", null);
        // A transition whose target state does not exist in the flow is refused.
        assertEquals("NoSuchFlowState", error("<createFlowTransition><projectName>p</projectName><flowName>authored</flowName>"
                + "<flowStateName>a</flowStateName><flowTransitionName>t</flowTransitionName><targetState>none</targetState>"
                + "</createFlowTransition>"));
        ok("<modifyFlowState><projectName>p</projectName><flowName>authored</flowName><flowStateName>c</flowStateName>"
                + "<newName>end</newName><description>last</description></modifyFlowState>");
        Element states = ok("<getFlowStates><projectName>p</projectName><flowName>authored</flowName></getFlowStates>");
        assertEquals(List.of("a", "b", "end"), states.elements("flowState").stream()
                .map(state -> state.elementText("flowStateName")).collect(Collectors.toList()));
        Element transitions = ok("<getFlowTransitions><projectName>p</projectName><flowName>authored</flowName>"
                + "<flowStateName>a</flowStateName></getFlowTransitions>");
        // The transition toC now shows the target "end", so transitions follow a state when it is
        // renamed.
        assertEquals(List.of("toB>b", "toC>end"), transitions.elements("flowTransition").stream()
                .map(t -> t.elementText("flowTransitionName") + ">" + t.elementText("targetState")).collect(Collectors.toList()));
        // Deleting a state deletes the transitions that lead to it as well as its own.
        ok("<deleteFlowState><projectName>p</projectName><flowName>authored</flowName><flowStateName>b</flowStateName>"
                + "</deleteFlowState>");
        // Of a's two transitions, only toC is left once b is gone.
        assertEquals(1, ok("<getFlowTransitions><projectName>p</projectName><flowName>authored</flowName>"
                + "<flowStateName>a</flowStateName></getFlowTransitions>").elements("flowTransition").size());
        // With no licence installed, runFlow is refused.
        assertEquals("NoSuchLicense", error("<runFlow><projectName>p</projectName><flowName>authored</flowName></runFlow>"));
        ok("<deleteFlow><projectName>p</projectName><flowName>authored</flowName></deleteFlow>");
        assertEquals(0, ok("<getFlows><projectName>p</projectName></getFlows>").elements("flow").stream()
                .filter(flow -> flow.elementText("flowName").equals("authored")).count());
    }

    @Test
    void aRunEntersStatesTakesTheFirstTransitionThatHoldsAndRunsSubflows() throws Exception {
        // The inner flow's only state waits to be completed by hand, so a run of it stays open
        // until the test completes that state.
        flow("inner", "wait|<flowStateType>manual</flowStateType>");
        flow("outer", "start|<flowStateType>manual</flowStateType>", "skipped", "sub|<subflow>inner</subflow>", "end");
        // The condition "0" does not hold, so the transition "no" is passed over and the state
        // "skipped" is never entered.
        transition("outer", "start", "no", "skipped", "0");
        // The expression evaluates to the text 'true', so "yes" holds and leads into sub.
        transition("outer", "start", "yes", "sub", "$[/javascript 'tr' + 'ue']");
        transition("outer", "sub", "on", "end", null);
        // runFlow checks the starting state before its licence.
        assertEquals("NoSuchFlowState", error("<runFlow><projectName>p</projectName><flowName>outer</flowName>"
                + "<startingState>none</startingState></runFlow>"));
        String id = ok("<startFlow><projectName>p</projectName><flowName>outer</flowName></startFlow>")
                .element("flowRuntime").elementText("flowRuntimeId");
        Element runtime = details(id);
        // Only the manual start state has been entered, and it is still active with no outcome.
        assertEquals(List.of("start:1:"), states(runtime));
        ok("<completeFlowRuntimeState><flowRuntimeStateId>" + stateId(runtime, "start") + "</flowRuntimeStateId>"
                + "</completeFlowRuntimeState>");
        // A state that has already been completed is no longer active, so completing it again is
        // refused.
        assertEquals("InvalidFlowState", error("<completeFlowRuntimeState><flowRuntimeStateId>" + stateId(runtime, "start")
                + "</flowRuntimeStateId></completeFlowRuntimeState>"));
        runtime = details(id);
        assertEquals(List.of("start:0:success", "sub:1:"), states(runtime));
        // The sub-flow runs as a run of its own, which completes the state that runs it.
        Element sub = runtime.elements("flowRuntimeState").get(1);
        Element inner = details(sub.elementText("subflowRuntimeId"));
        // Completing the inner run's only state ends that run, which completes sub with success;
        // end has no type, so it completes as soon as it is entered.
        ok("<completeFlowRuntimeState><flowRuntimeStateId>" + stateId(inner, "wait") + "</flowRuntimeStateId>"
                + "</completeFlowRuntimeState>");
        runtime = details(id);
        assertEquals(List.of("start:0:success", "sub:0:success", "end:0:success"), states(runtime));
        // The run reports completed as "1" and takes its outcome from its states.
        assertEquals("1", runtime.elementText("completed"));
        assertEquals("success", runtime.elementText("outcome"));
        // A run may start in another state.
        runtime = ok("<startFlow><projectName>p</projectName><flowName>outer</flowName><startingState>end</startingState>"
                + "</startFlow>").element("flowRuntime");
        // The response to the start already shows end completed, so the run finished within the
        // startFlow request.
        assertEquals(List.of("end:0:success"), states(runtime));
    }

    @Test
    void anAbortedRunEndsInErrorAndADeletedOneIsGone() throws Exception {
        flow("held", "wait|<flowStateType>manual</flowStateType>", "after");
        transition("held", "wait", "on", "after", null);
        String id = ok("<startFlow><projectName>p</projectName><flowName>held</flowName></startFlow>")
                .element("flowRuntime").elementText("flowRuntimeId");
        // Aborting ends the active state with an error instead of taking its transition, so
        // "after" is never entered.
        ok("<abortFlowRuntime><flowRuntimeId>" + id + "</flowRuntimeId></abortFlowRuntime>");
        Element runtime = details(id);
        assertEquals(List.of("wait:0:error"), states(runtime));
        assertEquals("error", runtime.elementText("outcome"));
        // A run is also found by its name in its project.
        assertEquals(id, ok("<getFlowRuntimeDetails><projectName>p</projectName><flowRuntimeName>"
                + runtime.elementText("flowRuntimeName") + "</flowRuntimeName></getFlowRuntimeDetails>")
                .element("flowRuntime").elementText("flowRuntimeId"));
        // A state closed by the abort cannot be completed afterwards.
        assertEquals("InvalidFlowState", error("<completeFlowRuntimeState><flowRuntimeStateId>" + stateId(runtime, "wait")
                + "</flowRuntimeStateId></completeFlowRuntimeState>"));
        ok("<deleteFlowRuntime><flowRuntimeId>" + id + "</flowRuntimeId></deleteFlowRuntime>");
        assertEquals("NoSuchFlowRuntime", error("<getFlowRuntimeDetails><flowRuntimeId>" + id + "</flowRuntimeId>"
                + "</getFlowRuntimeDetails>"));
        // A project is deleted with its flows and their runs.
        ok("<createProject><projectName>gone</projectName></createProject>");
        // The project "gone" is made here so that deleting it does not touch "p", which the other
        // tests share.
        ok("<createFlow><projectName>gone</projectName><flowName>f</flowName></createFlow>");
        ok("<createFlowState><projectName>gone</projectName><flowName>f</flowName><flowStateName>wait</flowStateName>"
                + "<flowStateType>manual</flowStateType></createFlowState>");
        id = ok("<startFlow><projectName>gone</projectName><flowName>f</flowName></startFlow>").element("flowRuntime")
                .elementText("flowRuntimeId");
        ok("<deleteProject><projectName>gone</projectName></deleteProject>");
        // The run started in "gone" is deleted along with the project.
        assertEquals("NoSuchFlowRuntime", error("<getFlowRuntimeDetails><flowRuntimeId>" + id + "</flowRuntimeId>"
                + "</getFlowRuntimeDetails>"));
    }

    @Test
    void anAbortedSubflowRunEndsTheStateThatRunsItAndItsRun() throws Exception {
        flow("abortedInner", "wait|<flowStateType>manual</flowStateType>");
        flow("abortedOuter", "sub|<subflow>abortedInner</subflow>", "end");
        transition("abortedOuter", "sub", "on", "end", null);
        String id = ok("<startFlow><projectName>p</projectName><flowName>abortedOuter</flowName></startFlow>")
                .element("flowRuntime").elementText("flowRuntimeId");
        // element returns the first flowRuntimeState, which is sub; its inner run is already
        // waiting because sub is entered as soon as the outer run starts.
        String innerId = details(id).element("flowRuntimeState").elementText("subflowRuntimeId");
        ok("<abortFlowRuntime><flowRuntimeId>" + innerId + "</flowRuntimeId></abortFlowRuntime>");
        Element runtime = details(id);
        // The outer run ends with only sub, closed with an error, and never reaches end.
        assertEquals(List.of("sub:0:error"), states(runtime));
        assertEquals("1", runtime.elementText("completed"));
        assertEquals("error", runtime.elementText("outcome"));
    }
}
