/*
 * Runs a three-step diagnostic against a configured directory server: authenticating a test user,
 * finding that user, and finding the user's groups, with one TestResult kept per step.
 * userAuthorizationTest goes first. It initializes the server and checks any LDAP query-user
 * credentials. If those credentials fail, it marks both find steps SKIPPED, so findUserTest and
 * findGroupTest then return at once. The find steps also skip when the server is not initialized
 * or when a required LDAP filter or attribute is empty. getBestMessage turns exceptions into short
 * messages, and the @Infoset getters expose the three results along with at most 100 found users
 * and 100 found groups.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.api.TestOutcome;
import com.ralvibex.commander.api.TestResult;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.security.ConfigurableDirectoryServer;
import com.ralvibex.security.PasswordAuthenticationToken;
import com.ralvibex.security.ldap.LdapDirectoryServer;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.NetUtil;
import com.ralvibex.util.StringUtil;
import com.google.common.collect.Iterables;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.NestedRuntimeException;
import org.springframework.ldap.InvalidNameException;
import org.springframework.ldap.InvalidSearchFilterException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.ServiceUnavailableException;
import org.springframework.ldap.core.ParseException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@InfosetType(description = "Output from TestDirectoryProvider", name = "testState", unwrap = true)
public class TestDirectoryProviderResult {

    private final ConfigurableDirectoryServer<?, ?>    m_directoryServer;
    private final String                               m_principal;
    private final String                               m_password;
    /**
     * The three results are created once and only changed afterwards. Because all methods share
     * them, a SKIPPED set by checkManagerCredentials is seen later by both find tests.
     */
    private final TestResult                           m_userAuthenticationResult = new TestResult();
    private final TestResult                           m_findUserResult           = new TestResult();
    private final TestResult                           m_findGroupResult          = new TestResult();
    /**
     * Both collections stay null until their find test assigns them, and each is cut to at most
     * 100 entries.
     */
    private Collection<? extends User>                 m_users;
    private Collection<? extends Group>                m_groups;

    public TestDirectoryProviderResult(@NotNull ConfigurableDirectoryServer<?, ?> directoryServer,
            @Nullable @NonNls String userName, @Nullable @NonNls String password) {
        m_principal = userName;
        m_password = password;
        m_directoryServer = directoryServer;
    }

    /**
     * Builds an instance with no directory server, while every test method dereferences
     * m_directoryServer, so running tests needs the public constructor.
     */
    @SuppressWarnings("unused")
    TestDirectoryProviderResult() {

        m_directoryServer = null;
        m_principal = "";
        m_password = "";
    }

    public void findGroupTest() {
        if (m_findGroupResult.getOutcome() == TestOutcome.SKIPPED) {
            // skip test if we couldn't authenticate the user
            return;
        }
        assert m_directoryServer != null;
        // Within this class only initProvider calls initialize, and only userAuthorizationTest
        // calls initProvider. Running this test first therefore leaves it SKIPPED unless the
        // server was initialized some other way.
        if (!m_directoryServer.isInitialized()) {
            m_findGroupResult.set(TestOutcome.SKIPPED, "");
            return;
        }
        // The LDAP settings are checked in a fixed order and the first empty one ends the test, so
        // one run reports at most one missing item. Non-LDAP servers skip all of these checks.
        if (m_directoryServer instanceof LdapDirectoryServer) {
            if (!m_directoryServer.getEnableGroups()) {
                m_findGroupResult.set(TestOutcome.SKIPPED, "Groups are not enabled for this provider");
                return;
            }
            if (StringUtil.isEmpty(m_directoryServer.getGroupMemberFilter())) {
                m_findGroupResult.set(TestOutcome.SKIPPED, "No group member filter configured");
                return;
            }
            if (StringUtil.isEmpty(m_directoryServer.getGroupNameAttribute())) {
                m_findGroupResult.set(TestOutcome.SKIPPED, "No group name attribute configured");
                return;
            }
            if (StringUtil.isEmpty(m_directoryServer.getUserSearchFilter())) {
                m_findGroupResult.set(TestOutcome.SKIPPED, "No user search filter configured");
                return;
            }
            if (StringUtil.isEmpty(m_directoryServer.getUserNameAttribute())) {
                m_findGroupResult.set(TestOutcome.SKIPPED, "No user name attribute configured");
                return;
            }
        }
        try {
            assert m_principal != null;
            m_groups = m_directoryServer.findGroupsForUser(m_principal);
            // An empty result only adds details and keeps the current outcome, whereas
            // findUserTest marks a missing user as FAILURE.
            if (CollectionUtil.isEmpty(m_groups)) {
                m_findGroupResult.setDetails("No groups found for user");
            }
            if (m_groups.size() > 100) {
                // Copies the groups into an ArrayList and keeps a view of the first 100 in
                // iteration order. For example, 250 groups leave entries 0 to 99.
                m_groups = new ArrayList<Group>(m_groups).subList(0, 100);
            }
        }
        catch (Exception e) {
            // Any exception becomes FAILURE, and its text is reduced to the root-cause message
            // chosen by getBestMessage.
            m_findGroupResult.set(TestOutcome.FAILURE, "Unable to find groups for user '%s': %s", m_principal,
                getBestMessage(e));
        }
    }

    @SuppressWarnings({ "ThrowableResultOfMethodCallIgnored" })
    public void findUserTest() {
        if (m_findUserResult.getOutcome() == TestOutcome.SKIPPED) {
            // skip test if we couldn't authenticate the user
            return;
        }
        if (!m_directoryServer.isInitialized()) {
            m_findUserResult.set(TestOutcome.SKIPPED, "");
            return;
        }
        if (m_directoryServer instanceof LdapDirectoryServer) {
            if (StringUtil.isEmpty(m_directoryServer.getUserSearchFilter())) {
                m_findUserResult.set(TestOutcome.SKIPPED, "No user search filter configured");
                return;
            }
            if (StringUtil.isEmpty(m_directoryServer.getUserNameAttribute())) {
                m_findUserResult.set(TestOutcome.SKIPPED, "No user name attribute configured");
                return;
            }
        }
        try {
            assert m_principal != null;
            m_users = m_directoryServer.findUsers(m_principal, 0);
            if (CollectionUtil.isEmpty(m_users)) {
                m_findUserResult.set(TestOutcome.FAILURE, "Could not find user '%s'", m_principal);
            }
            if (m_users.size() > 100) {
                m_users = new ArrayList<User>(m_users).subList(0, 100);
            }

        }
        catch (ServiceUnavailableException e) {
            m_findUserResult.set(TestOutcome.FAILURE, "Directory service unavailable: %s", getBestMessage(e));
            // The DNS cache is cleared only on this path, not for other lookup failures.
            NetUtil.clearDnsCache();
        }
        catch (Throwable e) {
            m_findUserResult.set(TestOutcome.FAILURE, "Unable to find user '%s': %s", m_principal, getBestMessage(e));
        }
        // The failure branches above set FAILURE, so a thrown error or an empty result never
        // reaches these SUCCESS checks.
        if (m_findUserResult.getOutcome() == TestOutcome.SUCCESS && m_users.size() > 1) {
            String users = String.format(
                    "Multiple records matched user '%s': %s%nA more specific user name needs to be supplied "
                    + "or the user base needs to be set to a more specific branch within the directory provider tree.",
                    m_principal,
                    StringUtil.quotedJoin(Iterables.transform(m_users, user -> user.getName())));
            m_findUserResult.set(TestOutcome.FAILURE, users);
        }
        else if (m_findUserResult.getOutcome() == TestOutcome.SUCCESS) {
            // At this point the collection holds exactly one user: an empty result set FAILURE
            // above, and more than one took the previous branch.
            User user = m_users.toArray(new User[1])[0];
            // An empty name is treated as a failure only for LDAP servers, and the message names
            // the configured userNameAttribute.
            if (m_directoryServer instanceof LdapDirectoryServer && user.getName().isEmpty()) {
                m_findUserResult.set(TestOutcome.FAILURE, "userNameAttribute '%s' returned an empty string",
                    m_directoryServer.getUserNameAttribute(), user.getName(), m_principal);
            }
        }
    }

    /**
     * Initializes the provider, checks the query user credentials and then authenticates the test user.
     */
    public void userAuthorizationTest() throws InterruptedException {
        // initProvider records any exception as FAILURE. If the server still reports itself
        // uninitialized, that record is replaced with the server's own failure reason.
        initProvider();
        if (!m_directoryServer.isInitialized()) {
            m_userAuthenticationResult.set(TestOutcome.FAILURE, m_directoryServer.getInitializeFailureReason());
            return;
        }

        /*
         * Test the query user credentials, if any
         */
        if (checkManagerCredentials() == false) {
            return;
        }

        // The password is checked before the LDAP settings, so a missing password gives FAILURE
        // even where those settings would have given SKIPPED.
        if (StringUtil.isEmpty(m_password)) {
            m_userAuthenticationResult.set(TestOutcome.FAILURE, "No password supplied for test user");
            return;
        }

        if (m_directoryServer instanceof LdapDirectoryServer) {
            if (StringUtil.isEmpty(m_directoryServer.getUserSearchFilter())) {
                m_userAuthenticationResult.set(TestOutcome.SKIPPED, "No user search filter configured");
                return;
            }
            else if (StringUtil.isEmpty(m_directoryServer.getUserNameAttribute())) {
                m_userAuthenticationResult.set(TestOutcome.SKIPPED, "No user name attribute configured");
                return;
            }
        }

        try {
            assert m_principal != null;
            assert m_password != null;
            // A normal return leaves the outcome unchanged. Only the two AuthenticationException
            // types are caught, so any other exception propagates to the caller.
            m_directoryServer.authenticate(new PasswordAuthenticationToken(m_principal, m_password));
        }
        catch (AuthenticationException | org.springframework.ldap.AuthenticationException e) {
            m_userAuthenticationResult.set(TestOutcome.FAILURE, getBestMessage(e));
        }
    }

    /**
     * Returns false, after recording FAILURE and marking both find steps SKIPPED, when binding as
     * the LDAP query user fails. Returns true for non-LDAP servers, an empty manager DN, or a
     * successful check.
     */
    boolean checkManagerCredentials() {
        if (m_directoryServer instanceof LdapDirectoryServer) {
            LdapDirectoryServer ldapprovider = (LdapDirectoryServer)m_directoryServer;
            // Test the query user credentials, if configured
            final String managerDn = ldapprovider.getManagerDn();
            if (!StringUtil.isEmpty(managerDn)) {
                try {
                    ldapprovider.validateQueryPrincipalCredentials();
                }
                catch (org.springframework.ldap.AuthenticationException ignored) {
                    m_userAuthenticationResult.set(TestOutcome.FAILURE, "Invalid query user or incorrect password.");

                    // skip rest of tests if we couldn't authenticate the user
                    m_findGroupResult.set(TestOutcome.SKIPPED, "");
                    m_findUserResult.set(TestOutcome.SKIPPED, "");
                    return false;
                }
                catch (Exception ignored) {
                    m_userAuthenticationResult.set(TestOutcome.FAILURE, "Failed to bind to the given LDAP URL '%s'.",
                        ldapprovider.getUrl());
                    // skip rest of tests if we couldn't bind to the server
                    m_findGroupResult.set(TestOutcome.SKIPPED, "");
                    m_findUserResult.set(TestOutcome.SKIPPED, "");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Exceptions from initialize are recorded and swallowed, so callers must check isInitialized
     * instead of relying on a thrown error.
     */
    void initProvider() {
        try {
            assert m_directoryServer != null;
            m_directoryServer.initialize();
        }
        catch (Exception e) {
            m_userAuthenticationResult.set(TestOutcome.FAILURE, getBestMessage(e));
        }
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    String getBestMessage(Throwable e) {
        String message;

        // Wrapping e lets Spring's getMostSpecificCause walk down to the root cause. If e has no
        // cause, e itself is returned.
        WrapperException wrapper = new WrapperException(e);
        Throwable cause = wrapper.getMostSpecificCause();

        if (cause instanceof InvalidSearchFilterException) {
            message = String.format("Invalid search filter: %s", cause.getMessage());
        }
        else if (cause instanceof UnknownHostException) {
            message = String.format("Unknown host in url: '%s'", cause.getMessage());
        }
        else if (cause instanceof ConnectException || cause instanceof UsernameNotFoundException
            || cause instanceof InsufficientAuthenticationException) {
            message = cause.getMessage();
        }
        else if (cause instanceof org.springframework.ldap.AuthenticationException
            || cause instanceof AuthenticationException || cause instanceof javax.naming.AuthenticationException) {
            message = "Invalid credentials";
        }
        else if (cause instanceof InvalidNameException) {
            message = ((NamingException)cause).getExplanation();
        }
        else if (cause instanceof ParseException) {
            ParseException pe = (ParseException)cause;
            message = String.format("Parse exception near '%s': %s", pe.currentToken, pe.getMessage());
        }
        else {
            // Causes that match none of the types above fall back to the message of the outer
            // exception, not the root cause.
            message = e.getMessage();
        }

        // A null message becomes an empty string, and NUL characters become spaces, so "a\0b"
        // gives "a b".
        return message == null ? "" : message.replace('\0', ' ');
    }

    @SuppressWarnings("UnusedDeclaration")
    @Infoset
    FindGroupsTest getFindGroupsTest() {
        // The views are non-static inner classes that read the outer fields on each call, so they
        // reflect the state at the time they are read rather than a copy.
        return new FindGroupsTest();
    }

    @Infoset
    FindUserTest getFindUserTest() {
        return new FindUserTest();
    }

    /**
     * @return the userAuthenticationResult
     */
    @Infoset(name = "userAuthenticationTest")
    public TestResult getUserAuthenticationResult() {
        return m_userAuthenticationResult;
    }

    @SuppressWarnings("UnusedDeclaration")
    @InfosetType(unwrap = true)
    class FindUserTest {

        @Infoset(unwrap = true)
        public TestResult getFindUserResult() {
            return m_findUserResult;
        }

        @Infoset(name = "userList")
        public Collection<? extends User> getUsers() {
            return m_users;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @InfosetType(unwrap = true)
    class FindGroupsTest {

        @Infoset(unwrap = true)
        public TestResult getFindGroupResult() {
            return m_findGroupResult;
        }

        @Infoset(name = "groupList", childName = "group", valueProperty = "name")
        public Collection<? extends Group> getGroups() {
            return m_groups;
        }
    }

    private static class WrapperException extends NestedRuntimeException {

        WrapperException(Throwable t) {
            // Only the cause passed here matters, because getBestMessage reads
            // getMostSpecificCause and never this message.
            super("unused", t);
        }
    }
}
