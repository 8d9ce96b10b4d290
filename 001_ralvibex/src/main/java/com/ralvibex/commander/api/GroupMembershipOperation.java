package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import java.util.Collection;
import java.util.HashSet;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;

/**
 * Adds or removes a list of users into an existing local group.
 * <p/>
 * Note: these operations are <b>not</b> registered with DSL.
 */
@Apis(
    {
        @Api(name = "addUsersToGroup", description = "Merge a list of users into an existing local group.", mode = CrudMode.CREATE),
        @Api(name = "removeUsersFromGroup", description = "Remove a list of users from an existing local group.", mode = CrudMode.DELETE)
    }
)
@Permission(
    type = GroupEntity.class, privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.DELETE}
)
@RestMappings(
    {
        @RestMapping(resource = "group", api = "addUsersToGroup", value = "/groups/{groupName}/users", method = HttpMethod.PUT),
        @RestMapping(resource = "group", api = "removeUsersFromGroup", value = "/groups/{groupName}/users", method = HttpMethod.DELETE)
    }
)
public class GroupMembershipOperation extends AbstractGroupOperation<GroupMembershipArguments, Void> {

    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private SessionManager m_sessionManager;

    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;

    public GroupMembershipOperation() {
        super(GroupMembershipArguments.class);
    }

    @Override
    public void perform(@NotNull final OperationContext<GroupMembershipArguments, Void> context)
        throws InterruptedException {
        super.perform(context);

        final GroupMembershipArguments args = context.getArguments();
        final String groupName = args.getGroupName();
        // The name check ignores case, so any spelling of "Everyone" is rejected before the group
        // is loaded or its cache entry is flushed.
        if ("Everyone".equalsIgnoreCase(groupName)) {
            throw EcException.code(ErrorCodes.AccessDenied)
                .message("The Everyone group is a special group that cannot be modified")
                .build();
        }
        // Load the group and update it with the new or removed list of users.
        GroupEntity group = m_entityLocator.loadRequired(context, Type.group);
        assert group != null;

        // Make sure the cache is not keeping a stale version of the group.
        m_directoryManager.flushGroupFromCache(group.getName());

        // A null user list counts as empty, so nothing changes and the call still reports success.
        Collection<String> userNames = CollectionUtil.nullToEmpty(args.getUserNames());
        SortedSet<String> existingUsers = group.getUsers();

        // If the group has no user set, membership is left alone; no set is created here.
        if (existingUsers != null && !userNames.isEmpty()) {
            // Copying into a set merges duplicate names and leaves the request's collection
            // unchanged. After the branch below, the copy holds only the users whose membership
            // really changed. For example, adding {a, b} to a group holding {b, c} leaves {a}, and
            // removing {a, b} leaves {b}.
            Collection<String> modifiedUsers = new HashSet<>(userNames);
            if (getMode() == CrudMode.CREATE) {
                // Find just the new users.
                modifiedUsers.removeAll(existingUsers);
                // Simply add them.
                existingUsers.addAll(modifiedUsers);
            }
            else {
                // Find the intersection.
                modifiedUsers.retainAll(existingUsers);
                // Remove them.
                existingUsers.removeAll(modifiedUsers);
            }

            // Adding/removing a user from a group can have quite an impact on the resultant userpermissions (all
            // sorts of odd things). We should simply rebuild all the sessions of any affected user.
            for (String userName : modifiedUsers) {
                // Sessions are rebuilt only for users whose membership changed. Names that were
                // already members, or were never members, are skipped.
                m_sessionManager.updateUserSessions(userName, m_directoryManager.findGroupsForUser(userName));
            }
        }
        // Success is reported even when the request changed nothing.
        context.setOutcome((Outcome) new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull final OperationContext<GroupMembershipArguments, Void> context)
        throws InterruptedException {
        
        // The directory provider cache is cleared before the parent's post step runs.
        m_clearDirectoryProviderCacheTrigger.trigger();
        
        super.post(context);
    }
}
