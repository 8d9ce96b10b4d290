package com.ralvibex.security;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.GroupImpl;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.domain.UserImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.security.dao.LocalDirectoryServer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.hibernate.criterion.Order;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The directories users and groups come from: the server's local directory first, then the
 * directory providers in their order. What a provider says about a user or group is kept, by
 * name, until flushed. The users and groups the server stores (local ones, and the providers'
 * ones it has come to know) are its known users and groups.
 */
public class DirectoryManager {
    private static final Log log = LogFactory.getLog(DirectoryManager.class);

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private LocalDirectoryServer m_localDirectoryServer;
    @Lazywired
    private UserFactory m_userFactory;
    @Lazywired
    private GroupFactory m_groupFactory;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private AuthenticationFactory m_authenticationFactory;
    @Lazywired
    private PasswordCrypter m_passwordCrypter;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    /** The providers' servers by provider id, in the providers' order. */
    @NotNull private volatile Map<UUID, ConfigurableDirectoryServer<?, ?>> m_servers = new LinkedHashMap<>();
    @NotNull private final Map<String, User> m_users = new ConcurrentHashMap<>();
    @NotNull private final Map<String, Group> m_groups = new ConcurrentHashMap<>();
    /** Why logins are refused, or null while they are allowed. */
    @Nullable private volatile String m_loginsDisabled;

    /**
     * Sets up the configured providers' servers, as the server starts.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        new TransactionTemplate(m_transactionManager).executeWithoutResult(status -> updateServers(
                m_dao.criteria(Type.directoryProvider).addOrder(Order.asc("position")).list()));
    }

    // ~ Logging in ----------------------------------------------------------------

    /**
     * A new session for the user the token proves. A directory provider's user, and its groups,
     * become known.
     *
     * @throws EcException InvalidCredentials when no directory accepts the token
     */
    @NotNull
    public Session login(@NotNull Context<?> context, @NotNull AuthenticationToken token) {
        String disabled = m_loginsDisabled;
        if (disabled != null) {
            throw EcException.code(ErrorCodes.ServerNotReady).message("Logins are disabled: %s", disabled).build();
        }
        User user;
        try {
            user = authenticate(token);
        } catch (AuthenticationException e) {
            throw EcException.code(ErrorCodes.InvalidCredentials).location(context.getArgumentSource(ArgumentName.password))
                    .message("Invalid user name or password").cause(e).build();
        }
        createOrUpdateKnownUser(user);
        Collection<Group> groups = findGroupsForUser(user.getName());
        groups.stream().filter(group -> !group.isMutable()).forEach(this::createOrUpdateKnownGroup);
        return m_sessionManager.createSession(SessionType.interactive, m_authenticationFactory.create(user.getName(), groups, true));
    }

    /**
     * Refuses logins, giving the reason, until {@link #enableLogins}.
     */
    public void disableLogins(@NotNull String reason) {
        m_loginsDisabled = reason;
    }

    public void enableLogins() {
        m_loginsDisabled = null;
    }

    /**
     * The user the token proves, according to the first directory that has the user.
     */
    @NotNull
    public User authenticate(@NotNull AuthenticationToken token) throws AuthenticationException {
        PasswordAuthenticationToken password = (PasswordAuthenticationToken) token;
        for (DirectoryServer<?, ?> server : getServers()) {
            try {
                return server.authenticate(password);
            } catch (UsernameNotFoundException e) {
                log.debug("%s", e.getMessage());
            }
        }
        throw new UsernameNotFoundException(String.format("User '%s' does not exist", password.getUserName()));
    }

    // ~ Users ---------------------------------------------------------------------

    @Nullable
    public User findUser(@NotNull String name) {
        User user = m_localDirectoryServer.findUser(name);
        return user != null ? user : findProviderUser(name);
    }

    @Nullable
    public User findUser(@NotNull String name, @NotNull String providerName) {
        DirectoryServer<?, ?> server = findDirectoryServer(providerName);
        return server == null ? null : server.findUser(name);
    }

    @Nullable
    private User findProviderUser(@NotNull String name) {
        return m_users.computeIfAbsent(name, key -> first(server -> server.findUser(key)));
    }

    /**
     * The users of every directory whose names match the filter, local ones first.
     */
    @NotNull
    public Collection<User> findUsers(@NotNull String filter, int maximum) {
        List<User> users = new ArrayList<>(m_localDirectoryServer.findUsers(filter, maximum));
        for (DirectoryServer<?, ?> server : getProviderServers()) {
            if (users.size() < maximum) {
                users.addAll(server.findUsers(filter, maximum - users.size()));
            }
        }
        return users;
    }

