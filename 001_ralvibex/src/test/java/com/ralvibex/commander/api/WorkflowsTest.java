/*
 * Tests the workflow API by sending XML requests as the admin user to one ApiFixture and checking
 * the XML responses or error codes. The fixture and project "p" are set up once and shared by
 * every test. Each test uses its own definition names, so tests that run in one project do not
 * collide. Helpers build the request bodies, and `state` and `transition` add definitions. Runs go
 * on after `runWorkflow` returns, so tests poll with `await` and read persisted jobs through
 * `inTransaction`.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Workflow definitions, their states and transitions, and runs of workflows: runWorkflow is refused
 * without a licence after its argument checks; behind the check a workflow starts in its starting
 * state, runs the states' sub-jobs through the job engine and follows transitions by trigger and
 * condition until it completes.
 */
class WorkflowsTest {
    /**
     * Created and started in `start`, closed in `stop`; every request in every test goes through
     * it.
     */
    private static ApiFixture s_server;
    /**
     * Session from the single admin login, passed with each request by `ok` and `error`.
     */
    private static String s_admin;

    /**
     * What runWorkflow does behind its licence check: its own argument checks, then its run. The
     * tests run workflows, and workflows their sub-workflows, through it; the licensed operation
     * is "licensedRunWorkflow".
     */
    static class RunBehindTheCheck extends EntityCrudSupport<RunWorkflowArguments, Workflow> {
        @Lazywired
        private RunWorkflowOperation m_licensedRunWorkflowOperation;

        RunBehindTheCheck() {
            // The argument type is handed to the base class so requests to "runWorkflow" are read
            // as RunWorkflowArguments.
            super(RunWorkflowArguments.class);
        }

        @Override
        public void validateArguments(@NotNull OperationContext<RunWorkflowArguments, Workflow> context)
                throws InterruptedException {
            // The same checks as the licensed operation, so "runWorkflow" still fails with
            // ParameterMissing or DuplicateWorkflowName before anything runs, as the run test
            // expects.
            m_licensedRunWorkflowOperation.validateArguments(context);
        }

        @Override
        public void perform(@NotNull OperationContext<RunWorkflowArguments, Workflow> context) throws InterruptedException {
            // Reached only after `validateArguments` has passed.
            m_licensedRunWorkflowOperation.perform(context);
        }
    }

    /**
     * What runProcedure does for a workflow state behind its licence checks: the state's sub-job
     * with its sub-parameters starts, and the state takes its onStart transitions.
     */
    static class SubJobBehindTheCheck extends CreateJobSupport<RunProcedureArguments, RunProcedureResult> {
        /**
         * Used after the job starts, to record the state's current action and take its onStart
         * transitions.
         */
        @Lazywired
        private WorkflowFactory m_workflowFactory;

