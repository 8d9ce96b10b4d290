/*
 * Deletes a directory provider configuration while holding a write lock named directoryManager.
 * perform removes the stored entity through the Dao, then has the provider factory reset provider
 * positions. post takes the provider name from the arguments, removes that server from the
 * directory manager and fires the cache clearing trigger, and only then calls the base post.
 * Modify privilege on the directory system object is required.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a LDAP directory provider.", mode = CrudMode.DELETE)
@LockRequirement(name = "directoryManager", type = LockType.write)
@Permission(type = SystemObject.class, systemType = "directory", privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/directoryProviders/{providerName}")
public class DeleteDirectoryProviderOperation extends
        AbstractDirectoryProviderOperation<DirectoryProviderArguments, Void> {

    @Lazywired
    private Dao m_dao;

    /**
     * Fired from post so that cached directory provider data is cleared after the provider is
     * gone.
     */
    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;

    public DeleteDirectoryProviderOperation() {
        super(DirectoryProviderArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<DirectoryProviderArguments, Void> context)
            throws InterruptedException {
        super.perform(context);

        DirectoryProviderEntity config = m_entityLocator.load(context);

        if (config != null) {

            m_dao.delete(config);
            // Positions are reset only when an entity was actually deleted.
            m_directoryProviderFactory.resetProviderPositions();
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<DirectoryProviderArguments, Void> context) throws InterruptedException {

        // post uses the name from the arguments, not the loaded entity. It therefore removes the
        // server and clears the cache even when perform found nothing to delete.
        String providerName = context.getArguments().getProviderName();
        m_directoryManager.removeDirectoryServer(providerName);

        m_clearDirectoryProviderCacheTrigger.trigger();

        // The base post runs last, after the directory manager and cache have been updated.
        super.post(context);
    }

    @Override
    public void setDirectoryManager(@NotNull DirectoryManager manager) {
        super.setDirectoryManager(manager);
    }
}
