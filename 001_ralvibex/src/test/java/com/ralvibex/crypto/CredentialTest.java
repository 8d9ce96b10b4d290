/*
 * Exercises the credential operations end to end against one ApiFixture server, started once for
 * the class and shared by every test, with an admin session. Tests send XML requests through ok
 * and error and check the replies. They also read the stored password column straight from the
 * database and decrypt it with the server's PasswordCrypter bean, passing the credential's user
 * name. The server's data lasts across tests, so each test works in its own projects (vault,
 * shared, runner, keys). The last test builds PasswordCrypter objects directly on temporary
 * folders and does not touch the server.
 */
package com.ralvibex.crypto;

import com.ralvibex.commander.api.AttachOrDetachCredentialOperation;
import com.ralvibex.commander.api.CreateOrModifyAclEntryOperation;
import com.ralvibex.commander.api.CreateOrModifyCredentialOperation;
import com.ralvibex.commander.api.CreateOrModifyProcedureOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.CreateOrModifyStepOperation;
import com.ralvibex.commander.api.CreateOrModifyUserOperation;
import com.ralvibex.commander.api.DeleteCredentialOperation;
import com.ralvibex.commander.api.GetCredentialOperation;
import com.ralvibex.commander.api.GetCredentialsOperation;
import com.ralvibex.commander.api.GetStepOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Credentials: stored encrypted, readable by whom their entries allow, run as and attached.
 */
class CredentialTest {
    /**
     * Created in start and closed in stop, so every test sees the objects that earlier tests
     * created.
     */
    private static ApiFixture s_server;
    /**
     * Session string returned by login and passed as the first argument of every admin request.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // One class serves both create and modify, told apart by CrudMode CREATE or UPDATE. The
        // attach/detach class works the same way, with CREATE for attach and DELETE for detach.
        s_server = new ApiFixture("credentials")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("modifyProcedure", new CreateOrModifyProcedureOperation(), CrudMode.UPDATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("getStep", new GetStepOperation())
                .operation("createAclEntry", new CreateOrModifyAclEntryOperation(), CrudMode.CREATE)
                .operation("createCredential", new CreateOrModifyCredentialOperation(), CrudMode.CREATE)
                .operation("modifyCredential", new CreateOrModifyCredentialOperation(), CrudMode.UPDATE)
                .operation("getCredential", new GetCredentialOperation())
                .operation("getCredentials", new GetCredentialsOperation())
                .operation("deleteCredential", new DeleteCredentialOperation())
                .operation("attachCredential", new AttachOrDetachCredentialOperation(), CrudMode.CREATE)
                .operation("detachCredential", new AttachOrDetachCredentialOperation(), CrudMode.DELETE)
                .start();
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * Reads the raw column through JDBC because the API never returns passwords. queryForObject
     * throws instead of returning null when no row or more than one row matches the name.
     */
    private static String storedPassword(String name) {
        return new JdbcTemplate(s_server.bean(DataSource.class))
                .queryForObject("SELECT password FROM ec_credential WHERE name = ?", String.class, name);
    }

    /**
     * Keeps the reply's order, so assertions on the list also check the order of credentials.
     */
    private static List<String> credentialNames(String session, String request) throws Exception {
        return s_server.ok(session, request).elements("credential").stream()
                .map(credential -> credential.elementText("credentialName")).collect(Collectors.toList());
    }

    @Test
    void passwordsAreStoredEncryptedAndNeverShown() throws Exception {
        s_server.ok(s_admin, "<createProject><projectName>vault</projectName></createProject>");
        Element response = s_server.ok(s_admin, "<createCredential><projectName>vault</projectName>"
                + "<credentialName>db</credentialName><userName>dbuser</userName><password>s3cret</password>"
                + "<description>the database</description></createCredential>").element("credential");
        // Wraps the reply element in the client domain object to check that its getters read
        // userName, projectName and description.
        Credential created = new CredentialImpl(new CommanderObjectImpl(response));
        assertEquals("dbuser vault the database", created.getUserName() + " " + created.getProjectName() + " " + created.getDescription());
        // The reply must carry no password element at all.
        assertNull(response.element("password"));
        PasswordCrypter crypter = s_server.bean(PasswordCrypter.class);
        // Decryption takes the user name as well, so the stored value only decrypts under dbuser.
        assertEquals("s3cret", crypter.decrypt("dbuser", storedPassword("db")));
        assertFalse(storedPassword("db").contains("s3cret"));

        // One modify changes the user, the password and the name (db to database). The stored
        // value must then decrypt under the new user, found by the new name.
        s_server.ok(s_admin, "<modifyCredential><projectName>vault</projectName><credentialName>db</credentialName>"
                + "<userName>other</userName><password>n3w</password><newName>database</newName></modifyCredential>");
        assertEquals("n3w", crypter.decrypt("other", storedPassword("database")));
        assertEquals("other", s_server.ok(s_admin, "<getCredential><projectName>vault</projectName><credentialName>database</credentialName>"
                + "</getCredential>").element("credential").elementText("userName"));
        // db2 exists only so that renaming it onto the taken name database can be refused with
        // DuplicateCredentialName.
        s_server.ok(s_admin, "<createCredential><projectName>vault</projectName><credentialName>db2</credentialName><userName>u</userName><password>p</password></createCredential>");
        assertEquals("DuplicateCredentialName", s_server.error(s_admin, "<modifyCredential><projectName>vault</projectName>"
                + "<credentialName>db2</credentialName><newName>database</newName></modifyCredential>"));

        s_server.ok(s_admin, "<deleteCredential><projectName>vault</projectName><credentialName>db2</credentialName></deleteCredential>");
        assertEquals("NoSuchCredential", s_server.error(s_admin, "<getCredential><projectName>vault</projectName><credentialName>db2</credentialName></getCredential>"));
        // Deleting db2 a second time is expected to succeed, so deleting a missing credential is
        // not an error.
        s_server.ok(s_admin, "<deleteCredential><projectName>vault</projectName><credentialName>db2</credentialName></deleteCredential>");
    }