        SubJobBehindTheCheck() {
            super(RunProcedureArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<RunProcedureArguments, RunProcedureResult> context)
                throws InterruptedException {
            RunProcedureArguments args = context.getArguments();
            // The state is located by a nested specifier, project, then workflow, then state, all
            // built from the arguments.
            State state = m_entityLocator.loadRequired(context, Type.state.specifier(Type.workflow.specifier(
                    Type.project.specifier(args.getWorkflowProjectName()), args.getWorkflowName()), args.getStateName()));
            // The sub-procedure is looked up in the state's owning project under the state's
            // subprocedure name, not in a project named by the arguments.
            Procedure procedure = m_entityLocator.loadRequired(context, Type.procedure.specifier(
                    Type.project.specifier(state.getOwningProject().getName()), state.getSubprocedure()));
            // Collects the job as `createFromProcedure` builds it; `store` persists it below.
            JobFactoryState factoryState = m_jobFactory.createFactoryState();
            try {
                // Parameters come from the state's own actual parameters, with an empty map for
                // extra ones. In the run test, the start state's "$[target]-x" reaches the job's
                // "value" property as "t-x" for target "t".
                m_jobFactory.createFromProcedure(context, factoryState, state.getOwningProject(), procedure, null, state,
                        null, RunProcedureOperation.createParameterMap(Map.of(), null, state, null), Map.of(), false);
            } catch (FormalParameterException e) {
                // A formal parameter failure is re-raised with the same error code and message, so
                // the caller gets that code as a request error.
                throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
            }
            Job job = factoryState.getJob();
            // The job is given the user's access rules, stored, given a session and only then
            // driven through its state machine; each later step works on the job built here.
            m_jobFactory.mergeUserAcl(context, job);
            m_jobFactory.store(factoryState);
            createJobSession(context, job, null);
            handleStateMachine(context, job, null, false);
            // Linking the state to its job is what `job(...)` and the "subjob" element of getState
            // read later.
            state.setJob(job);
            m_workflowFactory.updateCurrentAction(args.getCurrentAction(), state);
            // Runs only after the job is attached, so in the "early" workflow the onStart
            // transition to "after" fires while "launch" already has a sub-job.
            m_workflowFactory.evaluateOnStartTransitions(context, state);
            // The result carries the new job's id.
            context.setOutcome(new SuccessWithResult<>(new RunProcedureResult(job.getId())));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Each operation is registered under the request name the tests send. The create and
        // modify requests share an operation class and differ only by CrudMode.
        // "licensedRunWorkflow" keeps its licence check, so its argument errors and its licence
        // refusal can both be observed. "runWorkflow" and "runProcedureOperation" map to the two
        // nested classes; the latter is registered with `internal` rather than `operation`.
        s_server = new ApiFixture("workflows")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("createActualParameter", new CreateOrModifyActualParameterOperation(), CrudMode.CREATE)
                .operation("createWorkflowDefinition", new CreateOrModifyWorkflowDefinitionOperation(), CrudMode.CREATE)
                .operation("modifyWorkflowDefinition", new CreateOrModifyWorkflowDefinitionOperation(), CrudMode.UPDATE)
                .operation("deleteWorkflowDefinition", new DeleteWorkflowDefinitionOperation())
                .operation("getWorkflowDefinition", new GetWorkflowDefinitionOperation())
                .operation("getWorkflowDefinitions", new GetWorkflowDefinitionsOperation())
                .operation("createStateDefinition", new CreateOrModifyStateDefinitionOperation(), CrudMode.CREATE)
                .operation("modifyStateDefinition", new CreateOrModifyStateDefinitionOperation(), CrudMode.UPDATE)
                .operation("deleteStateDefinition", new DeleteStateDefinitionOperation())
                .operation("getStateDefinition", new GetStateDefinitionOperation())
                .operation("getStateDefinitions", new GetStateDefinitionsOperation())
                .operation("moveStateDefinition", new MoveStateDefinitionOperation())
                .operation("createTransitionDefinition", new CreateOrModifyTransitionDefinitionOperation(), CrudMode.CREATE)
                .operation("modifyTransitionDefinition", new CreateOrModifyTransitionDefinitionOperation(), CrudMode.UPDATE)
                .operation("deleteTransitionDefinition", new DeleteTransitionDefinitionOperation())
                .operation("getTransitionDefinition", new GetTransitionDefinitionOperation())
                .operation("getTransitionDefinitions", new GetTransitionDefinitionsOperation())
                .operation("moveTransitionDefinition", new MoveTransitionDefinitionOperation())
                .operation("licensedRunWorkflow", new RunWorkflowOperation())
                .operation("runWorkflow", new RunBehindTheCheck(), CrudMode.UPDATE)
                .internal("runProcedureOperation", new SubJobBehindTheCheck(), CrudMode.READ)
                .operation("transitionWorkflow", new TransitionWorkflowOperation())
                .operation("completeWorkflow", new CompleteWorkflowOperation())
                .operation("deleteWorkflow", new DeleteWorkflowOperation())
                .operation("getWorkflow", new GetWorkflowOperation())
                .operation("getWorkflows", new GetWorkflowsOperation())
                .operation("getState", new GetStateOperation())
                .operation("getStates", new GetStatesOperation())
                .operation("getTransition", new GetTransitionOperation())
                .operation("getTransitions", new GetTransitionsOperation())
                .start();
        // One login serves all tests.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        // `ok` already adds projectName "p", so empty arguments create that shared project.
        ok("createProject", "");
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    private static Element ok(String request, String arguments) throws Exception {
        // Wraps the request name around projectName "p" and the arguments. For example,
        // `ok("getWorkflow", args("workflowName", "w"))` sends
        // `<getWorkflow><projectName>p</projectName><workflowName>w</workflowName></getWorkflow>`.
        // The response element is returned for the caller to inspect.
        return s_server.ok(s_admin, "<" + request + "><projectName>p</projectName>" + arguments + "</" + request + ">");
    }

    private static String error(String request, String arguments) throws Exception {
        // Same body as `ok`, but the request is expected to fail, and its error code, such as
        // "NoSuchEntity", is returned as a string.
        return s_server.error(s_admin, "<" + request + "><projectName>p</projectName>" + arguments + "</" + request + ">");
    }

    /**
     * Name-value pairs as argument elements, e.g. "stateDefinitionName", "a".
     */
    private static String args(String... pairs) {
        StringBuilder xml = new StringBuilder();
        // Reads the pairs two at a time, so the count must be even, or `pairs[index + 1]` runs
        // past the end. For example, `args("a", "1", "b", "2")` gives `<a>1</a><b>2</b>`, and no
        // pairs give an empty string.
        for (int index = 0; index < pairs.length; index += 2) {
            xml.append('<').append(pairs[index]).append('>').append(pairs[index + 1]).append("</").append(pairs[index])
                    .append('>');
        }
        return xml.toString();
    }

    private static String parameter(String name, String value) {
        // One actual parameter element, as the run and modify requests take it.
        return "<actualParameter><actualParameterName>" + name + "</actualParameterName><value>" + value
                + "</value></actualParameter>";
    }

    private static void state(String definition, String name, String... pairs) throws Exception {
        // Creates a state definition in the named workflow definition; the extra pairs, such as
        // subprocedure or startable, follow the name.
        ok("createStateDefinition", args("workflowDefinitionName", definition, "stateDefinitionName", name) + args(pairs));
    }

    private static void transition(String definition, String from, String name, String target, String... pairs)
            throws Exception {
        // Creates a transition from state `from` to `target`; with no trigger pair the trigger is
        // onCompletion, as the definitions test reads back.
        ok("createTransitionDefinition", args("workflowDefinitionName", definition, "stateDefinitionName", from,
                "transitionDefinitionName", name, "targetState", target) + args(pairs));
    }

    private static List<String> names(Element response, String element) {
        // For each child named `element`, reads its `element + "Name"` text, keeping response
        // order. For example, each "state" child gives its "stateName".
        return response.elements(element).stream().map(item -> item.elementText(element + "Name"))
                .collect(Collectors.toList());
    }

    private static <T> T inTransaction(Function<Dao, T> work) {
        // Runs the work inside one transaction of the fixture's transaction manager and returns
        // its result, so chained entity reads such as a state's job take place within that
        // transaction.
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class))
                .execute(status -> work.apply(s_server.bean(Dao.class)));
    }