    @Nullable
    public UserEntity findKnownUser(@NotNull User user) {
        return m_userFactory.findByName(user.getName());
    }

    /**
     * The stored user of that name, made for a provider's user the server did not know yet; a
     * provider's user's details are taken from the provider.
     */
    @NotNull
    public UserEntity createOrUpdateKnownUser(@NotNull User user) {
        UserEntity known = findKnownUser(user);
        if (known == null) {
            known = m_dao.store(new UserImpl(user.getName(), user.getProviderName()));
        }
        if (!known.isMutable()) {
            known.setEmail(user.getEmail());
            known.setFullUserName(user.getFullUserName());
            known.setProviderName(user.getProviderName());
        }
        return known;
    }

    /**
     * Gives the known providers' users the provider that has them now.
     */
    public void updateProvidersForUsers(@NotNull Collection<User> users) {
        for (User user : users) {
            User current = user.isMutable() ? null : findProviderUser(user.getName());
            if (current != null) {
                ((UserEntity) user).setProviderName(current.getProviderName());
            }
        }
    }

    /**
     * The stored user of that name, when it comes from the given provider (any, when none is
     * given).
     *
     * @throws EcException NoSuchUser when the user is required and there is none
     */
    @Nullable
    public UserEntity findUserEntity(@NotNull String name, @Nullable String providerName, boolean required) {
        UserEntity user = m_userFactory.findByName(name);
        if (user != null && !StringUtil.isEmpty(providerName) && !providerName.equals(user.getProviderName())) {
            user = null;
        }
        if (user == null && required) {
            throw EcException.code(ErrorCodes.NoSuchUser).location(ArgumentName.userName.name())
                    .message("User '%s' does not exist", name).build();
        }
        return user;
    }

    public void flushUserFromCache(@NotNull String name) {
        m_users.remove(name);
    }

    // ~ Groups --------------------------------------------------------------------

    @Nullable
    public Group findGroup(@NotNull String name) {
        Group group = m_localDirectoryServer.findGroup(name);
        return group != null ? group : findProviderGroup(name);
    }

    @Nullable
    public Group findGroup(@NotNull String name, @NotNull String providerName) {
        DirectoryServer<?, ?> server = findDirectoryServer(providerName);
        return server == null ? null : server.findGroup(name);
    }

    @Nullable
    private Group findProviderGroup(@NotNull String name) {
        return m_groups.computeIfAbsent(name, key -> first(server -> server.findGroup(key)));
    }

    /**
     * The groups of every directory whose names match the filter, local ones first.
     */
    @NotNull
    public Collection<Group> findAllGroups(@NotNull String filter, int maximum) {
        List<Group> groups = new ArrayList<>(m_localDirectoryServer.findAllGroups(filter, maximum));
        for (ConfigurableDirectoryServer<?, ?> server : getProviderServers()) {
            if (groups.size() < maximum && server.getEnableGroups()) {
                groups.addAll(server.findAllGroups(filter, maximum - groups.size()));
            }
        }
        return groups;
    }

    /**
     * The groups the user belongs to, in every directory: each name once, as the first directory
     * that has it answers it.
     */
    @NotNull
    public Collection<Group> findGroupsForUser(@NotNull String userName) {
        Map<String, Group> groups = new LinkedHashMap<>();
        m_localDirectoryServer.findGroupsForUser(userName).forEach(group -> groups.putIfAbsent(group.getName(), group));
        for (ConfigurableDirectoryServer<?, ?> server : getProviderServers()) {
            if (server.getEnableGroups()) {
                server.findGroupsForUser(userName).forEach(group -> groups.putIfAbsent(group.getName(), group));
            }
        }
        return groups.values();
    }

    @NotNull
    public List<GroupEntity> findKnownGroups(@NotNull String filter, int maximum) {
        return m_groupFactory.findKnownGroups(filter, maximum);
    }

    @Nullable
    public GroupEntity findKnownGroup(@NotNull Group group) {
        return m_groupFactory.findByName(group.getName());
    }

    /**
     * The stored group of that name, made for a provider's group the server did not know yet.
     */
    @NotNull
    public GroupEntity createOrUpdateKnownGroup(@NotNull Group group) {
        GroupEntity known = findKnownGroup(group);
        if (known == null) {
            known = m_dao.store(new GroupImpl(group.getName(), group.getProviderName()));
        } else if (!known.isMutable()) {
            known.setProviderName(group.getProviderName());
        }
        return known;
    }