    @Test
    void theCreatorMayUseItsCredentialsAndOthersSeeOnlyWhatTheyMayRead() throws Exception {
        s_server.ok(s_admin, "<createProject><projectName>shared</projectName></createProject>");
        s_server.ok(s_admin, "<createCredential><projectName>shared</projectName><credentialName>admins</credentialName><userName>u</userName><password>p</password></createCredential>");
        s_server.ok(s_admin, "<createUser><userName>eve</userName><password>evepw</password></createUser>");
        // The modify privilege on the project is what lets eve create her own credential in it.
        s_server.ok(s_admin, "<createAclEntry><projectName>shared</projectName><principalType>user</principalType>"
                + "<principalName>eve</principalName><modifyPrivilege>allow</modifyPrivilege></createAclEntry>");
        String eve = s_server.login("eve", "evepw");
        s_server.ok(eve, "<createCredential><projectName>shared</projectName><credentialName>eves</credentialName><userName>u</userName><password>p</password></createCredential>");

        // Admin sees both credentials in name order. With usableOnly=1, eve gets only the one she
        // created. A direct read of the admin's credential is refused with AccessDenied.
        assertEquals(List.of("admins", "eves"), credentialNames(s_admin, "<getCredentials><projectName>shared</projectName></getCredentials>"));
        assertEquals(List.of("eves"), credentialNames(eve, "<getCredentials><projectName>shared</projectName><usableOnly>1</usableOnly></getCredentials>"));
        assertEquals("AccessDenied", s_server.error(eve, "<getCredential><projectName>shared</projectName><credentialName>admins</credentialName></getCredential>"));
    }

    @Test
    void procedureRunsAsACredentialAndStepsHaveCredentialsAttached() throws Exception {
        s_server.ok(s_admin, "<createProject><projectName>runner</projectName></createProject>");
        // A second project so that a procedure in runner can name a credential from another
        // project by full path.
        s_server.ok(s_admin, "<createProject><projectName>keys</projectName></createProject>");
        s_server.ok(s_admin, "<createCredential><projectName>runner</projectName><credentialName>local</credentialName><userName>u</userName><password>p</password></createCredential>");
        s_server.ok(s_admin, "<createCredential><projectName>keys</projectName><credentialName>remote</credentialName><userName>u</userName><password>p</password></createCredential>");

        String procedure = "<projectName>runner</projectName><procedureName>build</procedureName>";
        // A bare name resolves within the procedure's own project.
        assertEquals("local", s_server.ok(s_admin, "<createProcedure>" + procedure + "<credentialName>local</credentialName></createProcedure>")
                .element("procedure").elementText("credentialName"));
        // A full path also works, and the reply gives only the short name remote.
        assertEquals("remote", s_server.ok(s_admin, "<modifyProcedure>" + procedure + "<credentialName>/projects/keys/credentials/remote"
                + "</credentialName></modifyProcedure>").element("procedure").elementText("credentialName"));
        assertEquals("NoSuchCredential", s_server.error(s_admin, "<modifyProcedure>" + procedure + "<credentialName>none</credentialName></modifyProcedure>"));
        // An empty credentialName clears the setting, and the reply then has no credentialName
        // element.
        assertNull(s_server.ok(s_admin, "<modifyProcedure>" + procedure + "<credentialName></credentialName></modifyProcedure>")
                .element("procedure").element("credentialName"));

        String step = procedure + "<stepName>compile</stepName>";
        s_server.ok(s_admin, "<createStep>" + step + "</createStep>");
        s_server.ok(s_admin, "<attachCredential>" + step + "<credentialName>local</credentialName></attachCredential>");
        Element attached = s_server.ok(s_admin, "<getStep>" + step + "</getStep>").element("step").element("attachedCredentials");
        assertEquals("local", attached.elementText("credentialName"));
        s_server.ok(s_admin, "<detachCredential>" + step + "<credentialName>local</credentialName></detachCredential>");
        // After detach, the attachedCredentials element is still present but has no credentialName
        // child.
        assertNull(s_server.ok(s_admin, "<getStep>" + step + "</getStep>").element("step").element("attachedCredentials").element("credentialName"));
        assertEquals("NoSuchCredential", s_server.error(s_admin, "<attachCredential>" + step + "<credentialName>none</credentialName></attachCredential>"));
        // Attached again so that deleting the credential itself can be shown to remove it from the
        // step as well.
        s_server.ok(s_admin, "<attachCredential>" + step + "<credentialName>local</credentialName></attachCredential>");
        s_server.ok(s_admin, "<deleteCredential><projectName>runner</projectName><credentialName>local</credentialName></deleteCredential>");
        assertNull(s_server.ok(s_admin, "<getStep>" + step + "</getStep>").element("step").element("attachedCredentials").element("credentialName"));
    }

    @Test
    void theKeyIsMadeOnceAndKeptInTheDataFolder() throws Exception {
        // A second PasswordCrypter on the same folder decrypts what the first one encrypted. A
        // crypter on a different folder fails with GeneralSecurityException.
        Path folder = Files.createTempDirectory("data");
        String encrypted = new PasswordCrypter(folder).encrypt("u", "pw");
        assertEquals("pw", new PasswordCrypter(folder).decrypt("u", encrypted));
        assertThrows(GeneralSecurityException.class, () -> new PasswordCrypter(folder.resolve("other")).decrypt("u", encrypted));
    }
}
