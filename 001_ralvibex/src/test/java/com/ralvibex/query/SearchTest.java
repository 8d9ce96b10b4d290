/*
 * Starts one ApiFixture server on its own in-memory database with the create, find, count, get,
 * delete, path and property operations, seeds it as admin, and checks searches sent by admin and
 * by a second user, bob. Seeding makes three projects, each with a tier property and a one-letter
 * description, gives alpha a nested env/region property and grants bob read access to beta alone.
 * Some requests are built with the client library's request factory and serializer and read back
 * through its callbacks; others are hand-written XML sent through the fixture's ok and error
 * helpers. Tests share the seeded data, and two of them add objects of their own.
 */
package com.ralvibex.query;

import com.ralvibex.commander.api.CountObjectsOperation;
import com.ralvibex.commander.api.CreateOrModifyAclEntryOperation;
import com.ralvibex.commander.api.CreateOrModifyProcedureOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.CreateOrModifyPropertyOperation;
import com.ralvibex.commander.api.CreateOrModifyUserOperation;
import com.ralvibex.commander.api.DeleteObjectsOperation;
import com.ralvibex.commander.api.FindObjectsOperation;
import com.ralvibex.commander.api.FindPropertiesOperation;
import com.ralvibex.commander.api.GetEntityPathOperation;
import com.ralvibex.commander.api.GetObjectsOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Order;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.requests.FindObjectsFilter;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.FindObjectsResponse;
import com.ralvibex.commander.client.responses.FindObjectsResponseCallback;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.commander.transport.XmlSerializer;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Finding, counting, fetching and deleting objects by the filters, sort orders and selects the
 * client sends, as the session may see them.
 */
class SearchTest {
    /**
     * One factory builds every client request; xml below serializes them.
     */
    private static final CommanderRequestFactoryImpl REQUESTS = new CommanderRequestFactoryImpl();
    private static ApiFixture s_server;
    private static String s_admin;
    private static String s_bob;