    /**
     * Gives the known providers' groups the provider that has them now.
     */
    public void updateProvidersForGroups(@NotNull Collection<Group> groups) {
        for (Group group : groups) {
            Group current = group.isMutable() ? null : findProviderGroup(group.getName());
            if (current != null) {
                ((GroupEntity) group).setProviderName(current.getProviderName());
            }
        }
    }

    /**
     * The stored group of that name, when it comes from the given provider (any, when none is
     * given).
     *
     * @throws EcException NoSuchGroup when the group is required and there is none
     */
    @Nullable
    public GroupEntity findGroupEntity(@NotNull String name, @Nullable String providerName, boolean required) {
        GroupEntity group = m_groupFactory.findByName(name);
        if (group != null && !StringUtil.isEmpty(providerName) && !providerName.equals(group.getProviderName())) {
            group = null;
        }
        if (group == null && required) {
            throw EcException.code(ErrorCodes.NoSuchGroup).location(ArgumentName.groupName.name())
                    .message("Group '%s' does not exist", name).build();
        }
        return group;
    }

    public void flushGroupFromCache(@NotNull String name) {
        m_groups.remove(name);
    }

    /**
     * Forgets everything the providers said.
     */
    public void clearCache() {
        m_users.clear();
        m_groups.clear();
    }

    // ~ Directory servers ---------------------------------------------------------

    @Nullable
    public DirectoryServer<?, ?> findDirectoryServer(@Nullable String providerName) {
        return m_servers.values().stream().filter(server -> Objects.equals(providerName, server.getName()))
                .findFirst().orElse(null);
    }

    /**
     * Where the provider stands in the order directories are asked in: -1 for the local
     * directory, after all for one there is not.
     */
    public int getPosition(@Nullable String providerName) {
        if (providerName == null) {
            return -1;
        }
        int position = 0;
        for (DirectoryServer<?, ?> server : m_servers.values()) {
            if (providerName.equals(server.getName())) {
                return position;
            }
            position++;
        }
        return position;
    }

    public void createDirectoryServer(@NotNull DirectoryProviderEntity config) {
        install(config);
    }

    public void updateProvider(@NotNull DirectoryProviderEntity config) {
        install(config);
    }

    public synchronized void removeDirectoryServer(@NotNull String providerName) {
        Map<UUID, ConfigurableDirectoryServer<?, ?>> servers = new LinkedHashMap<>(m_servers);
        servers.values().removeIf(server -> providerName.equals(server.getName()));
        m_servers = servers;
    }

    /**
     * Replaces the servers by those of the providers, in their order.
     */
    public synchronized void updateServers(@NotNull List<? extends DirectoryProvider> providers) {
        Map<UUID, ConfigurableDirectoryServer<?, ?>> servers = new LinkedHashMap<>();
        for (DirectoryProvider provider : providers) {
            servers.put(((DirectoryProviderEntity) provider).getId(), newServer(provider));
        }
        m_servers = servers;
    }

    /**
     * Sets up the provider's server, in the place of its former one, else at the end.
     */
    private synchronized void install(@NotNull DirectoryProviderEntity config) {
        Map<UUID, ConfigurableDirectoryServer<?, ?>> servers = new LinkedHashMap<>(m_servers);
        servers.put(config.getId(), newServer(config));
        m_servers = servers;
    }

    @NotNull
    private ConfigurableDirectoryServer<?, ?> newServer(@NotNull DirectoryProvider config) {
        ConfigurableDirectoryServer<?, ?> server = config.getType().newInstance(config.getName());
        try {
            server.setProperties(config, m_passwordCrypter);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read the password of directory provider " + config.getName(), e);
        }
        server.initialize();
        if (!server.isInitialized()) {
            log.warn("Directory provider '%s' cannot be used: %s", config.getName(), server.getInitializeFailureReason());
        }
        return server;
    }

    @NotNull
    private List<ConfigurableDirectoryServer<?, ?>> getProviderServers() {
        List<ConfigurableDirectoryServer<?, ?>> servers = new ArrayList<>(m_servers.values());
        servers.removeIf(server -> !server.isInitialized());
        return servers;
    }

    @NotNull
    private List<DirectoryServer<?, ?>> getServers() {
        List<DirectoryServer<?, ?>> servers = new ArrayList<>();
        servers.add(m_localDirectoryServer);
        servers.addAll(getProviderServers());
        return servers;
    }

    @Nullable
    private <T> T first(@NotNull Function<DirectoryServer<?, ?>, T> lookup) {
        for (DirectoryServer<?, ?> server : getProviderServers()) {
            T found = lookup.apply(server);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
