/*
 * Declares the optional arguments for creating or modifying a gateway, on top of the description,
 * gateway and rename arguments it extends. Each getter returns null when the caller leaves that
 * argument out. Host and port pairs and resource names come in two sets, one for each end of the
 * gateway. The validation annotations check names, numbers and the boolean, and each failure is
 * reported under its given error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * Operation argument interface for operation class:
 * com.ralvibex.commander.api.CreateOrModifyGatewayOperation
 */
public interface CreateOrModifyGatewayArguments extends DescriptionArguments, GatewayArguments, RenameArguments {

    /**
     * May also be given as "host:port". The operation splits it at the last colon, and that port
     * replaces getPort1.
     */
    @ApiArgument(description = "The domain name or IP address resourceName2 uses to send messages to resourceName1.")
    @Nullable
    @OptionalString
    @Expand
    String getHostName1();

    @ApiArgument(description = "The domain name or IP address resourceName1 uses to send messages to resourceName2.")
    @Nullable
    @OptionalString
    @Expand
    String getHostName2();

    /**
     * Ignored when getHostName1 carries its own ":port" suffix, because the parsed port overwrites
     * this value before it is stored.
     */
    @ApiArgument(description = "Port number resourceName2 uses to send messages to resourceName1.")
    @Nullable
    @OptionalNumber(code = "InvalidPortNumber")
    Integer getPort1();

    @ApiArgument(description = "Port number resourceName1 uses to send messages to resourceName2.")
    @Nullable
    @OptionalNumber(code = "InvalidPortNumber")
    Integer getPort2();

    /**
     * Must name an existing resource, or perform fails with NoSuchResource when it resolves the
     * name.
     */
    @ApiArgument(description = "The name of the first resource in a gateway specification. " +
            "Other resources in this resource's zone forward messages through this resource to agents in resourceName2's zone.")
    @Nullable
    @OptionalName(code = "InvalidName")
    @Expand
    String getResourceName1();

    @ApiArgument(description = "The name of the second resource in a gateway specification. " +
            "Other resources in this resource's zone forward messages through this resource to agents in resourceName1's zone.")
    @Nullable
    @OptionalName(code = "InvalidName")
    @Expand
    String getResourceName2();

    /**
     * Applied to the gateway only when non-null, so omitting it keeps the current disabled state.
     */
    @ApiArgument(description = "True means this artifact repository is disabled.")
    @Nullable
    @OptionalBoolean
    Boolean isGatewayDisabled();
}
