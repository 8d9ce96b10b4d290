/*
 * Declares the arguments for creating or modifying a resource template, adding to the description,
 * rename and template arguments it inherits. It has two parallel groups of four getters each, one
 * for the configuration manager plugin and one for the cloud provider plugin: project name, plugin
 * key, procedure and a parameter map. Every getter is nullable, and null means the argument was
 * omitted.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyResourceTemplateArguments
        extends
        DescriptionArguments,
        RenameArguments,
        ResourceTemplateArguments {

    /**
     * The alternate name lets callers supply this map under the singular form; each annotation
     * code is the error reported when that argument fails its check.
     */
    @ApiArgument(
            description     = "configuration manager plugin parameters",
            alternatName    = "cfgMgrParameter"
    )
    @Nullable
    @OptionalMap(code = "InvalidCmParameters")
    Map<String, String>  getCfgMgrParameters();

    @ApiArgument(description = "configuration manager plugin key")
    @Nullable
    @OptionalName(code = "InvalidCfgMgrPluginKey")
    String getCfgMgrPluginKey();

    @ApiArgument(description = "configuration manager plugin method name")
    @Nullable
    @OptionalName(code = "InvalidCmMethodName")
    String getCfgMgrProcedure();

    @ApiArgument(description = "configuration manager plugin project name")
    @Nullable
    @OptionalName(code = "InvalidCmProjectName")
    String getCfgMgrProjectName();

    /**
     * The operation reads this map back through the singular cloudProviderParameter argument name
     * when it decides whether an update touches cloud settings.
     */
    @ApiArgument(
            description     = "cloud provider plugin parameters",
            alternatName    = "cloudProviderParameter"
    )
    @Nullable
    @OptionalMap(code = "InvalidCloudParameters")
    Map<String, String>  getCloudProviderParameters();

    @ApiArgument(description = "cloud provider plugin key")
    @Nullable
    @OptionalName(code = "InvalidCloudProviderPluginKey")
    String getCloudProviderPluginKey();

    @ApiArgument(description = "cloud provider plugin method name")
    @Nullable
    @OptionalName(code = "InvalidCloudMethodName")
    String getCloudProviderProcedure();

    @ApiArgument(description = "cloud provider plugin project name")
    @Nullable
    @OptionalName(code = "InvalidCloudProviderProjectName")
    String  getCloudProviderProjectName();
}
