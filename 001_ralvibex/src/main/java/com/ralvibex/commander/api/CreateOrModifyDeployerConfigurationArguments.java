/*
 * Declares the optional inputs for creating or updating a deployer configuration. They are actual
 * parameters as a string map, an update-only flag to remove them, and the names of an environment,
 * its project and an environment template. All are nullable and checked by the validation
 * annotations with the codes shown.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyDeployerConfigurationArguments extends DeployerConfigurationArguments {
    /**
     * Redeclared from the parent interface to attach API documentation with the singular alternate
     * name and map validation.
     */
    @Override
    @ApiArgument(description = "Actual parameters", alternatName = "actualParameter")
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    /**
     * Boxed Boolean, so null means not supplied, distinct from false; documented for UPDATE mode
     * only.
     */
    @ApiArgument(description = "True if the task should remove all actual parameters.", modes = {CrudMode.UPDATE})
    @Nullable
    @OptionalBoolean
    Boolean getClearActualParameters();

    @ApiArgument(description = "The name of the environment.")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidEnvironmentName")
    String getEnvironmentName();

    @ApiArgument(description = "The name of the project containing specified environment or environment template. If not specified, it is defaulted to the release project name.")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidProjectName")
    String getEnvironmentProjectName();

    @ApiArgument(description = "The name of the environment template.")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidEnvironmentTemplateName")
    String getEnvironmentTemplateName();
}
