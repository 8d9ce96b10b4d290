/*
 * Tests, against one running API fixture, how a project's tracked flag reaches the objects it
 * holds and how tracked changes are recorded. Public operations are called as XML requests under
 * the admin session from login, while three chained operations are run directly through a request
 * context with no session. Both tests share the server and its database, so each uses its own
 * project names. The second test switches auditing off and back on, and prunes history.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.TrackableHelper;
import com.ralvibex.domain.Trackable;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.operation.Operation;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A project's tracked flag and the change history of tracked projects: the flag spreads to all the
 * project holds and is checked and repaired; the changes are recorded, searched, compared and
 * pruned.
 */
class ChangeTrackingTest {
    /**
     * These instances are registered as internal operations below, and the same ones are run
     * directly by internal.
     */
    private static final Operation<?, ?> FIRST_USABLE_REVISION = new ModifyProjectFirstUsableRevisionOperation();
    private static final Operation<?, ?> REPROPAGATE = new RepropagateTrackedFlagOperation();
    private static final Operation<?, ?> VALIDATE = new ValidateProjectTrackedFlagPropagationSerializableOperation();
    /**
     * Started once before all tests and closed after them; every helper goes through it.
     */
    private static ApiFixture s_server;
    /**
     * The session every public request is sent under.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // Each operation is registered under the name the requests use. The same class is
        // registered twice with different CRUD modes so that create and modify are separate names.
        s_server = new ApiFixture("tracking")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("modifyProject", new CreateOrModifyProjectOperation(), CrudMode.UPDATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("modifyProcedure", new CreateOrModifyProcedureOperation(), CrudMode.UPDATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("createProperty", new CreateOrModifyPropertyOperation(), CrudMode.CREATE)
                .operation("modifyProperty", new CreateOrModifyPropertyOperation(), CrudMode.UPDATE)
                .operation("searchEntityChange", new SearchEntityChangeOperation(), CrudMode.READ)
                .operation("getEntityChange", new GetEntityChangeOperation(), CrudMode.READ)
                .operation("getEntityChangeDetails", new GetEntityChangeDetailsOperation(), CrudMode.READ)
                .operation("pruneChangeHistory", new PruneChangeHistoryOperation())
                .internal("modifyProjectSerializableOperation", new ModifyProjectSerializableOperation(), CrudMode.UPDATE)
                .internal("modifyProjectFirstUsableRevisionOperation", FIRST_USABLE_REVISION, CrudMode.UPDATE)
                .internal("repropagateTrackedFlagOperation", REPROPAGATE, CrudMode.UPDATE)
                .internal("validateProjectTrackedFlagPropagationSerializableOperation", VALIDATE, CrudMode.READ)
                .start();
        // The session string returned here is passed to every ok and error call.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * The request made of the name-value pairs.
     */
    private static String request(String name, String... arguments) {
        // Arguments alternate name and value. For example, request("createProject", "projectName",
        // "flags") gives <createProject><projectName>flags</projectName></createProject>. An odd
        // count makes the last arguments[index + 1] read past the array end.
        StringBuilder request = new StringBuilder("<" + name + ">");
        for (int index = 0; index < arguments.length; index += 2) {
            request.append('<').append(arguments[index]).append('>').append(arguments[index + 1])
                    .append("</").append(arguments[index]).append('>');
        }
        return request.append("</").append(name).append('>').toString();
    }

    private static Element ok(String name, String... arguments) throws Exception {
        // Returns the response element of a request the fixture expects to succeed.
        return s_server.ok(s_admin, request(name, arguments));
    }

    private static String error(String name, String... arguments) throws Exception {
        // Returns the error code text the fixture reports, compared below with codes such as
        // MissingArgument.
        return s_server.error(s_admin, request(name, arguments));
    }

    /**
     * The result of an operation the server only chains, run without a session.
     */
    private static Object internal(Operation<?, ?> operation, Object... arguments) throws InterruptedException {
        // Arguments are pairs of name and value, as in request, but the values keep their types.
        HashValueMap values = new HashValueMap();
        for (int index = 0; index < arguments.length; index += 2) {
            values.add((String) arguments[index], arguments[index + 1]);
        }
        // There is no session (null) and the list starts empty. The outcome is asserted free of
        // error, with the failure text built only if the assertion fails.
        Outcome<?> outcome = s_server.bean(ContextFactoryImpl.class)
                .createRequestContext(operation, values, null, new ArrayList<>()).perform();
        assertFalse(outcome.isError(), () -> String.valueOf(outcome.getFailure()));
        return outcome.getResult();
    }

