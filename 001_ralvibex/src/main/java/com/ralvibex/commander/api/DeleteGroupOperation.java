/*
 * Deletes a directory group found by group name and provider name through the directory manager.
 * The base class perform runs first, then the lookup. A group that is not found is skipped and the
 * call still reports success, so deleting the same group twice does not fail.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Operation deletes an existing group
 */
@Api(
    description = "Deletes a group.",
    mode = CrudMode.DELETE
)
@Permission(
    privilege = Privilege.modify,
    type = SystemObject.class,
    systemType = "directory"
)
@RestMapping(
    value = "/groups/{groupName}",
    method = HttpMethod.DELETE
)
@SuppressWarnings({"unused"})
public class DeleteGroupOperation extends AbstractGroupOperation<DeleteGroupArguments, Void> {

    @Lazywired
    private DirectoryManager m_directoryManager;

    public DeleteGroupOperation() {
        super(DeleteGroupArguments.class);
        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<DeleteGroupArguments, Void> context) throws
            InterruptedException {
        // The shared group-operation steps run before the arguments are read.
        super.perform(context);
        DeleteGroupArguments args = context.getArguments();

        String name = args.getGroupName();
        String providerName = args.getProviderName();

        GroupEntity groupEntity = m_directoryManager.findGroupEntity(name, providerName, false);
        if (groupEntity != null) {
            // m_groupFactory comes from the base class, and only a found entity is passed to
            // delete.
            m_groupFactory.delete(groupEntity);
        }

        context.setOutcome(new SuccessWithoutResult());
    }
}
