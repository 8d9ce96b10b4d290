/*
 * Loads one directory provider entity, located from the request's provider name, inside a
 * read-only transaction, and returns it unchanged as the success result. The class declares the
 * read privilege on the directory system object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a LDAP directory provider by name.",
        mode = CrudMode.READ)
@Permission(
        privilege = Privilege.read,

        type = SystemObject.class, systemType = "directory")
@RestMapping("/directoryProviders/{providerName}")
public class GetDirectoryProviderOperation extends AbstractDirectoryProviderOperation<DirectoryProviderArguments, DirectoryProviderEntity> {

    public GetDirectoryProviderOperation() {
        super(DirectoryProviderArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<DirectoryProviderArguments, DirectoryProviderEntity> context) throws InterruptedException {
        super.perform(context);
        // The locator resolves the entity from the context's arguments, so no name is read
        // directly here.
        DirectoryProviderEntity config = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(config));
    }

    /**
     * Only delegates to the parent, so the directory manager is injected exactly as
     * AbstractDirectoryProviderOperation does it.
     */
    @Override
    public void setDirectoryManager(@NotNull DirectoryManager manager) {
        super.setDirectoryManager(manager);
    }
}
