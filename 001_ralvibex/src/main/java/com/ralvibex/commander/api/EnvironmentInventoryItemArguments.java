/*
 * Extends the environment arguments with three required names at positions 2 to 4: application,
 * component and resource. Together they pick out one inventory item, and unlike the sibling
 * interfaces none is marked for expansion.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredName;

public interface EnvironmentInventoryItemArguments extends EnvironmentArguments {
    @ApiArgument(description = "Applications that owns the inventory item", position = 2)
    @RequiredName
    String getApplicationName();

    @ApiArgument(description = "Component that owns the inventory item", position = 3)
    @RequiredName
    String getComponentName();

    @ApiArgument(description = "Resource where the item is installed", position = 4)
    @RequiredName
    String getResourceName();
}
