/*
 * Adds an optional flag to the tier lookup arguments that asks for each component's artifact
 * details.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetComponentsInApplicationTierArguments
        extends
            GetApplicationTierArguments {

    /**
     * Read with false as the fallback, so omitting it leaves artifact name and version unset.
     */
    @ApiArgument(
            name = "includeArtifactDetail",
            description = "Return artifact name and version as part of component response")
    @Nullable @OptionalBoolean
    Boolean isIncludeArtifactDetail();
}