    /**
     * The tracked flags of the project and of the trackable objects in it.
     */
    private static List<Boolean> trackedFlags(String project) {
        // The project is looked up and its contents visited inside one transaction from the
        // server's transaction manager. The list keeps the visiting order, and the test compares
        // it element by element.
        return new TransactionTemplate(s_server.bean(PlatformTransactionManager.class)).execute(status -> {
            List<Boolean> flags = new ArrayList<>();
            s_server.bean(TrackableHelper.class).forEachObject(s_server.bean(ProjectFactory.class).findByName(project),
                    object -> {
                        // Only trackable objects add a flag. The project plus its procedure, step
                        // and property give three flags, so one of those four is not trackable.
                        if (object instanceof Trackable) {
                            flags.add(((Trackable) object).isTracked());
                        }
                    });
            return flags;
        });
    }

    private static String summary(Element change) {
        // Gives "before>after:columns". A missing element yields null, which string concatenation
        // prints as "null". For example, a creation gives
        // "null>/projects/history/procedures/build:null".
        return change.elementText("beforePath") + ">" + change.elementText("afterPath") + ":"
                + change.elementText("modifiedColumnNames");
    }

    private static List<String> texts(Element response, String leaf) {
        // Takes the text of the given leaf from each child element of the response, in order.
        return response.elements().stream().map(item -> item.elementText(leaf)).collect(Collectors.toList());
    }

    @Test
    void theTrackedFlagSpreadsThroughTheProjectAndIsRepaired() throws Exception {
        ok("createProject", "projectName", "flags");
        ok("createProcedure", "projectName", "flags", "procedureName", "build");
        ok("createStep", "projectName", "flags", "procedureName", "build", "stepName", "compile", "command", "make");
        ok("createProperty", "projectName", "flags", "propertyName", "version", "value", "1");
        // Before tracking is turned on, every trackable object in the project is untracked.
        assertEquals(List.of(false, false, false), trackedFlags("flags"));

        // Turning tracking on is echoed back in the response and spreads to every trackable
        // object.
        assertEquals("1", ok("modifyProject", "projectName", "flags", "tracked", "1").element("project").elementText("tracked"));
        assertEquals(List.of(true, true, true), trackedFlags("flags"));
        // What the project held when tracking began is the start of its history.
        ok("modifyProperty", "projectName", "flags", "propertyName", "version", "value", "2");
        // Only the property's change after tracking began is asserted. Its modified column is
        // "value" and the path is the property's.
        Element change = ok("getEntityChange", "entityPath", "/projects/flags/version").element("entityChange");
        assertEquals(List.of("property", "value", "/projects/flags/version"), List.of(change.elementText("entityType"),
                change.elementText("modifiedColumnNames"), change.elementText("afterPath")));
        // While the flags agree, validation returns a revision number. It returns null once they
        // disagree.
        Integer revision = (Integer) internal(VALIDATE, "projectName", "flags");
        assertNotNull(revision);

        // The project alone is turned off, as the first step of a change made in parts does.
        internal(FIRST_USABLE_REVISION, "projectName", "flags", "firstUsableRevision", "-2", "tracked", "0");
        assertEquals(List.of(false, true, true), trackedFlags("flags"));
        assertNull(internal(VALIDATE, "projectName", "flags"));
        // Repropagation reports true and copies the project's false down to all three flags.
        // Validation then succeeds again at a revision no lower than before.
        assertEquals(true, internal(REPROPAGATE, "projectName", "flags"));
        assertEquals(List.of(false, false, false), trackedFlags("flags"));
        assertTrue((Integer) internal(VALIDATE, "projectName", "flags") >= revision);

        // A project created already tracked passes the flag to a procedure added later.
        ok("createProject", "projectName", "born-tracked", "tracked", "1");
        ok("createProcedure", "projectName", "born-tracked", "procedureName", "build");
        assertEquals(List.of(true, true), trackedFlags("born-tracked"));
    }

