/*
 * Deletes a project credential named in the request path by passing the loaded credential to the
 * credential factory and reporting success without a result. A credential that cannot be loaded is
 * skipped rather than treated as an error, so the request still succeeds.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a credential.", mode = CrudMode.DELETE)
@Permission(type = Project.class, privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/credentials/{credentialName}")
public class DeleteCredentialOperation extends AbstractCredentialOperation<CredentialArguments, Void> {

    public DeleteCredentialOperation() {
        super(CredentialArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<CredentialArguments, Void> context) throws InterruptedException {
        super.perform(context);
        PersistentCredential credential = m_entityLocator.load(context);

        // This null check is what turns deleting an absent credential into a quiet success instead
        // of a factory call with null.
        if (credential != null) {
            m_credentialFactory.delete(credential);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
