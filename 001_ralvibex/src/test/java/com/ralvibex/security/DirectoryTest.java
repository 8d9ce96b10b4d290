/*
 * Tests local users and groups, and LDAP directory providers, through the server's XML API. Both
 * servers start once, before any test: an in-memory LDAP server with a small fixed tree, and an
 * API fixture with the user, group and provider operations registered under their request names.
 * Every test runs as the admin session logged in at start, and all tests share both servers'
 * state. The tests check answers in three ways: the fixture's ok and error helpers, the texts
 * helper over the answer elements, and direct SQL against the fixture's DataSource.
 */
package com.ralvibex.security;

import com.ralvibex.commander.api.CreateOrModifyDirectoryProviderOperation;
import com.ralvibex.commander.api.CreateOrModifyGroupOperation;
import com.ralvibex.commander.api.CreateOrModifyUserOperation;
import com.ralvibex.commander.api.DeleteDirectoryProviderOperation;
import com.ralvibex.commander.api.DeleteGroupOperation;
import com.ralvibex.commander.api.DeleteUserOperation;
import com.ralvibex.commander.api.GetDirectoryProvidersOperation;
import com.ralvibex.commander.api.GetGroupOperation;
import com.ralvibex.commander.api.GetGroupsOperation;
import com.ralvibex.commander.api.GetUserOperation;
import com.ralvibex.commander.api.GetUsersOperation;
import com.ralvibex.commander.api.GroupMembershipOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.api.MoveDirectoryProviderOperation;
import com.ralvibex.commander.api.TestDirectoryProviderOperation;
import com.ralvibex.commander.client.domain.User;
import com.ralvibex.commander.client.domain.impl.UserImpl;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.util.CrudMode;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Local users and groups, and an LDAP directory provider served by UnboundID's in-memory server.
 */
class DirectoryTest {
    /**
     * One API server for the whole class; it is opened in start and closed in stop.
     */
    private static ApiFixture s_server;
    /**
     * The in-memory LDAP server that the providers in these tests point at.
     */
    private static InMemoryDirectoryServer s_ldap;
    /**
     * The admin's session id, used by nearly every request below.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // The provider settings in ldapSettings bind as this manager DN with this password.
        config.addAdditionalBindCredentials("cn=manager,dc=example,dc=com", "managerpw");
        // Port 0 lets the system choose a free port, so ldapSettings reads the actual port from
        // the server instead of a fixed number.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        s_ldap = new InMemoryDirectoryServer(config);
        // Parents are added before their children: the base, then the people and groups units,
        // then the entries under them.
        s_ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        s_ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        s_ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        // Alice has a mail address and belongs to devs, so the tests can check the email and
        // groups a provider brings back.
        s_ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
                "cn: Alice Liddell", "sn: Liddell", "mail: alice@example.com", "userPassword: alicepw");
        // Bob has no mail and is in no group; the tests only use him to check name lookup and
        // logins through realms.
        s_ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob",
                "cn: Bob", "sn: Bob", "userPassword: bobpw");
        s_ldap.add("dn: cn=devs,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: devs",
                "member: uid=alice,ou=people,dc=example,dc=com");
        // The LDAP server must be listening before any provider is created or tested against it.
        s_ldap.startListening();

        // CrudMode.CREATE and CrudMode.UPDATE let one operation class serve both the create and
        // the modify request names. GroupMembershipOperation works the same way with CREATE and
        // DELETE.
        s_server = new ApiFixture("directory")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("modifyUser", new CreateOrModifyUserOperation(), CrudMode.UPDATE)
                .operation("deleteUser", new DeleteUserOperation())
                .operation("getUser", new GetUserOperation())
                .operation("getUsers", new GetUsersOperation())
                .operation("createGroup", new CreateOrModifyGroupOperation(), CrudMode.CREATE)
                .operation("modifyGroup", new CreateOrModifyGroupOperation(), CrudMode.UPDATE)
                .operation("deleteGroup", new DeleteGroupOperation())
                .operation("getGroup", new GetGroupOperation())
                .operation("getGroups", new GetGroupsOperation())
                .operation("addUsersToGroup", new GroupMembershipOperation(), CrudMode.CREATE)
                .operation("removeUsersFromGroup", new GroupMembershipOperation(), CrudMode.DELETE)
                .operation("createDirectoryProvider", new CreateOrModifyDirectoryProviderOperation(), CrudMode.CREATE)
                .operation("modifyDirectoryProvider", new CreateOrModifyDirectoryProviderOperation(), CrudMode.UPDATE)
                .operation("deleteDirectoryProvider", new DeleteDirectoryProviderOperation())
                .operation("getDirectoryProviders", new GetDirectoryProvidersOperation())
                .operation("moveDirectoryProvider", new MoveDirectoryProviderOperation())
                .operation("testDirectoryProvider", new TestDirectoryProviderOperation())
                .start();
        // The admin logs in with the fixture's password. This session stays open for every test.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        // The API server is closed before the LDAP server it may still hold connections to.
        s_server.close();
        // The true argument also closes any client connections that are still open.
        s_ldap.shutDown(true);
    }

    /**
     * The texts of the elements at the path of element names; "//name" finds them at any depth.
     */
    private static List<String> texts(Element element, String path) {
        // The walk starts at the given element itself, so the first name in the path matches among
        // its children. For example, "group/userName" from a getGroup answer selects the group
        // children, then their userName children.
        List<Element> found = List.of(element);
        // Only a leading "//" is stripped. For "//groupList/group" the names are groupList, then
        // group.
        for (String name : path.replaceFirst("^//", "").split("/")) {
            // The "//" check looks at the whole path, so with a leading "//" every step searches
            // all descendants, not only the first step. Without it, each step looks only at direct
            // children.
            found = found.stream().flatMap(parent -> (path.startsWith("//") ? descendants(parent) : parent.elements().stream())
                    .filter(child -> child.getName().equals(name))).collect(Collectors.toList());
        }
        // Texts come back in document order. An empty list means nothing matched.
        return found.stream().map(Element::getText).collect(Collectors.toList());
    }