    @Test
    void changesOfTrackedProjectsAreRecordedSearchedComparedAndPruned() throws Exception {
        // The procedure is created, has its description changed, and is then renamed from build to
        // make, all while the project is tracked.
        ok("createProject", "projectName", "history", "tracked", "1");
        ok("createProcedure", "projectName", "history", "procedureName", "build", "description", "one");
        ok("modifyProcedure", "projectName", "history", "procedureName", "build", "description", "two");
        ok("modifyProcedure", "projectName", "history", "procedureName", "build", "newName", "make");
        // The same procedure in an untracked project gives a case with no history.
        ok("createProject", "projectName", "untracked");
        ok("createProcedure", "projectName", "untracked", "procedureName", "build");

        // The procedure's changes, and the project's turning on of tracking (paths before and after,
        // changed properties).
        Element changes = ok("getEntityChange", "entityPath", "/projects/history/procedures/make");
        String build = "/projects/history/procedures/build";
        // Four changes are expected. They are the rename (name), the description edit, the
        // creation (no before path and no columns) and the project turning tracking on.
        assertEquals(Set.of(build + ">/projects/history/procedures/make:name", build + ">" + build + ":description",
                "null>" + build + ":null", "/projects/history>/projects/history:tracked"),
                changes.elements().stream().map(ChangeTrackingTest::summary).collect(Collectors.toSet()));
        // The description change supplies the id and revision number used for the details request
        // below.
        Element described = changes.elements().stream().filter(change -> "description".equals(
                change.elementText("modifiedColumnNames"))).findFirst().orElseThrow();
        assertEquals("admin", described.elementText("modifiedBy"));
        String procedureId = described.elementText("entityId");
        String descriptionRevision = described.elementText("revisionNumber");

        // The project's history shows the changes made in it; an untracked project has none.
        List<String> projectChanges = texts(ok("getEntityChange", "entityPath", "/projects/history"), "entityType");
        // The project's history holds the procedure's three changes: creation, description and
        // rename.
        assertEquals(3, projectChanges.stream().filter("procedure"::equals).count());
        assertEquals(0, ok("getEntityChange", "entityPath", "/projects/untracked/procedures/build").elements().size());

        Element diff = ok("getEntityChangeDetails", "entityId", procedureId, "entityType", "procedure",
                "revisionNumber", descriptionRevision).element("entityDiff");
        // The current value is still "two" because the later rename did not touch the description.
        assertEquals(List.of("description", "one", "two", "two"), List.of(diff.elementText("columnName"),
                diff.elementText("oldValue"), diff.elementText("newValue"), diff.elementText("currentValue")));

        // A partial path under the old name finds the procedure and reports its full old path.
        Element found = ok("searchEntityChange", "entityPath", "history/procedures/build");
        assertEquals(List.of("/projects/history/procedures/build"), texts(found, "path"));
        assertEquals("procedure", found.elements().get(0).elementText("entityType"));
        // The error cases are: no entity path; an entity id without its type; an id that cannot be
        // read; and a start time later than the end time.
        assertEquals("MissingArgument", error("searchEntityChange", "modifiedBy", "admin"));
        assertEquals("MissingArgument", error("getEntityChange", "entityId", procedureId));
        assertEquals("InvalidArgument", error("getEntityChange", "entityId", "x", "entityType", "procedure"));
        assertEquals("InvalidDateRange", error("getEntityChange", "entityPath", "/projects/history",
                "timeSince", "20", "timeUntil", "10"));

        // Without auditing nothing is recorded and no details are given.
        s_server.setting("database.auditingEnabled", "false");
        // This edit is made while auditing is off. It is not recorded, so the count after auditing
        // is restored stays at the four changes seen earlier.
        ok("modifyProcedure", "projectName", "history", "procedureName", "make", "description", "three");
        assertEquals("AuditingDisabled", error("getEntityChangeDetails", "entityId", procedureId,
                "entityType", "procedure", "revisionNumber", descriptionRevision));
        // Auditing must be back on before the count below, because the details request was just
        // refused while it was off.
        s_server.setting("database.auditingEnabled", "true");
        assertEquals(4, ok("getEntityChange", "entityPath", "/projects/history/procedures/make").elements().size());

        // Six days is refused and seven is accepted. Everything here is newer than seven days, so
        // a normal prune removes nothing.
        assertEquals("InvalidDaysToKeep", error("pruneChangeHistory", "daysToKeep", "6"));
        assertEquals("0 rows deleted or modified",
                ok("pruneChangeHistory", "daysToKeep", "7").element("value").getText());
        // A forced prune removes rows regardless of age. Its message must not report zero, and the
        // procedure's history is then empty.
        String pruned = ok("pruneChangeHistory", "daysToKeep", "7", "forcePruneAll", "1").element("value").getText();
        assertFalse(pruned.startsWith("0 "), pruned);
        assertEquals(0, ok("getEntityChange", "entityPath", "/projects/history/procedures/make").elements().size());
        // After pruning, a new change is recorded again and is the only entry.
        ok("modifyProcedure", "projectName", "history", "procedureName", "make", "description", "four");
        assertEquals(List.of("description"),
                texts(ok("getEntityChange", "entityPath", "/projects/history/procedures/make"), "modifiedColumnNames"));
    }
}
