/*
 * Creates or updates a resource and the agent settings it connects through. validateArguments
 * rejects bad step limits, host names, host types and ports before anything changes. perform loads
 * the resource or creates it, renames it on update, applies plain fields and pool membership, then
 * merges agent arguments into fresh settings and pushes SSL, proxy protocol and host type to other
 * resources on the same host. perform records in the context property pingAgent whether the agent
 * should be pinged, and post reads that flag to chain the ping operation, so post depends on
 * perform having run on the same context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.AgentSettings;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.Zone;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.DelegatedOutcome;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationContinuation;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.NetUtil;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.SystemUtil;
import com.ralvibex.util.Triggerable;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Analytics
@Apis({
    @Api(
        description =
            "Creates a new resource. For a proxy resource, proxyHostName and proxyPort " +
                "arguments refer to the proxying Commander agent. hostName and port refer to the proxy target.",
        mode = CrudMode.CREATE
    ),
    @Api(
        description =
            "Modifies an existing resource. For a proxy resource, proxyHostName and proxyPort " +
                "arguments refer to the proxying Commander agent. hostName and port refer to the proxy target.",
        mode = CrudMode.UPDATE
    )
})
@DslMapping(
    method = "resource",
    positionalArguments = "resourceName"
)
@Permissions({
    @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = SystemObject.class,
        systemType = "resources"),
    @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = Resource.class)
})
@RestMappings({
    @RestMapping(value = "/resources", method = HttpMethod.POST),
    @RestMapping(value = "/resources/{resourceName}", method = HttpMethod.PUT)
})
public class CreateOrModifyResourceOperation
    extends AbstractResourceOperation<CreateOrModifyResourceArguments, Resource> {

    // The greedy first group makes the split fall at the last colon: "myhost:8000" gives "myhost"
    // and "8000", and "a:b:c" gives "a:b" and "c". Both groups need at least one character, so
    // "myhost:" does not match and is kept whole.
    private static final Pattern HOST_PORT_PATTERN = Pattern.compile("^(.+):(.+)$");

    @Lazywired
    private CommanderLicenseManager m_commanderLicenseManager;

    // Chained from post when perform has flagged that the agent needs a ping.
    @Lazywired
    private Operation<?, ?> m_pingResourceOperation;

    @Lazywired
    private ResourceFactory m_resourceFactory;

    @Lazywired
    private Settings m_settings;

    // Handed to HostTypeValidator in perform; it can be replaced through
    // setClearHostCountsCacheTrigger.
    @Lazywired
    private Triggerable m_clearHostCountsCacheTrigger;

    @Lazywired
    private ZoneFactory m_zoneFactory;

    public CreateOrModifyResourceOperation() {
        super(CreateOrModifyResourceArguments.class);
    }

    // Overrides only to delegate; the annotation is the only addition.
    @Analytics
    @Override
    public void failed(@NotNull OperationContext<CreateOrModifyResourceArguments, Resource> context)
        throws InterruptedException {
        super.failed(context);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyResourceArguments, Resource> context)
        throws InterruptedException {
        super.perform(context);

        final CreateOrModifyResourceArguments args = context.getArguments();
        // May be null when no resource matches; in that case one is created below, after host type
        // validation.
        Resource resource = (m_entityLocator.load(context));
        String resourceName = args.getResourceName();
        CrudMode mode = getMode();

        // The validator receives the resource before any creation, so it sees either the existing
        // resource or null.
        HostTypeValidator hostTypeValidator = new HostTypeValidator(
            context,
            m_commanderLicenseManager,
            m_resourceFactory,
            m_settings,
            m_clearHostCountsCacheTrigger,
            resource
        );

        // The resolved type may be null; handleAgentSettings then leaves the host type unchanged.
        final Agent.HostType hostType = hostTypeValidator.validateAndResolveType();

        if (resource == null) {
            resource = (m_resourceFactory.create(resourceName));
        }
        // Renaming happens only on update and only for a non-empty newName, before any other
        // property is applied.
        if (mode == CrudMode.UPDATE) {
            String newName = args.getNewName();
            if (!StringUtil.isEmpty(newName)) {
                m_resourceFactory.rename(context, resource, newName);
            }
        }

        // Captured before handleSimpleProperties can change the disabled flag, so re-enabling a
        // disabled resource can be detected.
        final boolean wasDisabled = resource.isDisabled();

        handleSimpleProperties(context, resource);

        final boolean pingAgent = handleAgentSettings(context, mode, resource, hostType);

        // Handle block
        boolean block = false;
        // A ping is requested only for an enabled resource with a host name that was just
        // re-enabled or had an agent field changed. For example, setting disabled to false on a
        // disabled resource with a host gives wasDisabled true and triggers a ping.
        if (!StringUtil.isEmpty(resource.getHostName()) && !resource.isDisabled()
            && (wasDisabled || pingAgent)) {
            context.setProperty(ArgumentName.pingAgent, true);
            block = ConvertUtil.unbox(args.getBlock());
        }

        // When blocking, no outcome is set here; post then delegates the outcome to the chained
        // ping.
        if (!block) {
            context.setOutcome(new SuccessWithResult(resource));
        }

    }


    @Analytics
    @Override
    public void post(@NotNull OperationContext<CreateOrModifyResourceArguments, Resource> context)
        throws InterruptedException {

        // The flag is set only by perform, so post chains a ping only when perform asked for one.
        if (ConvertUtil.unbox((Boolean) context.getProperty(ArgumentName.pingAgent))) {

            CreateOrModifyResourceArguments args = context.getArguments();
            boolean block = ConvertUtil.unbox(args.getBlock());

            OperationContinuation continuation = context.getContinuation();
            // The block flag is passed to the chained ping, and also decides below whether this
            // operation waits on the ping's result.
            OperationContext<?, ?> ping = continuation.chain(m_contextFactory, m_pingResourceOperation, block);
            String newName = args.getNewName();
            // The resource was already renamed in perform, so the ping must address it by its new
            // name.
            if (!StringUtil.isEmpty(newName)) {
                ping.addArgument(ArgumentName.resourceName, newName);
            }

            if (block) {
                // The caller then receives the ping's outcome instead of the resource, which
                // perform deliberately left unset.
                context.setOutcome(new DelegatedOutcome(ping));
            }
        }
        super.post(context);
    }


    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyResourceArguments, Resource> context)
        throws InterruptedException {
        super.validateArguments(context);

        final CreateOrModifyResourceArguments args = context.getArguments();
        final Integer stepLimit = args.getStepLimit();
        // Zero is accepted; only negative limits fail.
        if (stepLimit != null && stepLimit < 0) {
            throw EcException.code(ErrorCodes.InvalidStepLimit)
                .location(context.getArgumentSource(ArgumentName.stepLimit))
                .message("Resource stepLimit may not be negative", new Object[0])
                .build();
        }

        final String hostNameStr = args.getHostName();
        validateHostName(context, hostNameStr);

        final String hostTypeStr = args.getHostType();
        validateHostType(context, hostTypeStr);

        // validate ports
        final Integer port = args.getPort();
        // A null port or proxy port means the argument was not supplied and passes unchecked.
        validatePort(context, port, ArgumentName.port);

        final Integer proxyPort = args.getProxyPort();
        validatePort(context, proxyPort, ArgumentName.proxyPort);
    }

    // Each argument left null keeps the resource's current value; only supplied arguments
    // overwrite.
    void handleSimpleProperties(
        @NotNull OperationContext<CreateOrModifyResourceArguments, ?> context,
        @NotNull Resource resource
    ) throws InterruptedException {
        // Pull arguments that we will need
        CreateOrModifyResourceArguments args = context.getArguments();
        final String description = args.getDescription();
        final String repositoryNames = args.getRepositoryNames();
        final Integer stepLimit = args.getStepLimit();
        final String shell = args.getShell();
        final Boolean disabled = args.isResourceDisabled();
        final String pools = args.getPools();
        final String workspaceName = args.getWorkspaceName();

        // Set simple properties
        if (description != null) {
            resource.setDescription(description);
        }
        if (repositoryNames != null) {
            resource.setRepositoryNames(repositoryNames);
        }
        if (stepLimit != null) {
            resource.setStepLimit(stepLimit);
        }
        if (shell != null) {
            resource.setShell(shell);
        }
        if (disabled != null) {
            resource.setDisabled(disabled);
        }
        if (pools != null) {
            // Entries are removed from this collection as requested pools match, so whatever
            // remains afterwards lists pools the resource must leave.
            final Collection<String> existingPools = m_resourceFactory
                .findPoolNamesForResourceName(resource.getName());

            // For example, with existing pools a and b and requested pools b and c: b matches and
            // is skipped, c is added, and a is removed by the next loop.
            for (String pool : StringUtil.split(pools)) {
                if (existingPools.remove(pool)) {
                    continue;
                }
                m_resourcePoolFactory.addResourceNameAuto(pool, resource.getName());
            }

            for (String pool : existingPools) {
                m_resourcePoolFactory.removeResourceName(pool, resource.getName());
            }
        }
        if (workspaceName != null) {
            resource.setWorkspaceName(workspaceName);
        }
    }

    // Visits every other resource with the same host name, skipping this resource and any resource
    // sharing its agent entity. Each one gets the new host type; SSL and proxy protocol are copied
    // only when its port, proxy host and proxy port match this resource's agent. Called from
    // handleAgentSettings right after assignAgent, which is why the agent here is expected to be
    // non-null.
    void propagateProtocolChange(@NotNull Resource resource, @NotNull AgentSettings settings)
        throws InterruptedException {

        // Update all other resources with the same host as per their existing settings

        AgentEntity agent = resource.getAgent();
        // Read once so every comparison in the loop treats a zero port the same way.
        int defaultPort = m_settings.getInteger(EcSettings.defaultAgentPort);
        // The try-with-resources block closes the iterator even if reassigning an agent throws.
        try (ResultsIterator<Resource> iterator = m_resourceFactory.findByHost(settings.getHostName())) {
            boolean useSSL = settings.getUseSSL();
            String proxyProtocol = settings.getProxyProtocol();
            final Agent.HostType hostType = settings.getHostType();
            while (iterator.hasNext()) {
                Resource res = iterator.next();
                if (res.equals(resource)) {

                    continue;
                }
                AgentEntity agent2 = res.getAgent();
                assert (agent2 != null);
                if (agent2.equals(agent)) {
                    continue;
                }

                // Starts from the other resource's own settings so only the chosen fields change.
                AgentSettings newSettings = new AgentSettingsImpl(agent2.getSettings());

                assert (agent != null);
                // The proxy host comparison ignores case, and a zero port counts as the default.
                // With a default of 7800, ports 0 and 7800 match, but 0 and 7801 do not.
                if ((equalPorts(agent2.getPort(), agent.getPort(), defaultPort))
                        && (StringUtils.equalsIgnoreCase(agent2.getProxyHostName(), agent.getProxyHostName()))
                        && (equalPorts(agent2.getProxyPort(), agent.getProxyPort(), defaultPort))) {
                    newSettings.setUseSSL(useSSL);
                    newSettings.setProxyProtocol(proxyProtocol);
                }
                newSettings.setHostType(hostType);

                // Each matching resource is reassigned with its adjusted copy of the settings.
                m_agentManager.assignAgent(res, newSettings);
            }
        }
    }

    // Strips an optional ":port" before checking, so "localhost:8000" is also rejected in a
    // cluster. Only the prefix "127.0." is caught, and setting the
    // COMMANDER_ALLOW_LOCALHOST_IN_CLUSTER system property to any value lifts the check.
    void validateHostName(@NotNull Context<?> context, @Nullable @NonNls String hostNameStr) {
        String hostOnly = hostNameStr;
        Matcher matcher = hostNameStr == null ? null : HOST_PORT_PATTERN.matcher(hostNameStr);
        if (matcher != null && matcher.matches()) {
            hostOnly = matcher.group(1);
        }
        if (hostOnly != null
                && SystemUtil.isCluster()
                && ("localhost".equalsIgnoreCase(hostOnly) || hostOnly.startsWith("127.0."))
                && SystemUtil.getProperty("COMMANDER_ALLOW_LOCALHOST_IN_CLUSTER") == null) {
            throw EcException.code(ErrorCodes.InvalidHostName)
                .location(context.getArgumentSource(ArgumentName.hostName))
                .message("Resource may not be referenced by localhost or 127.0.x.x in a cluster environment. Please use external IP address or hostname instead",
                    new Object[0])
                .build();
        }
    }

    // Null means absent and passes; argName only decides which argument the error points at.
    void validatePort(
        @NotNull Context<?> context,
        @Nullable Integer port,
        @NotNull Enum<?> argName
    ) {
        if (port == null) {
            return;
        } else if (!NetUtil.isValidPortNumber(port)) {
            throw EcException.code(ErrorCodes.InvalidPortNumber)
                .location(context.getArgumentSource(argName))
                .message("Port number must be non-negative and less than %d", new Object[]{65535})
                .build();
        }
    }

    // Merges the agent arguments into a copy of the current settings and assigns them when
    // anything agent-related was supplied. On create, assignment always happens even with no agent
    // arguments. Returns true when a field that warrants a ping differs from the resource's
    // current value.
    private boolean handleAgentSettings(
        @NotNull OperationContext<CreateOrModifyResourceArguments, ?> context,
        @NotNull CrudMode mode,
        @NotNull Resource resource,
        @Nullable Agent.HostType hostType
    ) throws InterruptedException {
        CreateOrModifyResourceArguments args = context.getArguments();

        String hostName = args.getHostName();
        Integer port = args.getPort();
        Boolean useSSL = args.getUseSSL();
        final String proxyHostName = args.getProxyHostName();
        final Integer proxyPort = args.getProxyPort();
        final String proxyProtocol = args.getProxyProtocol();
        final String proxyCustomization = args.getProxyCustomization();
        final String artifactCacheDirectory = args.getArtifactCacheDirectory();
        final String zoneName = args.getZoneName();
        final Boolean trusted = args.isTrusted();

        // A host name of the form "host:port" also supplies the port
        if (hostName != null) {
            // A port embedded in the host name overrides any separate port argument: "myhost:8000"
            // yields host "myhost" and port 8000. A non-numeric part such as "myhost:abc" fails,
            // and the error is reported against hostName.
            Matcher matcher = HOST_PORT_PATTERN.matcher(hostName);
            if (matcher.matches()) {
                hostName = matcher.group(1);
                try {
                    port = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    throw EcException.code(ErrorCodes.InvalidPortNumber)
                        .location(context.getArgumentSource(ArgumentName.hostName))
                        .cause(e)
                        .message("The specified port (%s) is invalid", matcher.group(2))
                        .build();
                }
                validatePort(context, port, ArgumentName.hostName);
            }
        }

        boolean propagate = mode == CrudMode.CREATE;
        boolean pingWorthyFieldChanged = false;

        AgentEntity agent = resource.getAgent();
        AgentSettings settings = (agent == null ? null : agent.getSettings());
        // Seeded from the existing settings, or from null when there is no agent yet, so fields
        // not supplied keep their values.
        AgentSettings newSettings = new AgentSettingsImpl(settings);

        if (zoneName != null) {
            // The target zone must exist, and modify privilege is needed on both the zone being
            // left and the zone being joined.
            final Zone newZone = m_entityLocator.loadRequired(context, Type.zone.specifier(zoneName));
            final Zone currentZone = resource.getZone();

            if (currentZone != null) {
                m_zoneFactory.checkModifyPrivilegeForZone(context, currentZone);
            }
            m_zoneFactory.checkModifyPrivilegeForZone(context, newZone);

            final String currentZoneName = currentZone == null ? null : currentZone.getName();
            // A zone change counts toward the ping decision only when the zone name actually
            // differs.
            pingWorthyFieldChanged |= !zoneName.equals(currentZoneName);

            newSettings.setZone(newZone);
            propagate = true;
        } else {
            // On create without a zone argument, the resource goes into the zone named "default".
            if (mode == CrudMode.CREATE) {
                final Zone zone = m_entityLocator.loadRequired(context, Type.zone.specifier("default"));
                newSettings.setZone(zone);
            }
        }

        if (hostName != null) {
            pingWorthyFieldChanged |= !hostName.equals(resource.getHostName());
            newSettings.setHostName(hostName);
            propagate = true;
        }

        // Host type, proxy protocol and artifact cache directory force reassignment but never
        // trigger a ping on their own.
        if (hostType != null) {
            newSettings.setHostType(hostType);
            propagate = true;
        }

        if (port != null) {
            pingWorthyFieldChanged |= !port.equals(resource.getPort());
            newSettings.setPort(port);
            propagate = true;
        }

        if (proxyPort != null) {
            pingWorthyFieldChanged |= !proxyPort.equals(resource.getProxyPort());
            newSettings.setProxyPort(proxyPort);
            propagate = true;
        }

        if (proxyHostName != null) {
            pingWorthyFieldChanged |= !proxyHostName.equals(resource.getProxyHostName());
            newSettings.setProxyHostName(proxyHostName);
            propagate = true;
        }

        if (proxyCustomization != null) {
            pingWorthyFieldChanged |= !proxyCustomization.equals(resource.getProxyCustomization());
            newSettings.setProxyCustomization(proxyCustomization);
            propagate = true;
        }

        if (proxyProtocol != null) {
            newSettings.setProxyProtocol(proxyProtocol);
            propagate = true;
        }

        if (useSSL != null) {
            pingWorthyFieldChanged |= !useSSL.equals(resource.getUseSSL());
            newSettings.setUseSSL(useSSL);
            propagate = true;
        }

        if (artifactCacheDirectory != null) {
            newSettings.setArtifactCacheDirectory(artifactCacheDirectory);
            propagate = true;
        }

        if (trusted != null) {
            // Changing trust requires modify privilege on the zone the merged settings point at,
            // which is the new zone when one was given.
            m_zoneFactory.checkModifyPrivilegeForZone(context, newSettings.getZone());
            pingWorthyFieldChanged |= !trusted.equals(resource.isTrusted());
            newSettings.setTrusted(trusted);
            propagate = true;
        }

        // Verify that either this resource is not trusted or it uses SSL
        if (newSettings.getTrusted()) {

            if (!newSettings.getUseSSL()) {
                throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.useSSL))
                    .message("A 'trusted' resource must use SSL", new Object[0])
                    .build();
            }
        }

        // propagateProtocolChange reads this resource's agent, so it has to run after assignAgent.
        if (propagate) {
            m_agentManager.assignAgent(resource, newSettings);
            propagateProtocolChange(resource, newSettings);
        }

        return pingWorthyFieldChanged;
    }

    // Package-private way to replace the injected trigger before perform hands it to
    // HostTypeValidator.
    void setClearHostCountsCacheTrigger(Triggerable clearHostCountsCacheTrigger) {
        m_clearHostCountsCacheTrigger = clearHostCountsCacheTrigger;
    }

    // Zero stands for "use the default", so both ports are normalized before comparing.
    private static boolean equalPorts(int port1, int port2, int defaultPort) {
        port1 = port1 == 0 ? defaultPort : port1;
        port2 = port2 == 0 ? defaultPort : port2;
        return port1 == port2;
    }

    // Blank values are skipped, and matching ignores case. Any unknown value fails, and the error
    // lists all allowed types.
    private static void validateHostType(@NotNull Context<?> context, @Nullable @NonNls String hostTypeStr) {
        if (StringUtils.isNotBlank(hostTypeStr)) {
            try {
                Agent.HostType.valueOf(StringUtils.upperCase(hostTypeStr));
            } catch (IllegalArgumentException e) {
                throw EcException.code(ErrorCodes.InvalidHostType)
                    .location(context.getArgumentSource(ArgumentName.hostType))
                    .message("Host type can be one of " + Arrays.toString(Agent.HostType.values()), new Object[0])
                    .build();
            }
        }
    }
}