    private static Stream<Element> descendants(Element element) {
        // Pre-order depth-first: each child comes before its own descendants, then the next child
        // follows.
        return element.elements().stream().flatMap(child -> Stream.concat(Stream.of(child), descendants(child)));
    }

    private static String ldapSettings() {
        // The URL carries the base DN. The user and group bases are relative to it, and
        // enableGroups turns on group lookup so that alice's devs membership is found.
        return "<providerType>ldap</providerType><url>ldap://localhost:" + s_ldap.getListenPort()
                + "/dc=example,dc=com</url><managerDn>cn=manager,dc=example,dc=com</managerDn>"
                + "<managerPassword>managerpw</managerPassword><userBase>ou=people</userBase>"
                + "<groupBase>ou=groups</groupBase><enableGroups>1</enableGroups>";
    }

    @Test
    void localUsersKeepHashedPasswordsAndTheirGroups() throws Exception {
        // The group qa does not exist yet, so creating a user in it fails with NoSuchGroup. This
        // call must therefore come before createGroup.
        assertEquals("NoSuchGroup", s_server.error(s_admin, "<createUser><userName>carol</userName><groupName>qa</groupName></createUser>"));
        s_server.ok(s_admin, "<createGroup><groupName>qa</groupName></createGroup>");
        s_server.ok(s_admin, "<createUser><userName>carol</userName><password>carolpw</password>"
                + "<email>carol@example.com</email><groupName>qa</groupName></createUser>");
        // The stored password is read straight from the table, bypassing the API.
        String hash = new JdbcTemplate(s_server.bean(DataSource.class))
                .queryForObject("SELECT password FROM ec_user WHERE name = 'carol'", String.class);
        // "$2" is the prefix of a bcrypt hash. Together with the absence of the plain text, this
        // shows the password was stored hashed.
        assertTrue(hash.startsWith("$2") && !hash.contains("carolpw"));

        // The getUser answer is wrapped in the client's domain types, to check the getters as a
        // client would see them.
        User carol = new UserImpl(new CommanderObjectImpl(s_server.ok(s_admin, "<getUser><userName>carol</userName></getUser>").element("user")));
        assertEquals("carol@example.com", carol.getEmail());
        assertEquals("[qa]", carol.getGroups().toString());
        // A local user is mutable; compare the LDAP user alice, whose mutable flag is "0".
        assertTrue(carol.isMutable());
        // Carol's session is kept so that the group query at 149 can check that membership changes
        // reach it.
        String session = s_server.login("carol", "carolpw");

        // Changing a password needs the caller's own password.
        String change = "<modifyUser><userName>carol</userName><password>newpw</password>%s</modifyUser>";
        // The password change is refused both without a sessionPassword and with a wrong one.
        assertEquals("AccessDenied", s_server.error(s_admin, String.format(change, "")));
        assertEquals("AccessDenied", s_server.error(s_admin, String.format(change, "<sessionPassword>bad</sessionPassword>")));
        // The sessionPassword is checked against the caller, here the admin, not against carol's
        // old password.
        s_server.ok(s_admin, String.format(change, "<sessionPassword>" + ApiFixture.ADMIN_PASSWORD + "</sessionPassword>"));
        // After the change, the old password is refused. No session is passed for a login.
        assertEquals("InvalidCredentials", s_server.error(null, "<login><userName>carol</userName><password>carolpw</password></login>"));
        s_server.login("carol", "newpw");

        // Membership changes reach the member's sessions.
        s_server.ok(s_admin, "<createGroup><groupName>ops</groupName></createGroup>");
        // Two names are added in one request. Dave is removed again at 152, so only carol is left
        // in ops.
        s_server.ok(s_admin, "<addUsersToGroup><groupName>ops</groupName><userName>carol</userName><userName>dave</userName></addUsersToGroup>");
        // Sorting by group name descending puts "qa" before "ops", because q comes after o. The
        // query joins through carol's session secret, so it checks the session's own copy of her
        // groups.
        assertEquals(List.of("qa", "ops"), new JdbcTemplate(s_server.bean(DataSource.class)).queryForList(
                "SELECT g.group_name FROM ec_session_group g JOIN ec_session s ON s.id = g.Session_id"
                        + " WHERE s.secretId = ? ORDER BY g.group_name DESC", String.class, session));
        s_server.ok(s_admin, "<removeUsersFromGroup><groupName>ops</groupName><userName>dave</userName></removeUsersFromGroup>");
        assertEquals(List.of("carol"), texts(s_server.ok(s_admin, "<getGroup><groupName>ops</groupName></getGroup>"), "group/userName"));
        // The name "everyone" cannot be used for a new group.
        assertEquals("AccessDenied", s_server.error(s_admin, "<createGroup><groupName>everyone</groupName></createGroup>"));

        // A rename takes the memberships along; deleting the admin needs force.
        s_server.ok(s_admin, "<modifyUser><userName>carol</userName><newName>carla</newName></modifyUser>");
        // After the rename, ops lists carla where it listed carol.
        assertEquals(List.of("carla"), texts(s_server.ok(s_admin, "<getGroup><groupName>ops</groupName></getGroup>"), "group/userName"));
        // Renaming onto a user name that already exists fails with DuplicateUserName.
        assertEquals("DuplicateUserName", s_server.error(s_admin, "<modifyUser><userName>carla</userName><newName>admin</newName></modifyUser>"));
        assertEquals("AccessDenied", s_server.error(s_admin, "<deleteUser><userName>admin</userName></deleteUser>"));
        // Carla is deleted, so the user no longer exists. The group qa stays and shows up in
        // getGroups at 164.
        s_server.ok(s_admin, "<deleteUser><userName>carla</userName></deleteUser>");
        assertEquals("NoSuchUser", s_server.error(s_admin, "<getUser><userName>carla</userName></getUser>"));
        s_server.ok(s_admin, "<deleteGroup><groupName>ops</groupName></deleteGroup>");
        List<String> groups = texts(s_server.ok(s_admin, "<getGroups/>"), "group/groupName");
        assertTrue(groups.contains("qa") && !groups.contains("ops"));
    }

