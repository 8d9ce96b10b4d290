/*
 * Argument interface for creating or modifying a plugin; it adds author, key, label, plugin name,
 * project and version to the inherited description argument, and each may be null and is checked
 * by a name rule.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyPluginArguments extends DescriptionArguments {

    /**
     * Author is the only argument whose name rule sets min to 0, and it reports InvalidName.
     */
    @ApiArgument(
        description = "The name of the plugin author."
    )
    @Nullable
    @OptionalName(
        code = "InvalidName",
        min = 0
    )
    String getAuthor();

    /**
     * In CREATE mode the positional arguments are key, version and project name at positions 0, 1
     * and 2; in UPDATE mode the plugin name takes position 0.
     */
    @ApiArgument(
        description = "Version independent name for the plugin.",
        modes = {CrudMode.CREATE},
        position = 0
    )
    @Nullable
    @OptionalName(
        code = "InvalidPluginKey"
    )
    String getKey();

    @ApiArgument(
        description = "Label to display in lists for the plugin."
    )
    @Nullable
    @OptionalName(
        code = "InvalidPluginLabel"
    )
    String getLabel();


    @ApiArgument(
        description = "The name of the plugin",
        modes = {CrudMode.UPDATE},
        position = 0
    )
    @Nullable
    @OptionalName()
    String getPluginName();

    /**
     * Overrides the inherited project name to limit it to CREATE mode at position 2.
     */
    @Override
    @ApiArgument(
        description = "The name of the project",
        modes = {CrudMode.CREATE},
        position = 2
    )
    @Nullable
    @OptionalName()
    String getProjectName();

    @ApiArgument(
        description = "The version of the plugin.",
        modes = {CrudMode.CREATE},
        position = 1
    )
    @Nullable
    @OptionalName()
    String getVersion();

}
