/*
 * Declares the single gateway-name argument, required, expandable and not null, shared by
 * operations whose arguments extend it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface GatewayArguments extends Arguments {
    @ApiArgument(description = "The gateway name.")
    @Expand
    @NotNull @RequiredName
    String getGatewayName();
}
