/*
 * Creates or updates a local directory group and its membership. perform loads or creates the
 * group, drops it from the directory cache, renames it when a new name or migration target is
 * given, and then either empties it or syncs its members to the requested list. Every user whose
 * membership changes gets their session's group list refreshed from the directory manager. post
 * fires the directory provider cache trigger. validateArguments rejects the Everyone group and
 * rejects rename arguments on create.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Apis({@Api(
        mode = CrudMode.CREATE,
        description = "Create a new group."
), @Api(
        description = "Modify an existing group.",
        mode = CrudMode.UPDATE
)})
@DslMapping(
        method = "group",
        positionalArguments = "groupName"
)
@Permissions({@Permission(
        type = SystemObject.class,
        privilege = Privilege.modify,
        systemType = "directory",
        modes = CrudMode.CREATE
), @Permission(
        type = GroupEntity.class,
        privilege = Privilege.modify,
        modes = CrudMode.UPDATE
)})
@RestMappings({@RestMapping(
        value = "/groups",
        method = HttpMethod.POST
), @RestMapping(
        value = "/groups/{groupName}",
        method = HttpMethod.PUT
)})
public class CreateOrModifyGroupOperation extends AbstractGroupOperation<CreateOrModifyGroupArguments, GroupEntity> {

    // Used both to flush the group's cached entry and to look up each affected user's current
    // groups.
    @Lazywired
    private DirectoryManager m_directoryManager;

    @Lazywired
    private SessionManager m_sessionManager;

    // Fired once per operation in post, before the superclass post runs.
    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;

    public CreateOrModifyGroupOperation() {
        super(CreateOrModifyGroupArguments.class);
    }

    public void perform(@NotNull OperationContext<CreateOrModifyGroupArguments, GroupEntity> context) throws InterruptedException {
        super.perform(context);
        CreateOrModifyGroupArguments args = context.getArguments();
        String groupName = args.getGroupName();
        // A null result means the group does not exist, so a local group named groupName is
        // created.
        GroupEntity group = m_entityLocator.load(context);
        if (group == null) {
            group = this.m_groupFactory.createLocalGroup(groupName);
        }

        // The flush uses the name given in the arguments, before any rename, so the entry cached
        // under that name is dropped.
        m_directoryManager.flushGroupFromCache(groupName);
        String newName = args.getNewName();
        // newName takes precedence. migrateSettings is consulted only when newName is null, and
        // both feed the same rename call.
        if (newName == null) {
            newName = args.getMigrateSettings();
        }

        // An empty string counts as no rename.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;

            m_groupFactory.rename(context, group, newName);
        }

        boolean removeAllUsers = ConvertUtil.unbox(args.getRemoveAllUsers());
        // The HashSet copy collapses duplicate names and gives updateUsers a set it can consume
        // without touching the argument itself.
        Collection<String> userNames = new HashSet<>(CollectionUtil.nullToEmpty(args.getUserNames()));
        // An empty user list with the flag off leaves membership untouched. It does not clear the
        // group.
        if (removeAllUsers) {
            this.removeAllUsers(group);
        } else if (!userNames.isEmpty()) {
            this.updateUsers(group, userNames);
        }

        context.setOutcome(new SuccessWithResult(group));
    }

    public void post(@NotNull OperationContext<CreateOrModifyGroupArguments, GroupEntity> context) throws InterruptedException {
        // The trigger fires before the superclass post logic.
        m_clearDirectoryProviderCacheTrigger.trigger();
        super.post(context);
    }

    public void validateArguments(@NotNull OperationContext<CreateOrModifyGroupArguments, GroupEntity> context) throws InterruptedException {
        super.validateArguments(context);
        CreateOrModifyGroupArguments args = context.getArguments();
        // The comparison ignores case, so "EVERYONE" is refused as well, in both create and update
        // modes.
        if ("Everyone".equalsIgnoreCase(args.getGroupName())) {
            throw EcException.code(ErrorCodes.AccessDenied).location(args.getPath(ArgumentName.groupName)).message("The Everyone group is a special group that cannot be created/modified").build();
        } else {
            // On create, newName is rejected as ParameterMismatch and migrateSettings as
            // InvalidArgument.
            if (this.getMode() == CrudMode.CREATE) {
                if (args.getNewName() != null) {
                    throw EcException.code(ErrorCodes.ParameterMismatch).location(args.getPath(ArgumentName.newName)).message("newName argument is invalid when creating a group").build();
                }

                if (args.getMigrateSettings() != null) {
                    throw EcException.code(ErrorCodes.InvalidArgument).location(args.getPath(ArgumentName.migrateSettings)).message("migrateSettings option is invalid when creating a group").build();
                }
            }

        }
    }

    // Snapshots the members before clearing the set that getUsers returns, because the loop still
    // needs the former members. Sessions are refreshed after the clear, so each group lookup runs
    // against the emptied membership.
    private void removeAllUsers(@NotNull GroupEntity group) throws InterruptedException {
        Set<String> users = CollectionUtil.nullToEmpty(group.getUsers());
        Iterable<String> currentUsers = new HashSet<>(users);
        users.clear();

        for (String user : currentUsers) {
            m_sessionManager.updateUserSessions(user, m_directoryManager.findGroupsForUser(user));
        }

    }

    // Diffs the current members against the requested names. Example: current {a,b} and requested
    // {b,c} give removal of a, b kept, and c added. Sessions refresh only for a and c. userNames
    // is consumed along the way.
    private void updateUsers(@NotNull GroupEntity group, @NotNull Collection<String> userNames) throws InterruptedException {
        Collection<String> usersToRemove = new ArrayList<>();
        // Removals are collected first and applied afterwards, so the member set is not changed
        // while it is being iterated.
        Iterator<String> userIterator = CollectionUtil.nullToEmpty(group.getUsers()).iterator();

        String user;
        while (userIterator.hasNext()) {
            user = userIterator.next();
            // Set.remove returns true if the name was present, so one call both tests membership
            // and drops kept users, leaving only new names to add.
            if (!userNames.remove(user)) {
                usersToRemove.add(user);
            }
        }

        userIterator = usersToRemove.iterator();

        while (userIterator.hasNext()) {
            user = userIterator.next();
            group.removeUser(user);
            m_sessionManager.updateUserSessions(user, m_directoryManager.findGroupsForUser(user));
        }

        userIterator = userNames.iterator();

        while (userIterator.hasNext()) {
            user = userIterator.next();
            group.addUser(user);
            m_sessionManager.updateUserSessions(user, m_directoryManager.findGroupsForUser(user));
        }

    }
}
