/*
 * Creates a local user or updates an existing one, then adjusts its group memberships.
 * validateArguments rejects newName and migrateSettings on creation. perform loads the user with
 * implicit creation turned off and creates a local user when none is found. For an existing user,
 * it refuses profile changes when the user is not mutable. perform then renames the user, applies
 * email, full name and password through handleProperties, flushes the cached user and reconciles
 * groups through updateGroups. On update, handlePassword re-authenticates the session user before
 * storing a new password. post fires the trigger that clears the directory provider cache before
 * the superclass post runs.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.PasswordAuthenticationToken;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.security.dao.LocalDirectoryServer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.security.core.AuthenticationException;

@Apis({
        @Api(
            wrap = true,
            description = "Create a new user.",
            mode = CrudMode.CREATE),
        @Api(
            wrap = true,
            description = "Modify an existing user.",
            mode = CrudMode.UPDATE),
        
})
@DslMapping(method = "user", positionalArguments = "userName")
@Permissions({
        @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = SystemObject.class, systemType = "directory"),
        @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = UserEntity.class)
})
@RestMappings({
        @RestMapping(value = "/users", method = HttpMethod.POST),
        @RestMapping(value = "/users/{userName}", method = HttpMethod.PUT)
})
public class CreateOrModifyUserOperation extends AbstractUserOperation<CreateOrModifyUserArguments, UserEntity> {

    // Encrypts a new password for the given user before it is stored.
    @Lazywired
    private LocalDirectoryServer m_localDirectoryServer;

    @Lazywired
    private GroupFactory m_groupFactory;

    @Lazywired
    private UserFactory m_userFactory;

    // Fired from post to clear the directory provider cache.
    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;

    public CreateOrModifyUserOperation() {
        super(CreateOrModifyUserArguments.class);
    }

    @Override
    public void perform(@NotNull final OperationContext<CreateOrModifyUserArguments, UserEntity> context) throws InterruptedException {
        super.perform(context);

        final CreateOrModifyUserArguments args = context.getArguments();
        final String userName = args.getUserName();
        UserEntity user;

        // For CREATE, missing is good; don't use the implied ALLOW_CREATE.
        context.setProperty(ArgumentName.allowCreate, false);
        user = m_entityLocator.load(context);

        // A null result means no user by that name, so a new local user is created. An existing
        // user whose isMutable is false may still be renamed or regrouped, but a non-empty email,
        // full name or password is refused with AccessDenied.
        if (user == null) {
            user = m_userFactory.createLocalUser(userName);
        } else {
            String serverName = user.getProviderName();
            if (!(user.isMutable()) && (!StringUtil.isEmpty(args.getEmail()) || !StringUtil.isEmpty(args.getFullUserName()) || !StringUtil.isEmpty(args.getPassword()))) {
                throw EcException.code(ErrorCodes.AccessDenied)
                        .location(args.getPath(ArgumentName.userName))
                        .message("Can't modify users in the '%s' directory provider", serverName)
                        .build();
            }
        }

        String newName = args.getNewName();
        // migrateSettings is used only when newName is null. An empty newName does not fall back:
        // with newName "" and migrateSettings "bob", no rename happens.
        if (newName == null) {
            newName = args.getMigrateSettings();
        }

        if (!StringUtil.isEmpty(newName)) {
            assert newName != null; // isEmpty can't tell the rest of the method that newName isn't null.
            m_userFactory.rename(context, user, newName);
        }

        handleProperties(context, user);
        // The cache is flushed under the user name from the arguments, which is the name before
        // any rename.
        m_directoryManager.flushUserFromCache(userName);

        // Copied into a HashSet, so duplicate names collapse and updateGroups can remove entries
        // without touching the arguments' collection. A null list becomes an empty set.
        final Collection<String> groupNames = new HashSet<>(CollectionUtil.nullToEmpty(args.getGroupNames()));
        // Memberships are handled under the new name when a rename was requested, and under the
        // original name otherwise.
        final String memberName = StringUtil.isEmpty(newName) ? userName : newName;
        // When the flag is set, the user is taken out of every local group it belongs to before
        // any requested groups are applied.
        if (ConvertUtil.unbox(args.getRemoveFromAllGroups())) {
            @NotNull final Collection<GroupEntity> currentGroups = m_groupFactory.findGroupsForLocalUser(memberName);
            for (final GroupEntity group : currentGroups) {
                group.removeUser(memberName);
            }
        }

        // An empty or missing group list skips reconciliation entirely, so it never strips
        // existing memberships; only removeFromAllGroups does that.
        if (!groupNames.isEmpty()) {
            updateGroups(context, memberName, groupNames);
        }

        context.setOutcome(new SuccessWithResult<>(user));
    }

    @Override
    public void post(@NotNull final OperationContext<CreateOrModifyUserArguments, UserEntity> context) throws InterruptedException {
        // The cache trigger fires before the superclass post work.
        m_clearDirectoryProviderCacheTrigger.trigger();
        super.post(context);
    }

    @Override
    public void validateArguments(@NotNull final OperationContext<CreateOrModifyUserArguments, UserEntity> context) throws InterruptedException {
        super.validateArguments(context);

        final CreateOrModifyUserArguments args = context.getArguments();

        // On creation both rename options are refused whenever they are non-null, even if empty.
        if (getMode() == CrudMode.CREATE) {
            if (args.getMigrateSettings() != null) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.migrateSettings))
                        .message("migrateSettings option is invalid when creating a user")
                        .build();
            }
            if (args.getNewName() != null) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.newName))
                        .message("newName option is invalid when creating a user")
                        .build();
            }
        }
    }

    /**
     * Change a user's password.
     */
    private void handlePassword(
            @NotNull final OperationContext<CreateOrModifyUserArguments, ?> context,
            @NotNull final UserEntity user,
            @NonNls @NotNull final String password) throws InterruptedException {

        final CreateOrModifyUserArguments args = context.getArguments();

        // Only updates re-verify the caller; creating a user with a password skips the session
        // check.
        if (getMode() == CrudMode.UPDATE) {
            // Verify the session user's password before changing an existing user's password.

            final String sessionPassword = args.getSessionPassword();
            // A null session password is refused outright, while an empty one still goes to
            // authentication.
            if (sessionPassword == null) {
                throw EcException.code(ErrorCodes.AccessDenied)
                        .location(context.getArgumentSource(ArgumentName.sessionPassword))
                        .message("Session password was not provided")
                        .build();
            }

            final String sessionUserName = context.getUserName();
            // An authentication failure becomes AccessDenied at the sessionPassword argument, and
            // the original exception is kept as the cause.
            try {
                m_directoryManager.authenticate(new PasswordAuthenticationToken(sessionUserName, sessionPassword));
            } catch (final AuthenticationException e) {
                throw EcException.code(ErrorCodes.AccessDenied)
                        .location(context.getArgumentSource(ArgumentName.sessionPassword))
                        .cause(e)
                        .message("Session validation failed; incorrect session password")
                        .build();
            }
        }

        // What is stored is the value returned by the local directory server's encryptPassword for
        // this user.
        user.setPassword(m_localDirectoryServer.encryptPassword(user, password));
    }

    private void handleProperties(
            @NotNull final OperationContext<CreateOrModifyUserArguments, ?> context,
            @NotNull final UserEntity user) throws InterruptedException {
        final CreateOrModifyUserArguments args = context.getArguments();

        final String email = args.getEmail();
        // Email and full name use null checks, so an empty string is saved and clears the value.
        // The password is applied only when it is non-empty.
        if (email != null) {
            user.setEmail(email);
        }

        final String fullUserName = args.getFullUserName();
        if (fullUserName != null) {
            user.setFullUserName(fullUserName);
        }

        final String password = args.getPassword();
        if (!StringUtil.isEmpty(password)) {
            assert password != null;
            handlePassword(context, user, password);
        }
    }

    private void updateGroups(
            @NotNull final OperationContext<CreateOrModifyUserArguments, ?> context,
            @NotNull final String userName,
            @NotNull final Collection<String> groupNames) {
        final CreateOrModifyUserArguments args = context.getArguments();

        // When removeFromAllGroups is set, memberships are also cleared here before reconciling.
        if (ConvertUtil.unbox(args.getRemoveFromAllGroups())) {
            final Collection<GroupEntity> currentGroups = m_groupFactory.findGroupsForLocalUser(userName);
            for (final GroupEntity group : currentGroups) {
                group.removeUser(userName);
            }
        }

        // Groups the user is currently assigned to, but which are not
        // listed in groupNames
        final Collection<GroupEntity> groupsToRemove = new ArrayList<>();

        // Find all the groups that are currently assigned to this user.
        // - The groups that are already assigned can be removed from the
        //   list of groups to be assigned.
        // - Groups that are currently assigned but not in the list to be
        //   assigned should be removed.
        final Collection<GroupEntity> currentGroups = m_groupFactory.findGroupsForLocalUser(userName);
        // groupNames.remove returns true for a group that is already listed, which drops it from
        // the set still to be added; unlisted groups are queued for removal. Example: with current
        // groups {a, b} and requested {b, c}, b is dropped from the set, a is queued for removal,
        // and c remains to be added.
        for (final GroupEntity group : currentGroups) {
            if (!groupNames.remove(group.getName())) {
                groupsToRemove.add(group);
            }
        }

        // Remove the user from those groups.
        for (final GroupEntity group : groupsToRemove) {
            group.removeUser(userName);
        }

        // Find the new groups to add, and add them.
        // - Groups listed here NEED to exist!
        for (final String groupName : groupNames) {
            // Each remaining name must be an existing local group. The first missing one throws
            // NoSuchGroup at the groupName argument, after the removals above have already been
            // applied.
            final GroupEntity group = m_groupFactory.findLocalGroup(groupName);

            if (group == null) {
                throw EcException.code(ErrorCodes.NoSuchGroup)
                        .location(args.getPath(ArgumentName.groupName))
                        .message("Group '%s' does not exist", groupName)
                        .build();
            }

            group.addUser(userName);
        }
    }
}
