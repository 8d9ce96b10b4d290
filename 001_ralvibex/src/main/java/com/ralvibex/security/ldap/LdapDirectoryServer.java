/*
 * Wraps an LdapTemplate built from a DirectoryProvider configuration. Calls must come in order:
 * setProperties stores the config and decrypts the manager password; initialize builds the context
 * source and template or records why it failed; only then can searches run, because they use
 * m_template and m_source directly. Every lookup goes through search, with filters built by fill,
 * which LDAP-encodes the given value and keeps '*' as a wildcard only where that is allowed.
 * Entries become UserImpl and GroupImpl objects tagged with the provider name; user names gain the
 * realm suffix, and names passed in have it stripped.
 */
package com.ralvibex.security.ldap;

import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.DirectoryType;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.GroupImpl;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserImpl;
import com.ralvibex.security.ConfigurableDirectoryServer;
import com.ralvibex.security.DirectoryProvider;
import com.ralvibex.security.PasswordAuthenticationToken;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.StringUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapEncoder;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * An LDAP or Active Directory server, reached through Spring LDAP. Users are found under the user
 * base with the user search filter, whose "{0}" stands for the name; a user proves its password by
 * binding as its entry. Groups are found under the group base: the user's groups with the group
 * member filter ("{0}" the user's DN, "{1}" its name). The names of a provider with a realm end in
 * "@realm". An Active Directory provider without a URL finds its server through the DNS records of
 * its domain.
 */
public class LdapDirectoryServer implements ConfigurableDirectoryServer<User, Group> {
    /**
     * Passes each result through as the DirContextOperations that Spring LDAP builds for it;
     * search sets setReturningObjFlag(true) so that object is present.
     */
    private static final ContextMapper<DirContextOperations> ENTRY = context -> (DirContextOperations) context;

    @NotNull private final String m_name;
    @NotNull private final DirectoryType m_type;
    /**
     * Set by setProperties and null until then, so every other method needs setProperties called
     * first.
     */
    private DirectoryProvider m_config;
    /**
     * Plain text after decryption; null when the provider stores none.
     */
    @Nullable private String m_managerPassword;
    @Nullable private String m_url;
    @Nullable private LdapContextSource m_source;
    @Nullable private LdapTemplate m_template;
    /**
     * Message of the exception from the last initialize; null after a successful one.
     */
    @Nullable private String m_initializeFailureReason;

    public LdapDirectoryServer(@NotNull String name, @NotNull DirectoryType type) {
        m_name = name;
        m_type = type;
    }

    @Override
    public void setProperties(@NotNull DirectoryProvider config, @NotNull PasswordCrypter passwordCrypter)
            throws GeneralSecurityException {
        m_config = config;
        String password = config.getManagerPassword();
        // An empty stored password skips decryption and leaves null; a decryption failure throws
        // GeneralSecurityException after m_config has already been replaced.
        m_managerPassword = StringUtil.isEmpty(password) ? null
                : passwordCrypter.decrypt(config.getName(), password);
    }

    @Override
    public void initialize() {
        try {
            String url = m_config.getUrl();
            // Discovery happens only for Active Directory with a domain and no URL; a configured
            // URL always wins.
            if (StringUtil.isEmpty(url) && m_type == DirectoryType.activedirectory && !StringUtil.isEmpty(m_config.getDomainName())) {
                url = discoverUrl(m_config.getDomainName());
            }
            if (StringUtil.isEmpty(url)) {
                throw new IllegalStateException("No URL is configured");
            }
            // Only a leading "ldap:" is rewritten; a URL that is already ldaps: or uses another
            // scheme is kept as it is.
            m_url = ConvertUtil.unbox(m_config.getUseSSL()) ? url.replaceFirst("^ldap:", "ldaps:") : url;
            int slash = m_url.indexOf('/', m_url.indexOf("://") + 3);
            LdapContextSource source = new LdapContextSource();
            source.setUrl(slash < 0 ? m_url : m_url.substring(0, slash));
            // The path is URL-decoded, so %2C in it becomes a comma in the base.
            source.setBase(slash < 0 ? "" : URLDecoder.decode(m_url.substring(slash + 1), StandardCharsets.UTF_8));
            // Without a manager DN, reads bind anonymously; with one, a missing password is sent
            // as the empty string.
            if (StringUtil.isEmpty(getManagerDn())) {
                source.setAnonymousReadOnly(true);
            } else {
                source.setUserDn(getManagerDn());
                source.setPassword(StringUtil.nullToEmpty(m_managerPassword));
            }
            // Finishes the source's setup once all setters have run; any exception it throws lands
            // in the catch below.
            source.afterPropertiesSet();
            LdapTemplate template = new LdapTemplate(source);
            // Partial results and size-limit overruns caused by setCountLimit are dropped, so a
            // search returns whatever entries it got.
            template.setIgnorePartialResultException(true);
            template.setIgnoreSizeLimitExceededException(true);
            // The fields are set only after every step has succeeded; a failed initialize keeps
            // the previous m_source but nulls m_template, which makes isInitialized false.
            m_source = source;
            m_template = template;
            m_initializeFailureReason = null;
        } catch (NamingException | RuntimeException e) {
            m_template = null;
            m_initializeFailureReason = e.getMessage();
        }
    }

    /**
     * The URL of the domain's LDAP server, from the DNS service record of the domain.
     */
    @NotNull
    private static String discoverUrl(@NotNull String domainName) throws NamingException {
        // The dns: URL in the name selects the JNDI DNS provider, so no environment is needed.
        InitialDirContext dns = new InitialDirContext();
        Attribute records;
        try {
            // Asks for the SRV record of _ldap._tcp under the domain.
            records = dns.getAttributes("dns:/_ldap._tcp." + domainName, new String[] {"SRV"}).get("SRV");
        } finally {
            LdapUtils.closeContext(dns);
        }
        // A missing record raises NameNotFoundException, which initialize stores as the failure
        // reason.
        if (records == null) {
            throw new NameNotFoundException("No LDAP server is registered in the DNS for " + domainName);
        }
        // Only the first SRV value is used; its fields are priority, weight, port and target, e.g.
        // "0 100 389 dc1.corp.example.com.", so field 2 is the port and field 3 the host.
        String[] record = records.get().toString().split(" ");
        return "ldap://" + record[3].replaceFirst("\\.$", "") + ":" + record[2] + "/DC=" + domainName.replace(".", ",DC=");
    }

    @Override
    public boolean isInitialized() {
        // True only after an initialize that ran to its end.
        return m_template != null;
    }

    @Nullable
    @Override
    public String getInitializeFailureReason() {
        return m_initializeFailureReason;
    }

    /**
     * Binds as the manager, as searches do.
     *
     * @throws org.springframework.ldap.AuthenticationException when the manager's password is wrong
     */
    public void validateQueryPrincipalCredentials() {
        // Opening and closing a read-only context forces the manager bind; m_source must already
        // be set by initialize.
        LdapUtils.closeContext(m_source.getReadOnlyContext());
    }

    @NotNull
    @Override
    public String getName() {
        return m_name;
    }

    @Nullable
    public String getUrl() {
        // Prefers the URL that initialize resolved (with ldaps: or discovery applied) and falls
        // back to the configured one before that.
        return m_url != null ? m_url : m_config.getUrl();
    }

    @Nullable
    public String getManagerDn() {
        return m_config.getManagerDn();
    }

    @Override
    public boolean getEnableGroups() {
        return ConvertUtil.unbox(m_config.getEnableGroups());
    }

    @Nullable @Override public String getGroupMemberFilter() { return m_config.getGroupMemberFilter(); }
    @Nullable @Override public String getGroupNameAttribute() { return m_config.getGroupNameAttribute(); }
    @Nullable @Override public String getUserSearchFilter() { return m_config.getUserSearchFilter(); }
    @Nullable @Override public String getUserNameAttribute() { return m_config.getUserNameAttribute(); }

    // ~ Users ---------------------------------------------------------------------

    @NotNull
    @Override
    public User authenticate(@NotNull PasswordAuthenticationToken token) {
        // The search runs as the manager or anonymously; only the bind below uses the user's
        // password.
        DirContextOperations entry = findUserEntry(token.getUserName());
        if (entry == null) {
            throw new UsernameNotFoundException(String.format("User '%s' does not exist in directory provider '%s'",
                    token.getUserName(), m_name));
        }
        // An empty password would bind anonymously.
        if (token.getPassword().isEmpty()) {
            throw new BadCredentialsException("No password given for " + token.getUserName());
        }
        try {
            // Binding with the entry's full DN and the given password is the password check, and
            // the context is closed at once; other LDAP errors propagate unchanged.
            LdapUtils.closeContext(m_source.getContext(entry.getNameInNamespace(), token.getPassword()));
        } catch (org.springframework.ldap.AuthenticationException e) {
            throw new BadCredentialsException("Invalid password for " + token.getUserName(), e);
        }
        // The user comes from the entry found by the manager search, not from the user's own bind.
        return toUser(entry);
    }

    @Nullable
    @Override
    public User findUser(@NotNull String name) {
        DirContextOperations entry = findUserEntry(name);
        return entry == null ? null : toUser(entry);
    }

    @NotNull
    @Override
    public Collection<User> findUsers(@NotNull String filter, int maximum) {
        // Wildcards are allowed here, so filter "jo*" matches names that start with jo, and an
        // empty filter becomes "*".
        return search(m_config.getUserBase(), fill(getUserSearchFilter(), withoutRealm(filter), true),
                ConvertUtil.unbox(m_config.getUserSearchSubtree()), maximum)
                .stream().map(this::toUser).collect(Collectors.toList());
    }

    @Nullable
    private DirContextOperations findUserEntry(@NotNull String name) {
        // Exact match limited to 1: any '*' in the name is encoded, and if several entries match,
        // only the first is used.
        List<DirContextOperations> entries = search(m_config.getUserBase(), fill(getUserSearchFilter(), withoutRealm(name), false),
                ConvertUtil.unbox(m_config.getUserSearchSubtree()), 1);
        return entries.isEmpty() ? null : entries.get(0);
    }

    @NotNull
    private User toUser(@NotNull DirContextOperations entry) {
        // With no user name attribute configured, the name is empty.
        String name = StringUtil.nullToEmpty(attribute(entry, getUserNameAttribute()));
        // For name jdoe and realm example the user becomes jdoe@example, tagged with this
        // provider's name.
        UserImpl user = new UserImpl(StringUtil.isEmpty(m_config.getRealm()) ? name : name + "@" + m_config.getRealm(), m_name);
        user.setEmail(attribute(entry, m_config.getEmailAttribute()));
        user.setFullUserName(attribute(entry, m_config.getFullUserNameAttribute()));
        return user;
    }

    @NotNull
    private String withoutRealm(@NotNull String name) {
        String suffix = "@" + m_config.getRealm();
        // Strips a trailing "@realm" only when a realm is set: jdoe@example becomes jdoe, while
        // jdoe@other is kept whole.
        return !StringUtil.isEmpty(m_config.getRealm()) && name.endsWith(suffix)
                ? name.substring(0, name.length() - suffix.length()) : name;
    }

    // ~ Groups --------------------------------------------------------------------

    @Nullable
    @Override
    public Group findGroup(@NotNull String name) {
        List<DirContextOperations> entries = findGroupEntries(name, false, 1);
        return entries.isEmpty() ? null : toGroup(entries.get(0));
    }

    @NotNull
    @Override
    public Collection<Group> findAllGroups(@NotNull String filter, int maximum) {
        return findGroupEntries(filter, true, maximum).stream().map(this::toGroup).collect(Collectors.toList());
    }

    @NotNull
    @Override
    public Collection<Group> findGroupsForUser(@NotNull String userName) {
        DirContextOperations user = findUserEntry(userName);
        if (user == null) {
            return Collections.emptyList();
        }
        // Both the DN and the bare name are filter-encoded before they are substituted, so special
        // characters in them are escaped.
        String filter = StringUtil.nullToEmpty(getGroupMemberFilter())
                .replace("{0}", LdapEncoder.filterEncode(user.getNameInNamespace()))
                .replace("{1}", LdapEncoder.filterEncode(withoutRealm(userName)));
        // ANDs the group search filter with the member filter, e.g.
        // "(&(objectClass=group)(member=...))", and always searches the whole subtree under the
        // group base with no limit.
        return search(m_config.getGroupBase(), "(&" + StringUtil.nullToEmpty(m_config.getGroupSearchFilter()) + filter + ")", true, 0)
                .stream().map(this::toGroup).collect(Collectors.toList());
    }

    /**
     * The members named by the group's member attributes: by DN, whose entries give the names, or
     * by name.
     */
    @NotNull
    @Override
    public Collection<String> findGroupMembers(@NotNull String groupName) {
        List<DirContextOperations> groups = findGroupEntries(groupName, false, 1);
        List<String> members = new ArrayList<>();
        // Each configured member attribute is read in turn from the first matching group; an
        // unknown group gives no members.
        for (String attribute : groups.isEmpty() ? List.<String>of() : StringUtil.split(m_config.getGroupMemberAttributes())) {
            String[] values = groups.get(0).getStringAttributes(attribute);
            for (String value : values == null ? new String[0] : values) {
                // A value containing '=' is taken as a DN; any other value is used as a name as it
                // stands.
                if (value.contains("=")) {
                    // The DN is made relative to the source's base, since lookup resolves names
                    // against that base.
                    Name dn = LdapUtils.removeFirst(LdapUtils.newLdapName(value), m_source.getBaseLdapName());
                    // Each DN member costs one lookup, and its name gets the realm suffix like any
                    // other user.
                    value = toUser(m_template.lookup(dn, ENTRY)).getName();
                }
                members.add(value);
            }
        }
        return members;
    }

    @NotNull
    private List<DirContextOperations> findGroupEntries(@NotNull String name, boolean wildcards, int maximum) {
        // Matches on the common group name attribute when one is set, otherwise on the group name
        // attribute, which is also the one toGroup reads.
        String attribute = StringUtil.isEmpty(m_config.getCommonGroupNameAttribute())
                ? getGroupNameAttribute() : m_config.getCommonGroupNameAttribute();
        return search(m_config.getGroupBase(), "(&" + StringUtil.nullToEmpty(m_config.getGroupSearchFilter())
                + fill("(" + attribute + "={0})", name, wildcards) + ")", true, maximum);
    }

    @NotNull
    private Group toGroup(@NotNull DirContextOperations entry) {
        return new GroupImpl(StringUtil.nullToEmpty(attribute(entry, getGroupNameAttribute())), m_name);
    }

    // ~ Searching -----------------------------------------------------------------

    /**
     * The filter with "{0}" standing for the value, which may hold '*' wildcards if allowed; an
     * empty value then matches all.
     */
    @NotNull
    private static String fill(@Nullable String filter, @NotNull String value, boolean wildcards) {
        // filterEncode turns '*' into \2a; with wildcards on this is turned back, so "dev*" stays
        // "dev*", while without wildcards it becomes "dev\2a" and matches only a literal star.
        String encoded = wildcards ? LdapEncoder.filterEncode(value.isEmpty() ? "*" : value).replace("\\2a", "*")
                : LdapEncoder.filterEncode(value);
        return StringUtil.nullToEmpty(filter).replace("{0}", encoded);
    }

    /**
     * @param maximum how many entries at most, 0 for all
     */
    @NotNull
    private List<DirContextOperations> search(@Nullable String base, @NotNull String filter, boolean subtree, int maximum) {
        SearchControls controls = new SearchControls();
        // Subtree searches everything below the base; one-level searches only its direct children.
        controls.setSearchScope(subtree ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE);
        // JNDI treats a count limit of 0 as no limit, which is why 0 means all here.
        controls.setCountLimit(maximum);
        controls.setReturningObjFlag(true);
        // A null base becomes empty, so the search starts at the source's own base.
        return m_template.search(StringUtil.nullToEmpty(base), filter, controls, ENTRY);
    }

    @Nullable
    private static String attribute(@NotNull DirContextOperations entry, @Nullable String name) {
        // An unset attribute name gives null without asking the entry.
        return StringUtil.isEmpty(name) ? null : entry.getStringAttribute(name);
    }
}
