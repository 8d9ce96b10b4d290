/*
 * Arguments for provisioning an environment from a template. It combines the inherited environment
 * and template locators with a nullable per-tier resource count map and a nullable keep-on-error
 * flag.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface ProvisionEnvironmentArguments extends EnvironmentArguments, EnvironmentTemplateArguments
{

    /**
     * Also accepted under the alternate name tierResourceCount; both keys and values are Strings.
     */
    @ApiArgument(description = "Resource count per environment template tier", alternatName = "tierResourceCount")
    @OptionalMap(code = "InvalidTierResourceCount")
    @Nullable Map<String, String> getTierResourceCounts();

    @ApiArgument(description = "tear down on error flag")
    @Nullable
    @OptionalBoolean
    Boolean isKeepOnError();

}