    /**
     * What the function reads of the sub-job of the workflow's state.
     */
    private static <T> T job(String workflow, String state, Function<Job, T> read) {
        // Workflow names are unique in these tests, so `uniqueResult` finds one workflow by name;
        // its named state's job is then handed to `read`.
        return inTransaction(dao -> read.apply(((Workflow) dao.criteria(WorkflowImpl.class)
                .add(Restrictions.eq("name", workflow)).uniqueResult()).getState(state).getJob()));
    }

    /**
     * The workflow once its active state is the one named, its completion as given.
     */
    private static Element await(String workflow, String activeState, boolean completed) throws Exception {
        // Polls every 100 ms for up to 30 s. `found` keeps the last response for the failure
        // message, and completion is compared as "1" or "0".
        Element found = null;
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            found = ok("getWorkflow", args("workflowName", workflow)).element("workflow");
            if (activeState.equals(found.elementText("activeState"))
                    && (completed ? "1" : "0").equals(found.elementText("completed"))) {
                return found;
            }
        }
        // `found` is set on the first pass, as the deadline lies 30 s ahead when the loop begins.
        throw new AssertionError("The workflow did not get to " + activeState + ": " + found.asXML());
    }

    @Test
    void definitionsHoldOrderedStatesAndTransitionsThatMoveRenameAndDelete() throws Exception {
        // "d" is renamed to "defs" below and keeps its description.
        ok("createWorkflowDefinition", args("workflowDefinitionName", "d", "description", "first"));
        ok("createWorkflowDefinition", args("workflowDefinitionName", "other"));
        ok("modifyWorkflowDefinition", args("workflowDefinitionName", "d", "newName", "defs", "workflowNameTemplate", "x"));
        // Renaming "other" to the taken name "defs" is refused.
        assertEquals("DuplicateWorkflowDefinitionName",
                error("modifyWorkflowDefinition", args("workflowDefinitionName", "other", "newName", "defs")));
        Element definition = ok("getWorkflowDefinition", args("workflowDefinitionName", "defs")).element("workflowDefinition");
        assertEquals("first", definition.elementText("description"));
        assertEquals("x", definition.elementText("workflowNameTemplate"));
        // Filtered to these two names because the shared project also holds other tests'
        // definitions; the list comes back with "defs" before "other".
        assertEquals(List.of("defs", "other"), names(ok("getWorkflowDefinitions", ""), "workflowDefinition").stream()
                .filter(name -> name.equals("defs") || name.equals("other")).collect(Collectors.toList()));

        state("defs", "a");
        // Only "b" is marked startable.
        state("defs", "b", "subprocedure", "build", "startable", "1");
        state("defs", "c");
        // A subproject without a subprocedure, both a subprocedure and a sub-workflow, and a
        // sub-workflow alone are each refused as InvalidStateDefinition.
        assertEquals("InvalidStateDefinition", error("createStateDefinition",
                args("workflowDefinitionName", "defs", "stateDefinitionName", "e", "subproject", "p")));
        assertEquals("InvalidStateDefinition", error("createStateDefinition", args("workflowDefinitionName", "defs",
                "stateDefinitionName", "e", "subprocedure", "x", "subworkflowDefinition", "y")));
        assertEquals("InvalidStateDefinition", error("createStateDefinition",
                args("workflowDefinitionName", "defs", "stateDefinitionName", "e", "subworkflowDefinition", "y")));
        ok("createFormalParameter", args("workflowDefinitionName", "defs", "stateDefinitionName", "b",
                "formalParameterName", "input"));
        String states = args("workflowDefinitionName", "defs");
        Element startable = ok("getStateDefinitions", states + args("startableOnly", "1", "includeFormalParameters", "1"));
        // "a" is listed though only "b" was marked, so the first state counts as startable. The
        // second entry, "b", carries its formal parameter.
        assertEquals(List.of("a", "b"), names(startable, "stateDefinition"));
        assertEquals("input", startable.elements("stateDefinition").get(1).element("formalParameters")
                .element("formalParameter").elementText("formalParameterName"));

        // With a `beforeStateDefinition` the state moves ahead of it; without one, at the next
        // request, it moves to the end.
        ok("moveStateDefinition", states + args("stateDefinitionName", "c", "beforeStateDefinition", "a"));
        assertEquals(List.of("c", "a", "b"), names(ok("getStateDefinitions", states), "stateDefinition"));
        ok("moveStateDefinition", states + args("stateDefinitionName", "c"));
        assertEquals(List.of("a", "b", "c"), names(ok("getStateDefinitions", states), "stateDefinition"));
        assertEquals("NoSuchStateDefinition",
                error("moveStateDefinition", states + args("stateDefinitionName", "c", "beforeStateDefinition", "z")));

        String from = states + args("stateDefinitionName", "a");
        // A missing targetState gives InvalidStateName, and an unknown one gives
        // InvalidStateDefinitionName.
        assertEquals("InvalidStateName", error("createTransitionDefinition", from
                + args("transitionDefinitionName", "t")));
        assertEquals("InvalidStateDefinitionName", error("createTransitionDefinition", from
                + args("transitionDefinitionName", "t", "targetState", "z")));
        transition("defs", "a", "toB", "b");
        transition("defs", "a", "toC", "c", "trigger", "manual", "condition", "$[go]");
        transition("defs", "a", "again", "b", "trigger", "onEnter");
        // Renaming "again" to the existing "toC" is refused.
        assertEquals("DuplicateTransitionDefinitionName", error("modifyTransitionDefinition",
                from + args("transitionDefinitionName", "again", "newName", "toC")));
        Element toB = ok("getTransitionDefinition", from + args("transitionDefinitionName", "toB"))
                .element("transitionDefinition");
        assertEquals("onCompletion", toB.elementText("trigger"));
        assertEquals("b", toB.elementText("targetState"));
        // Filtering by target "b" keeps the transitions' order, "toB" before "again".
        assertEquals(List.of("toB", "again"),
                names(ok("getTransitionDefinitions", from + args("targetState", "b")), "transitionDefinition"));
        ok("moveTransitionDefinition", from + args("transitionDefinitionName", "again", "beforeTransitionDefinition", "toB"));
        Element moved = ok("getTransitionDefinitions", from);
        assertEquals(List.of("again", "toB", "toC"), names(moved, "transitionDefinition"));
        // Indexes count from 1, so the third transition after the move has index "3".
        assertEquals("3", moved.elements("transitionDefinition").get(2).elementText("index"));
        assertEquals("NoSuchTransitionDefinition", error("moveTransitionDefinition",
                from + args("transitionDefinitionName", "toB", "beforeTransitionDefinition", "z")));

        ok("deleteStateDefinition", states + args("stateDefinitionName", "b"));
        // Deleting "b" also removed "toB" and "again", which targeted it, leaving only "toC".
        assertEquals(List.of("toC"), names(ok("getTransitionDefinitions", from), "transitionDefinition"));
        ok("deleteTransitionDefinition", from + args("transitionDefinitionName", "toC"));
        assertEquals(List.of(), names(ok("getTransitionDefinitions", from), "transitionDefinition"));
        ok("deleteWorkflowDefinition", states);
        // Once its definition is deleted, the definition can no longer be read.
        assertEquals("NoSuchWorkflowDefinition", error("getWorkflowDefinition", states));
    }

