/*
 * Serves both gateway creation (POST /gateways) and modification (PUT /gateways/{gatewayName})
 * with one perform method. perform loads the named gateway or creates a new one, then applies only
 * the arguments that are non-null, so omitted fields keep their current values. Host names given
 * as "host:port" are split, and their port replaces the separate port argument. Resource names are
 * resolved to Resource objects. Every rejected input raises an EcException that carries an error
 * code and the argument location.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Gateway;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.NetUtil;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({@Api(
        mode = CrudMode.CREATE,
        description = "Creates a new gateway."
), @Api(
        description = "Modifies a gateway.",
        mode = CrudMode.UPDATE
)})
@DslMapping(
        method = "gateway",
        description = "A secured connection between two zones for sharing or transferring information between the zones.",
        positionalArguments = "gatewayName"
)
@Permissions({@Permission(
        type = SystemObject.class,
        privilege = Privilege.modify,
        systemType = "zonesAndGateways",
        modes = CrudMode.CREATE
), @Permission(
        type = Gateway.class,
        privilege = Privilege.modify,
        modes = CrudMode.UPDATE
)})
@RestMappings({@RestMapping(
        value = "/gateways",
        method = HttpMethod.POST
), @RestMapping(
        value = "/gateways/{gatewayName}",
        method = HttpMethod.PUT
)})
public class CreateOrModifyGatewayOperation extends AbstractGatewayOperation<CreateOrModifyGatewayArguments, Gateway> {

    // The first group is greedy, so the split happens at the last colon. For example, "[::1]:80"
    // gives "[::1]" and "80". "hostA:abc" also matches, and the later parseInt then fails.
    private static final Pattern HOST_PORT_PATTERN = Pattern.compile("^(.+):(.+)$");

    // Used only to check whether a new name is already taken by another gateway.
    @Lazywired
    private Dao m_dao;

    // Resolves resourceName1 and resourceName2 to Resource entities.
    @Lazywired
    private ResourceFactory m_resourceFactory;

    public CreateOrModifyGatewayOperation() {
        super(CreateOrModifyGatewayArguments.class);
    }

    public void perform(@NotNull OperationContext<CreateOrModifyGatewayArguments, Gateway> context) throws InterruptedException {
        super.perform(context);
        CreateOrModifyGatewayArguments args = context.getArguments();
        // A null result means no gateway exists under the given name, so a fresh one is created
        // with gatewayName.
        Gateway gateway = m_entityLocator.load(context);
        if (gateway == null) {
            gateway = m_gatewayFactory.create(args.getGatewayName());
        }

        String newName = args.getNewName();
        if (!StringUtil.isEmpty(newName)) {
            // The duplicate check is skipped when the new name differs from the current one only
            // in case. Renaming "GW" to "gw" therefore never collides with itself, yet the name is
            // still updated below.
            if (!StringUtil.equalsIgnoreCase(gateway.getName(), newName)) {
                assert newName != null;
                if (this.m_dao.findEntityByName(Type.gateway, newName) != null) {
                    throw EcException.code(ErrorCodes.DuplicateGatewayName).location(context.getArgumentSource(ArgumentName.newName)).message("Gateway '%s' already exists", newName).build();
                }
            }

            gateway.setName(newName);
        }

        String description = args.getDescription();
        Boolean disabled = args.isGatewayDisabled();
        String hostName1 = args.getHostName1();
        String hostName2 = args.getHostName2();
        Integer port1 = args.getPort1();
        Integer port2 = args.getPort2();
        String resourceName1 = args.getResourceName1();
        String resourceName2 = args.getResourceName2();
        // Only null means unchanged, so an empty description is still written.
        if (description != null) {
            gateway.setDescription(description);
        }

        if (disabled != null) {
            gateway.setDisabled(disabled);
        }

        Matcher matcher;
        // Example: "hostA:7800" gives hostName1 "hostA" and port1 7800, discarding any getPort1
        // value. A host without a colon is kept as given, along with the separate port.
        if (hostName1 != null) {
            matcher = HOST_PORT_PATTERN.matcher(hostName1);
            if (matcher.matches()) {
                hostName1 = matcher.group(1);
                try {
                    port1 = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    // The error is located at the hostName argument, and the unparsable text
                    // appears in the message.
                    throw EcException.code(ErrorCodes.InvalidPortNumber).location(context.getArgumentSource(ArgumentName.hostName)).cause(e).message("The specified port (%s) is invalid", matcher.group(2)).build();
                }
                // validateArguments sees only the explicit port arguments, so a port taken from a
                // host name has to be range-checked here.
                this.validatePort(context, port1, ArgumentName.hostName);
            }
        }

        if (hostName1 != null) {
            gateway.setHostName1(hostName1);
        }

        // port1 at this point is either the explicit argument or the one parsed from hostName1.
        if (port1 != null) {
            gateway.setPort1(port1);
        }

        // The same parsing as for side 1: a port embedded in hostName2 overrides getPort2.
        if (hostName2 != null) {
            matcher = HOST_PORT_PATTERN.matcher(hostName2);
            if (matcher.matches()) {
                hostName2 = matcher.group(1);
                try {
                    port2 = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    throw EcException.code(ErrorCodes.InvalidPortNumber).location(context.getArgumentSource(ArgumentName.hostName)).cause(e).message("The specified port (%s) is invalid", matcher.group(2)).build();
                }
                this.validatePort(context, port2, ArgumentName.hostName);
            }
        }

        if (hostName2 != null) {
            gateway.setHostName2(hostName2);
        }

        if (port2 != null) {
            gateway.setPort2(port2);
        }

        // An unknown resource name aborts the whole operation, even though earlier setters have
        // already changed the gateway object.
        if (resourceName1 != null) {
            Resource resource1 = m_resourceFactory.findByName(resourceName1);
            if (resource1 == null) {
                throw EcException.code(ErrorCodes.NoSuchResource).location(args.getPath(ArgumentName.resourceName1)).message("Resource '%s' does not exist", resourceName1).build();
            }

            gateway.setResource1(resource1);
        }

        if (resourceName2 != null) {
            Resource resource2 = m_resourceFactory.findByName(resourceName2);
            if (resource2 == null) {
                throw EcException.code(ErrorCodes.NoSuchResource).location(args.getPath(ArgumentName.resourceName2)).message("Resource '%s' does not exist", resourceName2).build();
            }

            gateway.setResource2(resource2);
        }

        // The outcome carries the updated or newly created gateway object.
        context.setOutcome(new SuccessWithResult(gateway));
    }

    // Only the explicit port1 and port2 arguments are checked here. Ports embedded in host names
    // are checked later in perform.
    public void validateArguments(@NotNull OperationContext<CreateOrModifyGatewayArguments, Gateway> context) throws InterruptedException {
        super.validateArguments(context);
        CreateOrModifyGatewayArguments args = context.getArguments();
        this.validatePort(context, args.getPort1(), ArgumentName.port1);
        this.validatePort(context, args.getPort2(), ArgumentName.port2);
    }

    // Null means the port was not supplied and is accepted. Otherwise NetUtil.isValidPortNumber
    // decides validity, and argName names the offending argument in the error.
    void validatePort(@NotNull Context<?> context, @Nullable Integer port, @NotNull Enum<?> argName) {
        if (port == null) {
            return;
        }

        if (!NetUtil.isValidPortNumber(port)) {
            throw EcException.code(ErrorCodes.InvalidPortNumber).location(context.getArgumentSource(argName)).message("'%s' number must be non-negative and less than %d", argName, 65535).build();
        }
    }
}