    @Test
    void providerSettingsAreChecked() throws Exception {
        // Each request fixes one fault of the one before, and the error code names the first
        // setting that fails. No type gives InvalidType; ldap without a URL gives InvalidUrl; then
        // the filter, then the activedirectory case.
        assertEquals("InvalidType", s_server.error(s_admin, "<createDirectoryProvider><providerName>x</providerName></createDirectoryProvider>"));
        assertEquals("InvalidUrl", s_server.error(s_admin, "<createDirectoryProvider><providerName>x</providerName>"
                + "<providerType>ldap</providerType></createDirectoryProvider>"));
        assertEquals("InvalidUserSearchFilter", s_server.error(s_admin, "<createDirectoryProvider><providerName>x</providerName>"
                + "<providerType>ldap</providerType><url>ldap://h</url><userSearchFilter>(uid=a)</userSearchFilter></createDirectoryProvider>"));
        assertEquals("InvalidArgument", s_server.error(s_admin, "<createDirectoryProvider><providerName>x</providerName>"
                + "<providerType>activedirectory</providerType><url>ldap://h</url><domainName>d.com</domainName></createDirectoryProvider>"));
        // None of the refused creations left a provider named x behind.
        assertFalse(texts(s_server.ok(s_admin, "<getDirectoryProviders/>"), "directoryProvider/directoryProviderName").contains("x"));
    }

