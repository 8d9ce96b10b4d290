/*
 * Creates or updates a project credential in one operation, with annotations binding it to
 * create/update API modes, a DSL method, permission checks and two REST endpoints. perform first
 * looks up an existing credential. When none is found it loads the required project, creates the
 * credential with a password encrypted together with the user name, and grants the calling user
 * privileges. On both paths it then applies an optional rename, replaces user name and password in
 * update mode, and copies description and recovery flag when supplied. The credential becomes the
 * operation's success result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.base.Strings;

import org.jetbrains.annotations.NotNull;

@Apis({@Api(mode = CrudMode.CREATE, description = "Creates a new credential for a project.", minRequiredArgs = 2),
        @Api(mode = CrudMode.UPDATE, description = "Modifies an existing credential.")})
@DslMapping(method = "credential", positionalArguments = {"credentialName", "userName", "password"},
        description = "A username/password stored in the server as encrypted data. Typically used in an agent context " +
                "to authenticate with a third-party system. The password value is not available in the web context " +
                "for security reasons, so this object has no getPassword method.")
@Permissions({@Permission(privilege = Privilege.modify, modes = CrudMode.CREATE, type = Project.class),
        @Permission(privilege = Privilege.modify, modes = CrudMode.UPDATE, type = PersistentCredential.class)})
@RestMappings({@RestMapping(method = HttpMethod.POST, value = "/projects/{projectName}/credentials"),
        @RestMapping(method = HttpMethod.PUT, value = "/projects/{projectName}/credentials/{credentialName}")})
public class CreateOrModifyCredentialOperation extends AbstractCredentialOperation<CreateOrModifyCredentialArguments, PersistentCredential> {
    public CreateOrModifyCredentialOperation() {
        super(CreateOrModifyCredentialArguments.class);
    }

    // Injected through Lazywired; encrypt receives the user name alongside the password in both
    // the create and update paths.
    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyCredentialArguments, PersistentCredential> context) throws InterruptedException {
        super.perform(context);
        // The create branch is chosen by this lookup returning null, not by getMode().
        PersistentCredential credential = m_entityLocator.load(context);
        CreateOrModifyCredentialArguments args = context.getArguments();
        String userName = args.getUserName();
        String password = args.getPassword();

        if (credential == null) {
            // Create
            final Project project = m_entityLocator.loadRequired(context, Type.project);
            // The raw user name, possibly null, is stored as the user name, while encryption
            // receives nullToEmpty substitutes for a missing user name or password.
            credential = m_credentialFactory.createPersistentCredential(project,
                    args.getCredentialName(), userName,
                    m_passwordCrypter.encrypt(Strings.nullToEmpty(userName), Strings.nullToEmpty(password)));

            // Default privileges
            m_aclManager.addPrivileges(credential, PrincipalType.user, context.getUserName(), Privileges.ALL, Privileges.NONE);
        }

        final String newName = args.getNewName();
        // Rename runs after the create branch, so a credential created in this call can also be
        // renamed in it; null or empty names are skipped.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null; // to make inspector happy
            m_credentialFactory.rename(context, credential, newName);
        }

        // The user name is set before the password is encrypted, so when both are given the new
        // name is used. For example, an update with userName "bob" and password "x" encrypts with
        // "bob". An update with only userName "bob" leaves the stored ciphertext as it was.
        if (getMode() == CrudMode.UPDATE) {
            if (userName != null) {
                credential.setUserName(userName);
            }
            if (password != null) {
                credential.setPassword(m_passwordCrypter.encrypt(credential.getUserName(), password));
            }
        }

        String description = args.getDescription();
        // Null leaves the description unchanged; any non-null value, including an empty one,
        // overwrites it.
        if (description != null) {
            credential.setDescription(description);
        }

        // Boxed Boolean, so null means "not supplied" and leaves the flag as it is, distinct from
        // false.
        final Boolean passwordRecoveryAllowed = args.isPasswordRecoveryAllowed();

        if (passwordRecoveryAllowed != null) {
            credential.setPasswordRecoveryAllowed(passwordRecoveryAllowed);
        }

        context.setOutcome(new SuccessWithResult<>(credential));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext operationContext) {
        return super.getLabel(operationContext);
    }
}
