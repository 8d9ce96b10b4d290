/*
 * Declares the arguments for creating or modifying an environment template tier map, adding an
 * optional map name and tier mappings to the application revision and tier map arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyEnvironmentTemplateTierMapArguments
        extends ApplicationRevisionArguments, EnvironmentTemplateTierMapArguments {

    @ApiArgument(description = "The name of the environment template tier map.  If not specified the operation will " +
            "assume a hyphenated application and environment name.")
    @OptionalName(code = "InvalidEnvironmentTemplateTierMap")
    @Nullable
    String getTierMapName();

    /**
     * Keys are application tier names and values are environment template tier names; a null or
     * empty map leaves existing mappings unchanged.
     */
    @ApiArgument(
            description = "The list of mappings between the application tiers and the environment " +
                    "template tiers.",
            alternatName = "tierMapping"
    )
    @OptionalMap(code = "InvalidEnvironmentTemplateTierMapping")
    @Nullable
    Map<String, String> getTierMappings();
}