    @Test
    void runWorkflowChecksItsStartingStateAndIsRefusedWithoutALicence() throws Exception {
        ok("createWorkflowDefinition", args("workflowDefinitionName", "idle"));
        String run = args("workflowDefinitionName", "idle");
        // The licensed operation checks, in this order, for states, an existing starting state and
        // a startable one; only with all three satisfied does it reach the licence.
        assertEquals("NoStateDefinitions", error("licensedRunWorkflow", run));
        state("idle", "first");
        state("idle", "second");
        assertEquals("NoSuchStateDefinition", error("licensedRunWorkflow", run + args("startingState", "none")));
        assertEquals("NonStartableState", error("licensedRunWorkflow", run + args("startingState", "second")));
        // With the default starting state, the first one, the arguments pass and the licence
        // refusal follows.
        assertEquals("NoSuchLicense", error("licensedRunWorkflow", run));
    }

    @Test
    void aWorkflowRunsItsStatesJobsAndTakesTransitionsByTriggerAndCondition() throws Exception {
        ok("createProcedure", args("procedureName", "ok"));
        ok("createStep", args("procedureName", "ok", "stepName", "nothing"));
        ok("createFormalParameter", args("procedureName", "ok", "formalParameterName", "value"));
        ok("createProcedure", args("procedureName", "fails"));
        // This procedure's job ends with outcome "error", as read after the deploy state runs.
        ok("createStep", args("procedureName", "fails", "stepName", "broken", "condition", "$[/missing]"));
        // The name "flow-t" comes from the definition name and the "target" parameter "t".
        ok("createWorkflowDefinition", args("workflowDefinitionName", "flow",
                "workflowNameTemplate", "$[/myWorkflow/workflowDefinitionName]-$[target]"));
        state("flow", "start", "subprocedure", "ok");
        ok("modifyStateDefinition", args("workflowDefinitionName", "flow", "stateDefinitionName", "start")
                + parameter("value", "$[target]-x"));
        // "target" is required with no default, and "skip" is optional with default "0".
        for (String[] formal : new String[][] {{"target", "1", ""}, {"skip", "0", "0"}}) {
            ok("createFormalParameter", args("workflowDefinitionName", "flow", "stateDefinitionName", "start",
                    "formalParameterName", formal[0], "required", formal[1], "defaultValue", formal[2]));
        }
        state("flow", "review");
        state("flow", "deploy", "subprocedure", "fails");
        ok("createFormalParameter", args("workflowDefinitionName", "flow", "stateDefinitionName", "deploy",
                "formalParameterName", "note"));
        state("flow", "done");
        // "shortcut" fires on entering "start" only when "skip" is set; otherwise "built", with
        // the default onCompletion trigger, moves on to "review" once the start job completes.
        transition("flow", "start", "shortcut", "done", "trigger", "onEnter", "condition", "$[skip]");
        transition("flow", "start", "built", "review");
        transition("flow", "review", "approve", "deploy", "trigger", "manual");
        // Fixes "approve"'s "note" to "ok".
        ok("createActualParameter", args("workflowDefinitionName", "flow", "stateDefinitionName", "review",
                "transitionDefinitionName", "approve", "actualParameterName", "note", "value", "ok"));
        transition("flow", "review", "reject", "done", "trigger", "manual");
        // The retry condition is true when the deploy job's outcome is "error", which sends the
        // workflow back to "review".
        transition("flow", "deploy", "retry", "review", "condition",
                "$[/javascript '$[/myState/job/outcome]' == 'error']");

        String flow = args("workflowDefinitionName", "flow");
        // The required "target" is missing.
        assertEquals("ParameterMissing", error("runWorkflow", flow));
        ok("runWorkflow", flow + parameter("target", "t"));
        // A second run with "t" would again be named "flow-t".
        assertEquals("DuplicateWorkflowName", error("runWorkflow", flow + parameter("target", "t")));
        Element workflow = await("flow-t", "review", false);
        assertEquals("start", workflow.elementText("startingState"));
        assertEquals("flow", workflow.elementText("liveWorkflowDefinition"));
        assertEquals("t-x", job("flow-t", "start", job -> ((StringProperty) job.getProperty("value")).getValue()));
        Element start = ok("getState", args("workflowName", "flow-t", "stateName", "start")).element("state");
        // The workflow has moved on, so "start" is no longer the active state.
        assertEquals("0", start.elementText("active"));

        String review = args("workflowName", "flow-t", "stateName", "review");
        // "start" is not the active state, so its transition is refused.
        assertEquals("InvalidTransition", error("transitionWorkflow",
                args("workflowName", "flow-t", "stateName", "start", "transitionName", "built")));
        // "note" is already set to "ok" on the transition, so supplying "mine" is refused.
        assertEquals("ParameterMismatch", error("transitionWorkflow",
                review + args("transitionName", "approve") + parameter("note", "mine")));
        assertEquals(List.of("approve", "reject"), names(ok("getTransitions", review), "transition"));
        assertEquals("manual", ok("getTransition", review + args("transitionName", "approve")).element("transition")
                .elementText("trigger"));
        // Filtering by target leaves only "reject", which goes to "done".
        assertEquals(List.of("reject"), names(ok("getTransitions", review + args("targetState", "done")), "transition"));
        // "approve" enters "deploy"; its failing job makes "retry" return the workflow to
        // "review".
        ok("transitionWorkflow", review + args("transitionName", "approve"));
        await("flow-t", "review", false);
        assertEquals("error", job("flow-t", "deploy", job -> job.getOutcome().name()));
        // "done" has no transitions, so entering it completes the workflow.
        ok("transitionWorkflow", review + args("transitionName", "reject"));
        await("flow-t", "done", true);
        // A completed workflow takes no more transitions.
        assertEquals("InvalidTransition", error("transitionWorkflow", review + args("transitionName", "reject")));
        Element statesOf = ok("getStates", args("workflowName", "flow-t"));
        // States come back in definition order, with "done" at position 3 active.
        assertEquals(List.of("start", "review", "deploy", "done"), names(statesOf, "state"));
        assertEquals("1", statesOf.elements("state").get(3).elementText("active"));

        // With "skip" at "1", "shortcut" fires on entering "start", before any sub-job is created,
        // so "start" has no subjob element.
        ok("runWorkflow", flow + parameter("target", "u") + parameter("skip", "1"));
        await("flow-u", "done", true);
        assertNull(ok("getState", args("workflowName", "flow-u", "stateName", "start")).element("state")
                .element("subjob"));

        // A fixed template makes every run of this definition named "early".
        ok("createWorkflowDefinition", args("workflowDefinitionName", "early", "workflowNameTemplate", "early"));
        state("early", "launch", "subprocedure", "ok");
        state("early", "after");
        // onStart fires when the sub-job starts, so the workflow reaches "after" and completes,
        // while "launch" still records its sub-job.
        transition("early", "launch", "go", "after", "trigger", "onStart");
        ok("runWorkflow", args("workflowDefinitionName", "early"));
        await("early", "after", true);
        assertNotNull(ok("getState", args("workflowName", "early", "stateName", "launch")).element("state")
                .element("subjob"));
    }

