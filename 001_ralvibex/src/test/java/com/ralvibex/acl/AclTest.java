/*
 * Runs one ApiFixture server for the whole class, registering each operation under a request name.
 * Before the tests it logs in an administrator and a user bob, who belongs to group devs. Each
 * test sends XML requests as one of the two sessions and asserts either the response element or
 * the error code. State persists between tests, so each test works on its own project name.
 * Helpers build access control entry requests and parse checkAccess responses.
 */
package com.ralvibex.acl;

import com.ralvibex.commander.api.BreakOrRestoreAclInheritanceOperation;
import com.ralvibex.commander.api.ChangeOwnerOperation;
import com.ralvibex.commander.api.CheckAccessOperation;
import com.ralvibex.commander.api.CreateOrModifyAclEntryOperation;
import com.ralvibex.commander.api.CreateOrModifyCredentialOperation;
import com.ralvibex.commander.api.CreateOrModifyGroupOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.CreateOrModifyUserOperation;
import com.ralvibex.commander.api.DeleteAclEntryOperation;
import com.ralvibex.commander.api.GetAccessOperation;
import com.ralvibex.commander.api.GetAclEntryOperation;
import com.ralvibex.commander.api.GetProjectOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.client.domain.Access;
import com.ralvibex.commander.client.domain.AccessPrivileges;
import com.ralvibex.commander.client.domain.impl.AccessPrivilegesImpl;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Access control entries, inheritance through the access control lists, and ownership.
 */
class AclTest {
    /**
     * Filled by String.format with a project name, to test whether bob can read that project.
     */
    private static final String READ_PROJECT = "<getProject><projectName>%s</projectName></getProject>";
    private static ApiFixture s_server;
    private static String s_admin;
    private static String s_bob;

