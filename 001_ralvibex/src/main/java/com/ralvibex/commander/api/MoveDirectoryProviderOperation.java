/*
 * Reorders the directory providers by moving one in front of a named provider or to the end.
 * perform holds a write lock on the directory manager, reads all providers sorted by position,
 * edits that list and has the factory renumber the positions. It then stores the list in the
 * context under ArgumentName.directoryProviders. post reads that list back, passes it to the
 * directory manager's servers and fires the cache-clearing trigger, so post depends on perform
 * having run on the same context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.DirectoryProvider;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.util.List;

import org.hibernate.criterion.Order;
import org.jetbrains.annotations.NotNull;

@Api(
    description = "Move a LDAP directory provider in front of another, specified provider or at end of list."
)
@LockRequirement(name = "directoryManager", type = LockType.write)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "directory")
@RestMapping(
    method = HttpMethod.PUT,
    value = "/directoryProviders/{providerName}",
    parameters = "request=moveDirectoryProvider",
    resource = "directoryProvider"
)
public class MoveDirectoryProviderOperation
    extends AbstractDirectoryProviderOperation<MoveDirectoryProviderArguments, DirectoryProviderEntity>
{
    /**
     * Fired in post, after the servers have been updated.
     */
    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;
    /**
     * Used to read every provider in position order.
     */
    @Lazywired
    private Dao m_dao;

    public MoveDirectoryProviderOperation() {
        super(MoveDirectoryProviderArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<MoveDirectoryProviderArguments, DirectoryProviderEntity> context) throws InterruptedException {
        super.perform(context);

        // Load the arguments.
        DirectoryProviderEntity movee = m_entityLocator.loadRequired(context);
        String beforeName = context.getArguments().getBeforeProviderName();

        // Move entity.
        List<DirectoryProvider> providers =
            m_dao.criteria(Type.directoryProvider)
                 .addOrder(Order.asc("position"))
                 .setComment("moveDirectoryProvider")
                 .list();
        // Recorded before the removal so it can serve as the insertion point when the target is
        // not in the shortened list.
        int oldIndex = providers.indexOf(movee);
        // Example: moving C before B in [A,B,C,D] gives oldIndex 2; removal leaves [A,B,D], B sits
        // at index 1, and the insert yields [A,C,B,D].
        providers.remove(movee);
        if (StringUtil.isEmpty(beforeName)) {
            providers.add(movee); // add at end
        } else {
            assert beforeName != null;
            DirectoryProviderEntity before = m_entityLocator.loadRequired(context, Type.directoryProvider.specifier(beforeName));
            // The index is looked up after the removal, so it refers to the shortened list.
            // Moving before itself keeps the old slot.
            int index = providers.indexOf(before);
            // Moving B before itself in [A,B,C,D]: after removal indexOf(B) is -1, so B goes back
            // in at oldIndex 1.
            providers.add(index < 0 ? oldIndex : index, movee);
        }
        // Renumbering works on the edited list, so its order becomes the stored position order.
        m_directoryProviderFactory.resetProviderPositions(providers);

        // Update the server's provider list
        context.setProperty(ArgumentName.directoryProviders, providers);

        context.setOutcome(new SuccessWithResult(movee));
    }

    @Override
    public void post(@NotNull OperationContext<MoveDirectoryProviderArguments, DirectoryProviderEntity> context) throws InterruptedException {
        super.post(context);

        List<DirectoryProvider> directoryProviders =
            ((List<DirectoryProvider>) context.getProperty(ArgumentName.directoryProviders));
        assert directoryProviders != null;
        // The servers get the new order before the cache is cleared.
        m_directoryManager.updateServers(directoryProviders);

        m_clearDirectoryProviderCacheTrigger.trigger();
    }

    @Override
    public void setDirectoryManager(@NotNull DirectoryManager manager) {
        // Only delegates to the superclass setter.
        super.setDirectoryManager(manager);
    }
}