    @Test
    void aStateRunsItsSubWorkflowAndGoesOnOnceThatCompletes() throws Exception {
        ok("createWorkflowDefinition", args("workflowDefinitionName", "child", "workflowNameTemplate", "kid"));
        state("child", "c0");
        state("child", "c1", "startable", "1");
        ok("createWorkflowDefinition", args("workflowDefinitionName", "parent", "workflowNameTemplate", "mother"));
        // "call" runs the "child" definition as a sub-workflow starting at the startable "c1".
        state("parent", "call", "subworkflowDefinition", "child", "substartingState", "c1");
        state("parent", "end");
        // "back" uses the default onCompletion trigger, so "mother" reaches "end" only after the
        // sub-workflow completes.
        transition("parent", "call", "back", "end");
        ok("runWorkflow", args("workflowDefinitionName", "parent"));
        await("mother", "end", true);
        assertEquals("kid", ok("getState", args("workflowName", "mother", "stateName", "call")).element("state")
                .elementText("subworkflow"));
        // The child completes in "c1", which has no transitions, and records the parent state that
        // called it.
        Element child = await("kid", "c1", true);
        assertEquals("call", child.elementText("callingState"));
    }

    @Test
    void workflowsCompleteByHandAndAreDeletedWhileTheirDefinitionMayGo() throws Exception {
        ok("createWorkflowDefinition", args("workflowDefinitionName", "hold", "workflowNameTemplate", "held"));
        state("hold", "wait");
        state("hold", "end");
        transition("hold", "wait", "finish", "end", "trigger", "manual");
        ok("runWorkflow", args("workflowDefinitionName", "hold"));
        await("held", "wait", false);
        assertEquals(true, names(ok("getWorkflows", ""), "workflow").contains("held"));
        // Deleting the definition leaves the running workflow in place, without a live definition.
        ok("deleteWorkflowDefinition", args("workflowDefinitionName", "hold"));
        assertNull(ok("getWorkflow", args("workflowName", "held")).element("workflow").element("liveWorkflowDefinition"));
        // Completing by hand leaves the active state at "wait".
        ok("completeWorkflow", args("workflowName", "held"));
        await("held", "wait", true);
        // The manual transition is refused once the workflow is complete.
        assertEquals("InvalidTransition", error("transitionWorkflow",
                args("workflowName", "held", "stateName", "wait", "transitionName", "finish")));
        ok("deleteWorkflow", args("workflowName", "held"));
        assertEquals("NoSuchEntity", error("getWorkflow", args("workflowName", "held")));
        // Deleting the already deleted workflow succeeds as well.
        ok("deleteWorkflow", args("workflowName", "held"));
        // Deleting the workflow also removed its states; "wait" is used as a state name only in
        // this test.
        assertNull(inTransaction(dao -> dao.criteria(StateImpl.class).add(Restrictions.eq("name",
                "wait")).uniqueResult()));
    }
}
