/*
 * Resolves the host type, concurrent or registered, for a resource create or change, and rejects
 * the request when the license leaves no room for that type. The constructor captures the license
 * state, whether the mode is CREATE, and a default type taken from the license or server settings.
 * validateAndResolveType reads the hostType and hostName arguments and looks up the resources
 * already on that host. On create it requires the type to match theirs, then asks
 * canCreateHostOfType whether the license allows it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.LicenseAgnosticHostDeterminer;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.LicenseState;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.Triggerable;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HostTypeValidator {

    private final boolean m_isCreateMode;
    private final Context<?> m_context;
    private final Agent.HostType m_defaultHostTypeSetting;
    private final LicenseAgnosticHostDeterminer m_licenseAgnosticHostDeterminer;
    private final LicenseState m_licenseState;
    private final Resource m_resource;
    private final ResourceFactory m_resourceFactory;
    private final Triggerable m_clearHostCountsCacheTrigger;

    HostTypeValidator(
        @NotNull final Context<?> context,
        @NotNull final CommanderLicenseManager licenseManager,
        @NotNull final ResourceFactory resourceFactory,
        @NotNull final Settings settings,
        @NotNull final Triggerable clearHostCountsCacheTrigger,
        @Nullable final Resource resource)
        throws InterruptedException {

        m_licenseAgnosticHostDeterminer = new LicenseAgnosticHostDeterminer();
        m_context = context;
        m_resource = resource;
        // The license state is read once here, and every later check in this instance uses this
        // same object.
        m_licenseState = licenseManager.initialize();
        m_resourceFactory = resourceFactory;
        m_isCreateMode = this.m_context.getMode() == CrudMode.CREATE;
        // getDefaultServerSetting reads m_licenseState, so this call must stay after that field is
        // assigned.
        m_defaultHostTypeSetting = getDefaultServerSetting(settings);
        m_clearHostCountsCacheTrigger = clearHostCountsCacheTrigger;
    }

    /**
     * Concurrent requests go straight to the license check. If no resource uses the host yet, a
     * registered slot is needed. The exception is when a change renames a registered host whose
     * only resource is the one being edited. If the host has resources and any has a different
     * type, a registered slot is checked. If all match, true is returned with no license check.
     */
    boolean canCreateHostOfType(
        @Nullable @NonNls final String hostName,
        @Nullable final Agent.HostType hostType,
        @NotNull final Collection<Resource> resourcesForHost) throws InterruptedException {

        if (hostType == Agent.HostType.CONCURRENT) {
            return canCreateHostOfType(hostName, Agent.HostType.CONCURRENT);
        }
        else if (resourcesForHost.isEmpty()) {
            if (!m_isCreateMode) {
                // Outside create mode the caller must pass the resource being edited.
                assert m_resource != null;
                final String oldHostName = m_resource.getHostName();
                if (m_resource.getHostType() == Agent.HostType.REGISTERED && !Objects.equal(oldHostName, hostName)) {
                    //atleast 1 resource will always exist for this host - the one whose name is being edited.
                    final Collection<Resource> resourcesForOldHost = getResourcesForHost(oldHostName);
                    // A size of 1 means the edited resource is its old host's only user. For
                    // example, moving the sole resource from hostA to hostB empties hostA, so no
                    // new slot is required.
                    if (resourcesForOldHost.size() == 1) {
                        return true;
                    }
                }
            }
            return canCreateHostOfType(hostName, Agent.HostType.REGISTERED);
        }
        else {
            for (final Resource resource : resourcesForHost) {
                if (resource.getHostType() != hostType) {
                    return canCreateHostOfType(hostName, Agent.HostType.REGISTERED);
                }
            }
        }
        return true;
    }

    /**
     * Resolution order: the explicit hostType argument, upper-cased so "concurrent" becomes
     * CONCURRENT; then a license allowing only one type; then the settings default. An unknown
     * name makes Enum.valueOf throw IllegalArgumentException, which is not caught here.
     */
    @Nullable
    Agent.HostType validateAndResolveType() throws InterruptedException {
        final String hostTypeStr = m_context.getArgument(ArgumentName.hostType);
        Agent.HostType hostType = null;
        if (StringUtils.isNotBlank(hostTypeStr)) {
            hostType = Agent.HostType.valueOf(StringUtils.upperCase(hostTypeStr));
        }
        else if (m_licenseState.hasOnlyConcurrentHosts()) {
            hostType = Agent.HostType.CONCURRENT;
        }
        else if (m_licenseState.hasOnlyRegisteredHosts()) {
            hostType = Agent.HostType.REGISTERED;
        }
        else if (m_defaultHostTypeSetting != null) {
            hostType = m_defaultHostTypeSetting;
        }

        // Only a create must end up with a type. A change without one continues with null, which
        // the license check treats as registered when no resource uses the host.
        if (hostType == null && m_isCreateMode) {
            throw EcException.code(ErrorCodes.InvalidHostType)
                .location(m_context.getArgumentSource(ArgumentName.hostType))
                .message("hostType must be specified.")
                .build();
        }

        // The hostName argument wins. When it is blank, a change falls back to the edited
        // resource's current host, and a create gets null, which yields an empty resource list.
        final String hostName = StringUtils.defaultIfBlank(
            m_context.getArgument(ArgumentName.hostName),
            m_resource != null ? m_resource.getHostName() : null);
        final Collection<Resource> resourcesForHost = getResourcesForHost(hostName);

        if (m_isCreateMode) {
            // Only a create is bound to the type already recorded on the host. A change to a
            // different type instead leads to a registered-slot check below.
            validateHostTypeWithExistingHosts(hostType, resourcesForHost);
        }

        if (!canCreateHostOfType(hostName, hostType, resourcesForHost)) {
            final String errorMessage;
            if (hostType == Agent.HostType.CONCURRENT) {
                errorMessage = "No available licenses. License doesn't allow to create concurrent hosts.";
            }
            else {
                errorMessage = String.format(
                    "No available licenses. The server has reached the limit of %s registered hosts.",
                    m_licenseState.getMaxRegisteredHosts());
            }
            throw EcException.code(ErrorCodes.NoAvailableLicenses)
                .message(errorMessage)
                .build();
        }

        return hostType;
    }

    /**
     * CONCURRENT is allowed unless the maxHosts restriction is the string "0"; any other value
     * allows it. REGISTERED is allowed while the maximum exceeds the in-use count, e.g. max 10
     * with 10 in use fails. The host-count cache trigger fires only on these two count-based
     * passes. A refused registered host can still pass if its name is license-agnostic, and a null
     * type is always refused.
     */
    private boolean canCreateHostOfType(
        @Nullable @NonNls final String hostName, 
        @Nullable final Agent.HostType hostType) throws InterruptedException {

        boolean canCreateHostType = false;
        if (hostType == Agent.HostType.CONCURRENT) {
            canCreateHostType = !"0".equals(m_licenseState.getRestrictions().get("maxHosts"));
        }
        else if (hostType == Agent.HostType.REGISTERED) {
            canCreateHostType = m_licenseState.getMaxRegisteredHosts() > m_licenseState.getInUseRegisteredHosts();
        }

        if (canCreateHostType) {
            m_clearHostCountsCacheTrigger.trigger();
        }
        //if none of the above conditions are true then still we should allow creation of registered hosts with names listed in settings
        if (!canCreateHostType && hostType == Agent.HostType.REGISTERED) {
            canCreateHostType = m_licenseAgnosticHostDeterminer.isLicenseAgnosticHost(hostName);
        }
        return canCreateHostType;
    }

    /**
     * Called only for creates, after the null check, so hostType is set. The first existing
     * resource with another type throws, and an empty list passes.
     */
    private void validateHostTypeWithExistingHosts(
        final Agent.HostType hostType,
        @NotNull final Iterable<Resource> resourcesForHost) {
        for (final Resource res : resourcesForHost) {
            if (res.getHostType() != hostType) {
                throw EcException.code(ErrorCodes.InvalidHostType)
                    .location(m_context.getArgumentSource(ArgumentName.hostType))
                    .message("Invalid host type for the specified host. The host is already marked as of type "
                             + res.getHostType() + ".")
                    .build();
            }
        }
    }

    /**
     * A license restricted to one type outranks the server setting. Otherwise the
     * defaultAgentHostType setting is parsed case-insensitively, and a blank value means no
     * default (null). A value naming no HostType makes the constructor fail with InvalidHostType.
     */
    @Nullable
    private Agent.HostType getDefaultServerSetting(@NotNull final Settings settings) {
        if (m_licenseState.hasOnlyConcurrentHosts()) {
            return Agent.HostType.CONCURRENT;
        }
        else if (m_licenseState.hasOnlyRegisteredHosts()) {
            return Agent.HostType.REGISTERED;
        }

        final String hostTypeStr = StringUtils.defaultIfBlank(
            settings.get(EcSettings.defaultAgentHostType), null);
        Agent.HostType hostType = null;
        try {
            if (hostTypeStr != null) {
                hostType = Agent.HostType.valueOf(StringUtils.upperCase(hostTypeStr));
            }
        }
        catch (final IllegalArgumentException ignored) {
            throw EcException.code(ErrorCodes.InvalidHostType)
                .message("Invalid host type specified in the server settings :" + hostTypeStr + ".")
                .build();
        }
        return hostType;
    }

    @NotNull
    private Collection<Resource> getResourcesForHost(@Nullable @NonNls final String hostName) {
        // A null or empty name skips the lookup and returns an empty list, which callers treat as
        // a host without resources.
        if (StringUtil.isEmpty(hostName)) {
            return Collections.emptyList();
        }
        // The results are copied into a list, so try-with-resources can close the iterator before
        // the list is used.
        try (final ResultsIterator<Resource> iterator = m_resourceFactory.findByHost(hostName)) {
            return Arrays.asList(Iterables.toArray(iterator, Resource.class));
        }
    }
}
