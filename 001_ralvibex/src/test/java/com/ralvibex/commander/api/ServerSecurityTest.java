/*
 * Drives user, group, session, access-control and credential commands against one server that the
 * harness starts per class, with the administrator logged in. Each test creates its own users,
 * groups and projects under distinct names, because they all share that server. Where a test logs
 * in as a less-privileged user, it sends requests with that user's session and expects the error
 * codes the server returns for refusals. Success goes through ok and failure through error. One
 * test also starts an in-memory LDAP directory and registers it as a directory provider. It
 * removes the providers and stops the directory in a finally block whatever the outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.Access;
import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.User;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Users, groups and sessions, access control lists and credentials, through a
 * client of the server as its main starts it.
 */
class ServerSecurityTest {
    /**
     * The single server shared by every test in the class; start creates it and stop closes it.
     */
    private static ServerHarness s_server;
    private static CommanderRequestFactory s_requests;
    /**
     * Admin session id used for setup requests; the tests also pass other users' sessions, or null
     * for none.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        s_server = new ServerHarness("serverSecurity");
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    @Test
    void usersLogInWithTheirGroupsAndTheirSessionsEndWithLogout() throws Exception {
        // Membership is checked from both sides: in the user's group list and in the group's list
        // of user names.
        s_server.ok(s_admin, s_requests.createCreateGroupRequest().setGroupName("devs"));
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("carol").setPassword("carolpw")
                .setEmail("carol@example.com"));
        s_server.ok(s_admin, raw("addUsersToGroup", "groupName", "devs", "userName", "carol"));
        User carol = s_server.ok(s_admin, s_requests.createGetUserRequest().setUserName("carol"));
        assertEquals("carol@example.com", carol.getEmail());
        assertEquals(List.of("devs"), List.copyOf(carol.getGroups()));
        assertEquals(List.of("carol"), List.copyOf(s_server.ok(s_admin, s_requests.createGetGroupRequest()
                .setGroupName("devs")).getUserNames()));
        assertTrue(s_server.ok(s_admin, s_requests.createGetGroupsRequest()).stream()
                .anyMatch(group -> "devs".equals(group.getName())));

        // A null session marks the login as anonymous; the wrong password must yield
        // InvalidCredentials rather than a session.
        assertEquals("InvalidCredentials", s_server.error(null, s_requests.createLoginRequest().setUserName("carol")
                .setPassword("wrong")));
        String session = s_server.login("carol", "carolpw");
        // An ordinary user's session exists but is not allowed to read another user's record.
        assertEquals("AccessDenied", s_server.error(session, s_requests.createGetUserRequest().setUserName("admin")));
        s_server.ok(session, s_requests.createLogoutRequest());
        // After logout the same session id fails as expired, which is a different error from the
        // missing-session case on the next line.
        assertEquals("ExpiredSession", s_server.error(session, s_requests.createGetUserRequest().setUserName("admin")));
        assertEquals("InvalidSessionId", s_server.error(null, s_requests.createGetUsersRequest()));

        s_server.ok(s_admin, raw("removeUsersFromGroup", "groupName", "devs", "userName", "carol"));
        // Removing the only membership is expected to leave the user with an empty group list, not
        // a null one.
        assertEquals(List.of(), List.copyOf(s_server.ok(s_admin, s_requests.createGetUserRequest().setUserName("carol"))
                .getGroups()));
        s_server.ok(s_admin, s_requests.createDeleteUserRequest().setUserName("carol"));
        assertEquals("NoSuchUser", s_server.error(s_admin, s_requests.createGetUserRequest().setUserName("carol")));
    }

    @Test
    void groupsAreListedOnceAndLoseTheirDeletedMembers() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateGroupRequest().setGroupName("qa"));
        for (String name : List.of("dan", "eve")) {
            s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName(name).setPassword("pw"));
            s_server.ok(s_admin, raw("addUsersToGroup", "groupName", "qa", "userName", name));
        }
        // The group has two members but must appear exactly once in the listing, so members must
        // not multiply group rows.
        assertEquals(1, s_server.ok(s_admin, s_requests.createGetGroupsRequest()).stream()
                .filter(group -> "qa".equals(group.getName())).count());
        s_server.ok(s_admin, s_requests.createDeleteUserRequest().setUserName("dan"));
        // Deleting a member is expected to drop that member from the group's own list.
        assertEquals(List.of("eve"), List.copyOf(s_server.ok(s_admin, s_requests.createGetGroupRequest().setGroupName("qa"))
                .getUserNames()));
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("dan").setPassword("pw"));
        // Re-creating a user under a deleted user's name must not bring back the old membership.
        assertEquals(List.of(), List.copyOf(s_server.ok(s_admin, s_requests.createGetUserRequest().setUserName("dan")).getGroups()));

        // Two providers that both answer a user's groups.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener pick a free port, which is read back through getListenPort when
        // the provider URLs are built.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: uid=amy,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: amy", "cn: Amy", "sn: A");
        // The group names its member by the user's full DN, which is how groupOfNames entries
        // record membership.
        ldap.add("dn: cn=ops,dc=example,dc=com", "objectClass: groupOfNames", "cn: ops", "member: uid=amy,dc=example,dc=com");
        ldap.startListening();
        try {
            // Both providers point at the same directory with groups enabled, so the user's group
            // is reported by two sources.
            for (String provider : List.of("one", "two")) {
                s_server.ok(s_admin, raw("createDirectoryProvider", "providerName", provider, "providerType", "ldap",
                        "url", "ldap://localhost:" + ldap.getListenPort() + "/dc=example,dc=com", "enableGroups", "1"));
            }
            // The user exists only in the directory, and its one group must appear once even
            // though two providers return it.
            assertEquals(List.of("ops"), s_server.<CommanderObject>ok(s_admin, raw("getUser", "userName", "amy")).getChild("user")
                    .getIntrinsicList("groupName"));
        } finally {
            // Cleanup runs in finally so that a failed assertion does not leave providers on the
            // shared server or the directory still listening.
            for (String provider : List.of("one", "two")) {
                s_server.ok(s_admin, raw("deleteDirectoryProvider", "providerName", provider));
            }
            // Passing true also closes the connections that are still open when the directory
            // stops.
            ldap.shutDown(true);
        }
    }

    @Test
    void accessControlEntriesGrantAndInheritanceCarriesThem() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("dave").setPassword("davepw"));
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("access"));
        String dave = s_server.login("dave", "davepw");
        // Before any entry grants access, both the project read and the access check report a
        // denial for the new user.
        assertEquals("AccessDenied", s_server.error(dave, s_requests.createGetProjectRequest().setProjectName("access")));
        assertEquals(Access.deny, s_server.ok(dave, s_requests.createCheckAccessRequest().setProjectName("access"))
                .getReadPrivilege());

        // The read grant is placed on the projects system object, not on the project itself, so
        // the project reaches it through inheritance.
        s_server.ok(s_admin, raw("createAclEntry", "systemObjectName", "projects", "principalType", "user",
                "principalName", "dave", "readPrivilege", "allow"));
        assertEquals("access", s_server.ok(dave, s_requests.createGetProjectRequest().setProjectName("access")).getName());
        assertEquals(Access.allow, s_server.ok(dave, s_requests.createCheckAccessRequest().setProjectName("access"))
                .getReadPrivilege());
        CommanderObject objects = s_server.ok(s_admin, raw("getAccess", "projectName", "access"));
        // The objects are listed from the project upward through the projects object to the
        // server, which is the chain its access is inherited along.
        assertEquals(List.of("access", "projects", "server"), objects.getChildList("object").stream()
                .map(object -> ((CommanderObject) object).get("objectName")).collect(Collectors.toList()));

        // Breaking inheritance keeps what each one held on the project; later changes above it do not reach it.
        s_server.ok(s_admin, raw("breakAclInheritance", "projectName", "access"));
        s_server.ok(s_admin, raw("deleteAclEntry", "systemObjectName", "projects", "principalType", "user", "principalName", "dave"));
        assertEquals("access", s_server.ok(dave, s_requests.createGetProjectRequest().setProjectName("access")).getName());
        assertEquals("access", s_server.ok(s_admin, s_requests.createGetProjectRequest().setProjectName("access")).getName());
        // Once inheritance is restored, the project-level entry for the user is given modify
        // privilege and read back as the string allow.
        s_server.ok(s_admin, raw("restoreAclInheritance", "projectName", "access"));
        s_server.ok(s_admin, raw("modifyAclEntry", "projectName", "access", "principalType", "user", "principalName", "dave",
                "modifyPrivilege", "allow"));
        assertEquals("allow", s_server.<CommanderObject>ok(s_admin, raw("getAclEntry", "projectName", "access",
                "principalType", "user", "principalName", "dave")).getChild("aclEntry").get("modifyPrivilege"));
        // changeOwner replies with the updated project, whose owner field is read directly from
        // that reply.
        assertEquals("dave", s_server.<CommanderObject>ok(s_admin, raw("changeOwner", "projectName", "access",
                "newOwnerName", "dave")).getChild("project").get("owner"));
        // The entry on the projects object was deleted while inheritance was broken, so looking it
        // up there now fails.
        assertEquals("NoSuchAclEntry", s_server.error(s_admin, raw("getAclEntry", "systemObjectName", "projects",
                "principalType", "user", "principalName", "dave")));
    }

    @Test
    void credentialsKeepTheirPasswordsAndAreAttachedToSteps() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("creds"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("creds").setProcedureName("deploy"));
        s_server.ok(s_admin, s_requests.createCreateStepRequest().setProjectName("creds").setProcedureName("deploy")
                .setStepName("push").setCommand("echo push"));
        Credential created = s_server.ok(s_admin, s_requests.createCreateCredentialRequest().setProjectName("creds")
                .setCredentialName("db").setUserName("dbuser").setPassword("secret"));
        assertEquals("dbuser", created.getUserName());
        Credential read = s_server.ok(s_admin, s_requests.createGetCredentialRequest().setProjectName("creds")
                .setCredentialName("db"));
        assertEquals("dbuser", read.getUserName());
        // The stored password must not be returned on read; the second argument is the failure
        // message, showing what came back.
        assertTrue(read.getPassword() == null || read.getPassword().isEmpty(), read.getPassword());
        assertEquals(List.of("db"), s_server.ok(s_admin, s_requests.createGetCredentialsRequest().setProjectName("creds"))
                .stream().map(Credential::getName).collect(Collectors.toList()));

        // The credential is first attached to a single step, then detached, and the step's set of
        // attached credentials is checked after each change.
        s_server.ok(s_admin, s_requests.createAttachCredentialRequest().setProjectName("creds").setProcedureName("deploy")
                .setStepName("push").setCredentialName("db"));
        assertEquals(Set.of("db"), s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("creds")
                .setProcedureName("deploy").setStepName("push")).getAttachedCredentials());
        s_server.ok(s_admin, raw("detachCredential", "projectName", "creds", "procedureName", "deploy", "stepName", "push",
                "credentialName", "db"));
        assertEquals(Set.of(), s_server.ok(s_admin, s_requests.createGetStepRequest().setProjectName("creds")
                .setProcedureName("deploy").setStepName("push")).getAttachedCredentials());
        // At procedure level the credential is both named on the procedure and attached to it, so
        // deleting it must clear both.
        s_server.ok(s_admin, s_requests.createModifyProcedureRequest().setProjectName("creds").setProcedureName("deploy")
                .setCredentialName("db"));
        s_server.ok(s_admin, s_requests.createAttachCredentialRequest().setProjectName("creds").setProcedureName("deploy")
                .setCredentialName("db"));
        assertEquals(Set.of("db"), s_server.ok(s_admin, s_requests.createGetProcedureRequest().setProjectName("creds")
                .setProcedureName("deploy")).getAttachedCredentials());
        s_server.ok(s_admin, s_requests.createDeleteCredentialRequest().setProjectName("creds").setCredentialName("db"));
        CommanderObject procedure = s_server.<CommanderObject>ok(s_admin, raw("getProcedure", "projectName", "creds",
                "procedureName", "deploy")).getChild("procedure");
        // get returns null once the name is cleared, and string concatenation turns that into
        // "null"; the emptied list prints as [].
        assertEquals("null []", procedure.get("credentialName") + " " + procedure.getIntrinsicList("attachedCredentials/credentialName"));
        assertEquals("NoSuchCredential", s_server.error(s_admin, s_requests.createGetCredentialRequest().setProjectName("creds")
                .setCredentialName("db")));
    }

    @Test
    void aUserRenamedWithGroupsGivenHasJustThoseGroupsUnderItsNewName() throws Exception {
        for (String group : List.of("old-team", "new-team")) {
            s_server.ok(s_admin, s_requests.createCreateGroupRequest().setGroupName(group));
        }
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("frank").setPassword("pw"));
        s_server.ok(s_admin, raw("addUsersToGroup", "groupName", "old-team", "userName", "frank"));
        // Renaming with a group given replaces the old membership rather than adding to it, so
        // only the new group should remain.
        s_server.ok(s_admin, raw("modifyUser", "userName", "frank", "newName", "fred", "groupName", "new-team"));
        assertEquals(List.of("new-team"), List.copyOf(s_server.ok(s_admin, s_requests.createGetUserRequest()
                .setUserName("fred")).getGroups()));
        // The group must list the member under its new name.
        assertEquals(List.of("fred"), List.copyOf(s_server.ok(s_admin, s_requests.createGetGroupRequest()
                .setGroupName("new-team")).getUserNames()));
    }

    @Test
    void aUserWhoMayOnlyReadTheAdminAndTestObjectsDumpsNoHeapAndWritesNoStatisticsFile() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateUserRequest().setUserName("reader").setPassword("readerpw"));
        // The user gets read access on the admin and test system objects only, with no other
        // privilege.
        for (String systemObject : List.of("admin", "test")) {
            s_server.ok(s_admin, raw("createAclEntry", "systemObjectName", systemObject, "principalType", "user",
                    "principalName", "reader", "readPrivilege", "allow"));
        }
        String reader = s_server.login("reader", "readerpw");
        assertEquals("AccessDenied", s_server.error(reader, raw("dumpHeap", "fileName",
                System.getProperty("java.io.tmpdir") + "/reader-heap.hprof")));
        // The temporary file is filled first so that any write by the refused command would show
        // up as changed content.
        Path file = Files.createTempFile("statistics", ".txt");
        Files.writeString(file, "kept");
        assertEquals("AccessDenied", s_server.error(reader, raw("dumpStatistics", "fileName", file)));
        assertEquals("kept", Files.readString(file));
        // Without a file name the same command succeeds for this user.
        s_server.ok(reader, raw("dumpStatistics"));
    }
}