    @Test
    void aProviderMovedBeforeItselfKeepsItsPlace() throws Exception {
        // Two providers with their own realms, both pointing at the same LDAP server.
        for (String name : List.of("m1", "m2")) {
            s_server.ok(s_admin, "<createDirectoryProvider><providerName>" + name + "</providerName><realm>" + name + "</realm>"
                    + ldapSettings() + "</createDirectoryProvider>");
        }
        // Moving a provider before itself is accepted and changes nothing.
        s_server.ok(s_admin, "<moveDirectoryProvider><providerName>m1</providerName><beforeProviderName>m1</beforeProviderName></moveDirectoryProvider>");
        List<String> names = texts(s_server.ok(s_admin, "<getDirectoryProviders/>"), "directoryProvider/directoryProviderName");
        // m2 still comes right after m1. The list is included in the failure message.
        assertEquals(names.indexOf("m1") + 1, names.indexOf("m2"), names.toString());
        // A before-name that matches no provider is refused.
        assertEquals("NoSuchDirectoryProvider", s_server.error(s_admin, "<moveDirectoryProvider><providerName>m1</providerName>"
                + "<beforeProviderName>none</beforeProviderName></moveDirectoryProvider>"));
        // Both providers are deleted, because the later test expects exactly second and corp in
        // the list and a single position "0".
        for (String name : List.of("m1", "m2")) {
            s_server.ok(s_admin, "<deleteDirectoryProvider><providerName>" + name + "</providerName></deleteDirectoryProvider>");
        }
    }