    @BeforeAll
    static void start() throws Exception {
        s_server = new ApiFixture("search")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createProperty", new CreateOrModifyPropertyOperation(), CrudMode.CREATE)
                .operation("createAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.CREATE)
                .operation("findObjects", new FindObjectsOperation())
                .operation("countObjects", new CountObjectsOperation())
                .operation("getObjects", new GetObjectsOperation())
                .operation("deleteObjects", new DeleteObjectsOperation())
                .operation("getEntityPath", new GetEntityPathOperation())
                .operation("findProperties", new FindPropertiesOperation())
                .start();
        // Admin's session id; every seeding request below runs as admin.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        s_server.ok(s_admin, "<createUser><userName>bob</userName><password>bobpw</password></createUser>");
        // Bob's session; he reads only what the ACL entry below grants.
        s_bob = s_server.login("bob", "bobpw");
        // Each row is name, tier value and description: alpha gold a, beta silver b, gamma gold c.
        // The expected lists in the tests follow from these values.
        String[][] projects = {{"alpha", "gold", "a"}, {"beta", "silver", "b"}, {"gamma", "gold", "c"}};
        for (String[] project : projects) {
            s_server.ok(s_admin, "<createProject><projectName>" + project[0] + "</projectName><description>"
                    + project[2] + "</description></createProject>");
            s_server.ok(s_admin, "<createProperty><projectName>" + project[0] + "</projectName><propertyName>tier"
                    + "</propertyName><value>" + project[1] + "</value></createProperty>");
        }
        // The slash puts region inside a sheet named env on alpha, which the recursive select in
        // the first test reads back.
        s_server.ok(s_admin, "<createProperty><projectName>alpha</projectName><propertyName>env/region</propertyName>"
                + "<value>eu</value></createProperty>");
        // Only beta gets a read grant for bob, so bob's finds, counts and fetches return beta
        // alone.
        s_server.ok(s_admin, "<createAclEntry><projectName>beta</projectName><principalType>user</principalType>"
                + "<principalName>bob</principalName><readPrivilege>allow</readPrivilege></createAclEntry>");
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /** The request's XML as the client sends it. */
    private static String xml(CommanderRequest<?> request) throws Exception {
        // Serializes with the client's XmlSerializer and keeps the root's first child element,
        // which the fixture then wraps in its own request envelope.
        return DocumentHelper.parseText(new XmlSerializer().serialize(request)).getRootElement()
                .elements().get(0).asXML();
    }

    /** The response as the client reads it. */
    private static FindObjectsResponse send(String session, CommanderRequest<FindObjectsResponseCallback> request)
            throws Exception {
        AtomicReference<FindObjectsResponse> response = new AtomicReference<>();
        // The callback stores the parsed response and fails the test on an error; the element
        // passed to it has already been checked by ok to be a response.
        request.setCallback(new FindObjectsResponseCallback() {
            public void handleResponse(FindObjectsResponse found) { response.set(found); }
            public void handleError(CommanderError error) { throw new AssertionError(error.getMessage()); }
        });
        ((CommanderRequestCallback) request).handleResponse(new CommanderObjectImpl(s_server.ok(session, xml(request))));
        // Null only if the callback was never called.
        return response.get();
    }

    private static List<String> names(FindObjectsResponse response) {
        // Names of the full project objects in response order, not of all matching ids.
        return response.getProjects().stream().map(Project::getName).collect(Collectors.toList());
    }

    private static String find(String filters) {
        // Filter fragments go inside a findObjects for projects; several top-level filters must
        // all match, as the count in the first test shows.
        return "<findObjects><objectType>project</objectType>" + filters + "</findObjects>";
    }

    private static String filter(String property, String operator, String operand) {
        // A null operand omits operand1, which isNull and isNotNull need and which the refusal
        // tests use for equals without an operand.
        return "<filter><propertyName>" + property + "</propertyName><operator>" + operator + "</operator>"
                + (operand == null ? "" : "<operand1>" + operand + "</operand1>") + "</filter>";
    }

    @Test
    void filtersOnAttributesAndCustomPropertiesSortAndSelect() throws Exception {
        // Or(tier gold, projectName beta) matches all three projects; sorted descending they are
        // gamma, beta, alpha, and numObjects 2 keeps full objects for gamma and beta only.
        FindObjectsResponse found = send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.OrFilter(new FindObjectsFilter.EqualsFilter("tier", "gold"),
                        new FindObjectsFilter.EqualsFilter("projectName", "beta")))
                .addSort("projectName", Order.descending).addSelect("tier", false).addSelect("env", false)
                .setNumObjects(2));
        // All three matching ids come back even though only two objects do.
        assertEquals(3, found.getObjectIds().size());
        assertEquals(List.of("gamma", "beta"), names(found));
        // The first id is gamma's: its tier is gold and, with no env property, its env select is
        // absent.
        assertEquals("gold", found.getSelects(found.getObjectIds().get(0)).get("tier").getValue());
        assertNull(found.getSelects(found.getObjectIds().get(0)).get("env"));

        // A sheet comes with its properties only when the select recurses.
        String alpha = s_server.ok(s_admin, find(filter("projectName", "equals", "alpha")
                + "<select><propertyName>env</propertyName><recurse>0</recurse></select>")).asXML();
        // With recurse 0 the env sheet comes without its content, so the response text has no
        // region.
        assertFalse(alpha.contains("region"), alpha);
        // addSelect with true asks for recursion, so the env sheet arrives holding region eu.
        FindObjectsResponse recursive = send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.EqualsFilter("projectName", "alpha")).addSelect("env", true));
        assertEquals("eu", recursive.getSelects(recursive.getObjectIds().get(0)).get("env").getPropertySheet().getValue("region"));

        // Not(description like b*) drops beta, leaving alpha (a) and gamma (c).
        assertEquals(List.of("alpha", "gamma"), names(send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.NotFilter(new FindObjectsFilter.LikeFilter("description", "b*")))
                .addSort("projectName", Order.ascending))));
        // Between b and c keeps both beta and gamma, so both bounds count as inside.
        assertEquals(List.of("beta", "gamma"), names(send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.BetweenFilter("description", "b", "c")).addSort("projectName", Order.ascending))));
        // Contains ilv matches only silver, beta's tier, and every project here was created after
        // 2000, so the And keeps beta.
        assertEquals(List.of("beta"), names(send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project)
                .addFilter(new FindObjectsFilter.AndFilter(new FindObjectsFilter.ContainsFilter("tier", "ilv"),
                        new FindObjectsFilter.GreaterThanFilter("createTime", "2000-01-01T00:00:00Z"))))));
        // Both top-level filters must hold: all three have tier, alpha has env, leaving 2.
        assertEquals("2", s_server.ok(s_admin, "<countObjects><objectType>project</objectType>"
                + filter("tier", "isNotNull", null) + filter("env", "isNull", null) + "</countObjects>").elementText("count"));
    }

    @Test
    void onlyWhatTheSessionMayReadIsFoundCountedAndFetched() throws Exception {
        // Admin sees all three, unsorted, so the ids and names below are in whatever order the
        // server returns.
        FindObjectsResponse all = send(s_admin, REQUESTS.createFindObjectsRequest(ObjectType.project).addSelect("tier", false));
        // Bob finds only beta, through the grant made at startup.
        assertEquals(List.of("beta"), names(send(s_bob, REQUESTS.createFindObjectsRequest(ObjectType.project))));
        assertEquals("1", s_server.ok(s_bob, "<countObjects><objectType>project</objectType></countObjects>").elementText("count"));

        String[] ids = all.getObjectIds().toArray(new String[0]);
        // Fetched in the order given, third then first, which the next line compares with admin's
        // names.
        FindObjectsResponse fetched = send(s_admin, REQUESTS.createGetObjectsRequest(ObjectType.project)
                .addObjectIds(ids[2], ids[0]).addSelect("tier", false));
        assertEquals(List.of(names(all).get(2), names(all).get(0)), names(fetched));
        // Given all three ids, bob still gets a successful response holding only beta.
        assertEquals(List.of("beta"), names(send(s_bob, REQUESTS.createGetObjectsRequest(ObjectType.project).addObjectIds(ids))));
        // includeAccess adds an access element to each object; bob's only object, beta, shows
        // readPrivilege allow.
        assertEquals("allow", s_server.ok(s_bob, find("<includeAccess>1</includeAccess>")).element("object")
                .element("access").elementText("readPrivilege"));
        // An id whose type prefix does not match the object type fails the whole request with
        // InvalidObjectId, even beside a valid id.
        assertEquals("InvalidObjectId", s_server.error(s_admin, "<getObjects><objectId>" + ids[0] + "</objectId><objectId>"
                + ids[0].replace("project", "procedure") + "</objectId></getObjects>"));
        // project-1 is rejected with the same code.
        assertEquals("InvalidObjectId", s_server.error(s_admin, "<getObjects><objectId>project-1</objectId></getObjects>"));
    }

    @Test
    void badSearchesAreRefused() throws Exception {
        // An unknown operator, near.
        assertEquals("InvalidParameterValue", s_server.error(s_admin, find(filter("tier", "near", "x"))));
        // equals with no operand1.
        assertEquals("InvalidParameterValue", s_server.error(s_admin, find(filter("tier", "equals", null))));
        // An and filter holding a single subfilter.
        assertEquals("InvalidParameterValue", s_server.error(s_admin, find("<filter><operator>and</operator>"
                + filter("tier", "isNull", null) + "</filter>")));
        // A createTime operand that is not a date-time.
        assertEquals("InvalidParameterValue", s_server.error(s_admin, find(filter("createTime", "lessThan", "yesterday"))));
        // Sorting by the custom property tier is refused, while description passes the key check
        // and fails only on the order up.
        assertEquals("InvalidSortKey", s_server.error(s_admin, find("<sort><property>tier</property><order>ascending</order></sort>")));
        assertEquals("InvalidSortOrder", s_server.error(s_admin, find("<sort><property>description</property><order>up</order></sort>")));
        // A select with no propertyName.
        assertEquals("MissingArgument", s_server.error(s_admin, find("<select><recurse>1</recurse></select>")));
        // An unknown object type gives MissingArgument, while known types these operations refuse,
        // server and user, give InvalidType or InvalidParameterValue below.
        assertEquals("MissingArgument", s_server.error(s_admin, "<findObjects><objectType>nothing</objectType></findObjects>"));
        assertEquals("InvalidType", s_server.error(s_admin, "<countObjects><objectType>server</objectType></countObjects>"));
        // Custom-property filters are refused on users.
        assertEquals("InvalidParameterValue", s_server.error(s_admin, "<findObjects><objectType>user</objectType>"
                + filter("tier", "equals", "gold") + "</findObjects>"));
        assertEquals("InvalidType", s_server.error(s_admin, "<deleteObjects><objectType>user</objectType>"
                + filter("userName", "equals", "bob") + "</deleteObjects>"));
        // deleteObjects with no filter is refused.
        assertEquals("MissingArgument", s_server.error(s_admin, "<deleteObjects><objectType>project</objectType></deleteObjects>"));
    }

    @Test
    void deletedObjectsAreMarkedAndRemovedInTheBackground() throws Exception {
        s_server.ok(s_admin, "<createProject><projectName>doomed</projectName></createProject>");
        String deleteDoomed = "<deleteObjects><objectType>project</objectType>" + filter("projectName", "equals", "doomed")
                + "</deleteObjects>";
        // Bob has no grant on doomed, so his delete matches nothing and the response carries no
        // objectId.
        assertNull(s_server.ok(s_bob, deleteDoomed).element("objectId"));
        // Admin's delete returns the id of the marked project, with the project- prefix.
        String objectId = s_server.ok(s_admin, deleteDoomed).elementText("objectId");
        assertTrue(objectId.startsWith("project-"), objectId);
        String count = "<countObjects><objectType>project</objectType>" + filter("projectName", "equals", "doomed") + "</countObjects>";
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until the count of doomed reaches
        // 0, since removal may finish after the delete response.
        for (int tries = 0; tries < 100 && !"0".equals(s_server.ok(s_admin, count).elementText("count")); tries++) {
            Thread.sleep(50);
        }
        assertEquals("0", s_server.ok(s_admin, count).elementText("count"));
    }

    @Test
    void pathsAndPropertiesOfAnObjectAreFound() throws Exception {
        s_server.ok(s_admin, "<createProcedure><projectName>alpha</projectName><procedureName>build</procedureName></createProcedure>");
        // Alpha's only procedure is build, so the first objectId is its id.
        String procedureId = s_server.ok(s_admin, "<findObjects><objectType>procedure</objectType>"
                + filter("projectName", "equals", "alpha") + "</findObjects>").elementText("objectId");
        // getEntityPath takes the bare id, so the procedure- prefix is cut off.
        Element path = s_server.ok(s_admin, "<getEntityPath><entityId>" + procedureId.substring("procedure-".length())
                + "</entityId><entityType>procedure</entityType></getEntityPath>");
        assertEquals("/projects/alpha/procedures/build", path.elementText("path"));
        // substring(10) also cuts procedure-, which is 10 characters; the unknown type nothing
        // gives InvalidType.
        assertEquals("InvalidType", s_server.error(s_admin, "<getEntityPath><entityId>" + procedureId.substring(10)
                + "</entityId><entityType>nothing</entityType></getEntityPath>"));

        // Reads alpha's propertySheetId from its project element to address its property sheet
        // directly.
        String sheet = "<propertySheetId>" + s_server.ok(s_admin, find(filter("projectName", "equals", "alpha")))
                .element("object").element("project").elementText("propertySheetId") + "</propertySheetId>";
        // Alpha has tier and env; sorted by name descending they are tier then env, and numObjects
        // 1 returns only tier as a full object.
        Element properties = s_server.ok(s_admin, "<findProperties>" + sheet
                + "<sort><property>propertyName</property><order>descending</order></sort><numObjects>1</numObjects></findProperties>");
        // Both property ids still come back.
        assertEquals(2, properties.elements("objectId").size());
        assertEquals("tier", properties.element("object").element("property").elementText("propertyName"));
        // Only tier has value gold; the env sheet does not match.
        assertEquals(1, s_server.ok(s_admin, "<findProperties><projectName>alpha</projectName>" + filter("value", "equals", "gold")
                + "</findProperties>").elements("object").size());
    }
}