    @BeforeAll
    static void start() throws Exception {
        // Two instances of one operation: the default one breaks inheritance, and the one with
        // setInheriting(true) restores it, each under its own request name.
        BreakOrRestoreAclInheritanceOperation breakInheritance = new BreakOrRestoreAclInheritanceOperation();
        BreakOrRestoreAclInheritanceOperation restoreInheritance = new BreakOrRestoreAclInheritanceOperation();
        restoreInheritance.setInheriting(true);
        // The same create-or-modify operation class is registered twice for ACL entries, and the
        // CrudMode given with it separates createAclEntry from modifyAclEntry.
        s_server = new ApiFixture("acls")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createGroup", new CreateOrModifyGroupOperation(), CrudMode.CREATE)
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("getProject", new GetProjectOperation())
                .operation("createCredential", new CreateOrModifyCredentialOperation(), CrudMode.CREATE)
                .operation("createAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.CREATE)
                .operation("modifyAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.UPDATE)
                .operation("deleteAclEntry", new DeleteAclEntryOperation())
                .operation("getAclEntry", new GetAclEntryOperation())
                .operation("getAccess", new GetAccessOperation())
                .operation("checkAccess", new CheckAccessOperation())
                .operation("breakAclInheritance", breakInheritance)
                .operation("restoreAclInheritance", restoreInheritance)
                .operation("changeOwner", new ChangeOwnerOperation())
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        s_server.ok(s_admin, "<createGroup><groupName>devs</groupName></createGroup>");
        // bob is created in group devs so that entries for group:devs apply to him.
        s_server.ok(s_admin, "<createUser><userName>bob</userName><password>bobpw</password><groupName>devs</groupName></createUser>");
        s_bob = s_server.login("bob", "bobpw");
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * principal has the form type:name, so group:devs gives principalType group and principalName
     * devs. privileges is inserted as given, so an empty string sends an entry with no privileges.
     */
    private static String entry(String request, String object, String principal, String privileges) {
        return "<" + request + ">" + object + "<principalType>" + principal.split(":")[0] + "</principalType><principalName>"
                + principal.split(":")[1] + "</principalName>" + privileges + "</" + request + ">";
    }

    private static AccessPrivileges checkAccess(String session, String object) throws Exception {
        // Wraps the checkAccess response so that its privileges can be read as Access values.
        return new AccessPrivilegesImpl(new CommanderObjectImpl(s_server.ok(session, "<checkAccess>" + object + "</checkAccess>")));
    }

    @Test
    void entriesAreInheritedUntilInheritanceIsBroken() throws Exception {
        String project = "<projectName>inherited</projectName>";
        s_server.ok(s_admin, "<createProject>" + project + "</createProject>");
        // A new project gives bob no read access until some entry allows it.
        assertEquals("AccessDenied", s_server.error(s_bob, String.format(READ_PROJECT, "inherited")));
        assertEquals(Access.deny, checkAccess(s_bob, project).getReadPrivilege());

        // An entry on the "projects" system object reaches every project.
        String projects = "<systemObjectName>projects</systemObjectName>";
        s_server.ok(s_admin, entry("createAclEntry", projects, "group:devs", "<readPrivilege>allow</readPrivilege>"));
        // No error code now, because the group entry on the system object lets bob read.
        assertEquals("", s_server.error(s_bob, String.format(READ_PROJECT, "inherited")));
        AccessPrivileges access = checkAccess(s_bob, project);
        assertEquals(Access.allow, access.getReadPrivilege());
        // The entry allowed only read, so modify stays denied.
        assertEquals(Access.deny, access.getModifyPrivilege());

        Element objects = s_server.ok(s_admin, "<getAccess>" + project + "</getAccess>");
        // getAccess lists the chain the project inherits from, nearest first: the project, the
        // projects system object and the server.
        assertEquals(List.of("inherited", "projects", "server"), objects.elements("object").stream()
                .map(object -> object.elementText("objectName")).collect(Collectors.toList()));
        // Index 1 is the projects object, which holds the devs entry created above.
        assertEquals("devs", objects.elements("object").get(1).element("aclEntry").elementText("principalName"));

        // Once the project stops inheriting, only its own entries count: those it had, and what it inherited then.
        s_server.ok(s_admin, "<breakAclInheritance>" + project + "</breakAclInheritance>");
        assertEquals("", s_server.error(s_bob, String.format(READ_PROJECT, "inherited")));
        assertEquals("", s_server.error(s_admin, "<getProject>" + project + "</getProject>"));
        // With inheritance broken, only the project itself is listed, while
        // emulateRestoreInheritance shows the three objects that a restore would bring back.
        assertEquals(1, s_server.ok(s_admin, "<getAccess>" + project + "</getAccess>").elements("object").size());
        assertEquals(3, s_server.ok(s_admin, "<getAccess>" + project + "<emulateRestoreInheritance>1</emulateRestoreInheritance></getAccess>")
                .elements("object").size());
        s_server.ok(s_admin, "<restoreAclInheritance>" + project + "</restoreAclInheritance>");
        assertEquals("", s_server.error(s_bob, String.format(READ_PROJECT, "inherited")));

        // A deny on the object itself wins over what it inherits.
        s_server.ok(s_admin, entry("createAclEntry", project, "user:bob", "<readPrivilege>deny</readPrivilege>"));
        assertEquals("AccessDenied", s_server.error(s_bob, String.format(READ_PROJECT, "inherited")));
    }

    @Test
    void entriesAreCreatedModifiedAndDeletedOnce() throws Exception {
        String project = "<projectName>entries</projectName>";
        s_server.ok(s_admin, "<createProject>" + project + "</createProject>");
        // Modifying before any entry exists fails rather than creating one.
        assertEquals("NoSuchAclEntry", s_server.error(s_admin, entry("modifyAclEntry", project, "user:bob", "")));
        s_server.ok(s_admin, entry("createAclEntry", project, "user:bob", "<readPrivilege>allow</readPrivilege><modifyPrivilege>deny</modifyPrivilege>"));
        // A second create for the same principal fails, even with no privileges given.
        assertEquals("DuplicateAclEntry", s_server.error(s_admin, entry("createAclEntry", project, "user:bob", "")));
        // bob's own entry denies modify, so he cannot change it to allow himself.
        assertEquals("AccessDenied", s_server.error(s_bob, entry("modifyAclEntry", project, "user:bob", "<modifyPrivilege>allow</modifyPrivilege>")));

        s_server.ok(s_admin, entry("modifyAclEntry", project, "user:bob", "<executePrivilege>allow</executePrivilege>"));
        Element aclEntry = s_server.ok(s_admin, entry("getAclEntry", project, "user:bob", "")).element("aclEntry");
        // The modify named only executePrivilege, and the entry comes back without readPrivilege.
        // dom4j's elementText gives null for the missing child, and concatenation prints it as
        // null.
        assertEquals("execute allow, read null", "execute " + aclEntry.elementText("executePrivilege") + ", read " + aclEntry.elementText("readPrivilege"));

        s_server.ok(s_admin, entry("deleteAclEntry", project, "user:bob", ""));
        assertEquals("NoSuchAclEntry", s_server.error(s_admin, entry("getAclEntry", project, "user:bob", "")));
        // An unknown project gives NoSuchProject rather than NoSuchAclEntry.
        assertEquals("NoSuchProject", s_server.error(s_admin, entry("getAclEntry", "<projectName>none</projectName>", "user:bob", "")));
    }

    @Test
    void ownershipIsTakenWithModifyOnTheContainerAndGivenByAdministrators() throws Exception {
        String project = "<projectName>owned</projectName>";
        s_server.ok(s_admin, "<createProject>" + project + "</createProject>");
        s_server.ok(s_admin, "<createCredential>" + project + "<credentialName>key</credentialName><userName>u</userName>"
                + "<password>p</password></createCredential>");
        String credential = project + "<credentialName>key</credentialName>";
        // Without modify on the project, bob cannot take ownership of its credential.
        assertEquals("AccessDenied", s_server.error(s_bob, "<changeOwner>" + credential + "</changeOwner>"));
        s_server.ok(s_admin, entry("createAclEntry", project, "user:bob", "<modifyPrivilege>allow</modifyPrivilege>"));
        // With no newOwnerName, changeOwner makes the caller the owner, as the response's owner
        // element shows.
        assertEquals("bob", s_server.ok(s_bob, "<changeOwner>" + credential + "</changeOwner>").element("credential").elementText("owner"));

        // Even with modify on the project, bob cannot give the project away to the administrator.
        assertEquals("AccessDenied", s_server.error(s_bob, "<changeOwner>" + project + "<newOwnerName>admin</newOwnerName></changeOwner>"));
        // The administrator can hand the project to bob by naming him in newOwnerName.
        assertEquals("bob", s_server.ok(s_admin, "<changeOwner>" + project + "<newOwnerName>bob</newOwnerName></changeOwner>")
                .element("project").elementText("owner"));
    }
}