    @Test
    void anLdapProviderLogsItsUsersInWithTheirGroups() throws Exception {
        // The settings are tested inline without storing a provider; useDefaults is sent with
        // them. The test logs in as alice.
        Element test = s_server.ok(s_admin, "<testDirectoryProvider>" + ldapSettings()
                + "<useDefaults>1</useDefaults><userName>alice</userName><password>alicepw</password></testDirectoryProvider>");
        // The "//" form finds testResult at any depth in the answer. The test expects three
        // results, all SUCCESS.
        assertEquals(List.of("SUCCESS", "SUCCESS", "SUCCESS"), texts(test, "//testResult"));
        // The test reports alice's group from the devs entry's member attribute.
        assertEquals(List.of("devs"), texts(test, "//groupList/group"));

        s_server.ok(s_admin, "<createDirectoryProvider><providerName>corp</providerName>" + ldapSettings() + "</createDirectoryProvider>");
        // The stored manager password does not contain the plain text.
        assertFalse(new JdbcTemplate(s_server.bean(DataSource.class)).queryForObject(
                "SELECT managerPassword FROM ec_directory_provider WHERE name = 'corp'", String.class).contains("managerpw"));
        // Bob has never logged in, yet getUser and getGroup resolve him and devs through corp.
        assertEquals("corp", s_server.ok(s_admin, "<getUser><userName>bob</userName></getUser>").element("user").elementText("providerName"));
        assertEquals("corp", s_server.ok(s_admin, "<getGroup><groupName>devs</groupName></getGroup>").element("group").elementText("providerName"));
        assertEquals("InvalidCredentials", s_server.error(null, "<login><userName>alice</userName><password>bad</password></login>"));
        // Alice logs in with her LDAP password, which creates her record in the server.
        s_server.login("alice", "alicepw");

        Element alice = s_server.ok(s_admin, "<getUser><userName>alice</userName></getUser>").element("user");
        assertEquals("corp", alice.elementText("providerName"));
        // Directory users are not mutable, which is why modifyUser on alice is refused at 219.
        assertEquals("0", alice.elementText("mutable"));
        assertEquals("alice@example.com", alice.elementText("email"));
        // The group names sit directly under the user element, so the path has a single step.
        assertEquals(List.of("devs"), texts(alice, "groupName"));
        // With providerName, getGroup asks corp for devs, and corp returns its member alice.
        assertEquals(List.of("alice"), texts(s_server.ok(s_admin, "<getGroup><groupName>devs</groupName>"
                + "<providerName>corp</providerName></getGroup>"), "group/userName"));
        // The filter a* with includeAll lists admin and alice, in this order.
        assertEquals(List.of("admin", "alice"), texts(s_server.ok(s_admin, "<getUsers><filter>a*</filter><includeAll>1</includeAll></getUsers>"), "user/userName"));
        assertEquals("AccessDenied", s_server.error(s_admin, "<modifyUser><userName>alice</userName><email>x@y</email></modifyUser>"));

        // A provider with a realm names its users name@realm; providers are asked in their order.
        s_server.ok(s_admin, "<createDirectoryProvider><providerName>second</providerName><realm>two</realm>" + ldapSettings()
                + "</createDirectoryProvider>");
        // Through the realm "two", the same LDAP entry bob logs in as bob@two.
        s_server.login("bob@two", "bobpw");
        s_server.ok(s_admin, "<modifyDirectoryProvider><providerName>second</providerName><realm>three</realm></modifyDirectoryProvider>");
        // After the realm changes to three, bob logs in as bob@three.
        s_server.login("bob@three", "bobpw");
        // The earlier name bob@two is still listed after the realm change.
        assertTrue(texts(s_server.ok(s_admin, "<getUsers/>"), "user/userName").containsAll(List.of("alice", "bob@two", "bob@three")));
        s_server.ok(s_admin, "<moveDirectoryProvider><providerName>second</providerName><beforeProviderName>corp</beforeProviderName></moveDirectoryProvider>");
        // After the move, second comes before corp, and these two are the only providers.
        assertEquals(List.of("second", "corp"), texts(s_server.ok(s_admin, "<getDirectoryProviders/>"), "directoryProvider/directoryProviderName"));
        s_server.ok(s_admin, "<deleteDirectoryProvider><providerName>second</providerName></deleteDirectoryProvider>");
        // Corp is left alone and its position is "0".
        assertEquals(List.of("0"), texts(s_server.ok(s_admin, "<getDirectoryProviders/>"), "directoryProvider/position"));
        // With second deleted, the login as bob@two is refused.
        assertEquals("InvalidCredentials", s_server.error(null, "<login><userName>bob@two</userName><password>bobpw</password></login>"));
    }
}
