/*
 * Serves the local directory from the user and group factories, and counts only mutable entities
 * as local. Passwords are hashed with BCrypt by encryptPassword and checked with the same encoder
 * in authenticate. createAdministrator uses the lazily wired factories, ACL manager and
 * transaction manager, so they must be in place before it is called; it does nothing when admin
 * already exists. The search methods fetch known users or groups and apply the mutability filter
 * before the maximum, so the limit counts only local entries.
 */
package com.ralvibex.security.dao;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.domain.UserImpl;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.security.DirectoryServer;
import com.ralvibex.security.PasswordAuthenticationToken;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.google.common.collect.Streams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's own directory: the local users, whose passwords it keeps hashed, and the local
 * groups. At the server's first start it makes the administrator, "admin", with the password of
 * the setting it is given, and gives it every privilege on the "server" object.
 */
public class LocalDirectoryServer implements DirectoryServer<UserEntity, GroupEntity> {
    public static final String ADMIN = "admin";
    private static final Log log = LogFactory.getLog(LocalDirectoryServer.class);

    /**
     * Shared by encryptPassword and authenticate, so stored hashes and checks always use the same
     * scheme.
     */
    @NotNull private final PasswordEncoder m_encoder = new BCryptPasswordEncoder();
    @Nullable private final String m_adminPassword;
    @Lazywired
    private UserFactory m_userFactory;
    @Lazywired
    private GroupFactory m_groupFactory;
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    /**
     * @param adminPassword the administrator's password for the first start, null for none
     */
    public LocalDirectoryServer(@Nullable String adminPassword) {
        m_adminPassword = adminPassword;
    }

    /**
     * Makes the administrator unless it exists; without a password it is not made.
     */
    public void createAdministrator() {
        // One transaction covers the existence check, the user creation and the privilege grant,
        // so a runtime failure partway rolls all of them back.
        new TransactionTemplate(m_transactionManager).executeWithoutResult(status -> {
            // An existing admin is left untouched, so a changed setting never resets its password
            // on a later start.
            if (m_userFactory.findByName(ADMIN) != null) {
                return;
            }
            // Without a password nothing is made; a later call with the setting present will still
            // make the admin.
            if (StringUtil.isEmpty(m_adminPassword)) {
                log.warn("No administrator made: the setting admin.password is not set");
                return;
            }
            UserEntity admin = m_userFactory.createLocalUser(ADMIN);
            admin.setPassword(encryptPassword(admin, m_adminPassword));
            // Grants go on the server system object to the user principal admin, with ALL and NONE
            // as the two privilege sets.
            m_aclManager.addPrivileges(m_systemObjectFactory.findByType(SystemObjectFactory.SERVER), PrincipalType.user,
                    ADMIN, Privileges.ALL, Privileges.NONE);
            log.info("Made the administrator '%s'", ADMIN);
        });
    }

    /**
     * The password as the user is to store it: a salted hash, so the user's name takes no part.
     */
    @NotNull
    public String encryptPassword(@NotNull UserEntity user, @NotNull String password) {
        // BCrypt draws a fresh salt on each call, so the same password gives a different string
        // every time; compare with matches, never with equals.
        return m_encoder.encode(password);
    }

    @Nullable
    @Override
    public String getName() {
        // Null marks the local directory; LDAP servers return their provider name instead.
        return null;
    }

    @NotNull
    @Override
    public UserEntity authenticate(@NotNull PasswordAuthenticationToken token) {
        // findUser drops immutable users, so such a user fails here with UsernameNotFoundException
        // before any password check.
        UserEntity user = findUser(token.getUserName());
        if (user == null) {
            throw new UsernameNotFoundException(String.format("User '%s' is not a local user", token.getUserName()));
        }
        // The stored value is the hash written by encryptPassword.
        String hash = ((UserImpl) user).getPassword();
        // A user with no stored hash can never log in locally; a wrong password gives
        // BadCredentialsException, distinct from the unknown-user case.
        if (hash == null || !m_encoder.matches(token.getPassword(), hash)) {
            throw new BadCredentialsException("Invalid password for user " + token.getUserName());
        }
        return user;
    }

    @Nullable
    @Override
    public UserEntity findUser(@NotNull String name) {
        UserEntity user = m_userFactory.findByName(name);
        // A user the factory finds but that is not mutable is treated as absent.
        return user != null && user.isMutable() ? user : null;
    }

    @NotNull
    @Override
    public Collection<UserEntity> findUsers(@NotNull String filter, int maximum) {
        // The iterator is closed when the try block ends, so the results are collected into a list
        // inside it rather than returned lazily.
        try (ResultsIterator<UserEntity> users = m_userFactory.findKnownUsers(filter, Collections.emptyList(), 0)) {
            // The limit applies after the filter: with maximum 2 and results [local a, other b,
            // local c, local d] it returns a and c. A maximum of 0 maps to Long.MAX_VALUE, meaning
            // no limit.
            return Streams.stream((Iterable<UserEntity>) users).filter(User::isMutable).limit(maximum == 0 ? Long.MAX_VALUE : maximum)
                    .collect(Collectors.toList());
        }
    }

    @Nullable
    @Override
    public GroupEntity findGroup(@NotNull String name) {
        return m_groupFactory.findLocalGroup(name);
    }

    @NotNull
    @Override
    public Collection<GroupEntity> findAllGroups(@NotNull String filter, int maximum) {
        // Same pattern as findUsers: mutable groups only, then the maximum, with 0 meaning all.
        return m_groupFactory.findKnownGroups(filter, 0).stream().filter(GroupEntity::isMutable)
                .limit(maximum == 0 ? Long.MAX_VALUE : maximum).collect(Collectors.toList());
    }

    @NotNull
    @Override
    public List<GroupEntity> findGroupsForUser(@NotNull String userName) {
        return m_groupFactory.findGroupsForLocalUser(userName);
    }

    @NotNull
    @Override
    public Collection<String> findGroupMembers(@NotNull String groupName) {
        GroupEntity group = findGroup(groupName);
        // An unknown group gives an empty list rather than null, keeping the NotNull contract.
        return group == null ? Collections.emptyList() : group.getUsers();
    }
}
