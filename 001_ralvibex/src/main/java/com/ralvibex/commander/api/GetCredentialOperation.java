/*
 * Fetches one credential by project and credential name and returns it as the outcome, inside a
 * read-only transaction. Access is declared through the Permission annotation as read privilege on
 * PersistentCredential.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Find a credential by name.",
    mode        = CrudMode.READ)

@Permission(privilege = Privilege.read, type = PersistentCredential.class)

@RestMapping("/projects/{projectName}/credentials/{credentialName}")

public class GetCredentialOperation extends AbstractCredentialOperation<CredentialArguments, PersistentCredential>
{
    public GetCredentialOperation()
    {
        super(CredentialArguments.class);

        setMode(CrudMode.READ);
    }

    @Override @Transactional(readOnly = true)
    public void perform(
        @NotNull final OperationContext<CredentialArguments, PersistentCredential> context)
        throws InterruptedException
    {
        super.perform(context);

        // loadRequired resolves the credential from the names carried in the context's arguments.
        final PersistentCredential      credential = m_entityLocator.loadRequired(context);

        context.setOutcome(new SuccessWithResult(credential));
    }

    @NotNull @Override @SuppressWarnings("ConstantConditions")
    public String getLabel(
        @NotNull final OperationContext context)
    {
        // Overridden only to carry the annotations and otherwise returns the superclass label.
        return super.getLabel(context);
    }
}
