/*
 * Arguments for creating or modifying a tier map: an optional map name, application-tier to
 * environment-tier mappings, and a duplicate-suppression flag, on top of the application revision
 * and tier map arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyTierMapArguments
    extends
        ApplicationRevisionArguments,
        TierMapArguments
{
    @ApiArgument(
        description = "The name of the tier map.  If not specified the operation will assume a " +
            "hyphenated application and environment name.")
    @OptionalName(code = "InvalidTierMap")
    @Nullable
    String getTierMapName();

    @ApiArgument(
        description = "The list of mappings between the application tiers and the environment tiers.",
        alternatName = "tierMapping")
    @OptionalMap(code = "InvalidTierMapping")
    @Nullable
    Map<String, String> getTierMappings();

    /**
     * Has no ApiArgument or validation annotation. In the operation, true turns a duplicate create
     * into a success that returns the existing map.
     */
    @Nullable
    Boolean isSuppressDuplicateException();
}
