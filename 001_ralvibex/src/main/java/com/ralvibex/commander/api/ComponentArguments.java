/*
 * Declares the arguments accepted by component operations, on top of the description, project and
 * rename arguments. The annotations on each getter decide which CRUD modes accept it and which
 * modes require it. Only the component name is required, and it is required in all four modes. The
 * source application, project and component names, together with the reference flag, describe what
 * a new component is taken from. The plugin, parameter, application and credential getters
 * configure the component itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.RequiredName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentArguments extends DescriptionArguments, ProjectArguments, RenameArguments {

    @Nullable
    @Expand
    @OptionalName(code = "InvalidPluginName")
    @ApiArgument(position = 2,
                 description = "The name of the plugin",
                 modes = {CrudMode.CREATE, CrudMode.UPDATE}, requiredModes = CrudMode.NONE)
    String getPluginName();

    @Nullable
    @Expand
    @OptionalName(code = "InvalidPluginKey")
    @ApiArgument(position = 3,
                 description = "The key of the plugin",
                 modes = {CrudMode.CREATE, CrudMode.UPDATE}, requiredModes = CrudMode.NONE)
    String getPluginKey();

    @Nullable
    @Expand
    @OptionalString
    @ApiArgument(description = "The name of source application")
    String getSourceApplicationName();

    /**
     * Nullable Boolean, so it has three states: true, false or not given; it is validated as an
     * optional boolean.
     */
    @Nullable
    @ApiArgument (description = "1 to create reference of the component and 0 to create copy of the component")
    @OptionalBoolean
    Boolean getReference();

    @Nullable
    @Expand
    @OptionalString
    @ApiArgument(description = "The name of source project")
    String getSourceProjectName();

    @Nullable
    @Expand
    @OptionalString
    @ApiArgument(description = "The name of new component")
    String getSourceComponentName();

    /**
     * Position 1 puts this first; the other positional arguments follow as plugin name 2, plugin
     * key 3, credential 4, application 5 and plugin parameters 6.
     */
    @NotNull
    @RequiredName(code = "InvalidComponentName")
    @Expand
    @ApiArgument(position = 1,
                 description = "The name of the component",
                 requiredModes = { CrudMode.CREATE, CrudMode.UPDATE, CrudMode.DELETE, CrudMode.READ })
    String getComponentName();

    /**
     * Accepted only in CREATE and UPDATE. The singular alternate name pluginParameter also
     * identifies this string-to-string map.
     */
    @Nullable
    @OptionalMap(code = "InvalidPluginParameter")
    @ApiArgument(position = 6,
                 alternatName = "pluginParameter",
                 description = "List of plugin parameters",
                 modes = {CrudMode.CREATE, CrudMode.UPDATE}, requiredModes = CrudMode.NONE)
    Map<String, String> getPluginParameters();

    /**
     * Overrides the inherited declaration to add the Infoset marker, its own validation code and
     * the alternate name actualParameter. Unlike the plugin parameters, it has no mode
     * restriction.
     */
    @Override
    @Nullable
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @ApiArgument(alternatName = "actualParameter",
                 description = "Parameters passed as arguments to the application component.")
    Map<String, String> getActualParameters();

    /**
     * Accepted only in UPDATE mode, as a separate switch from the actual parameters map itself.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "True if the step should remove all actual parameters.",
                 modes = CrudMode.UPDATE)
    Boolean getClearActualParameters();

    /**
     * min = 0 sets the lower bound of the name check to zero, unlike the other OptionalName
     * arguments here, which keep the default.
     */
    @Expand
    @Nullable
    @OptionalName(min = 0)
    @ApiArgument(position = 5,
                 description = "The name of an application to scope this component to.",
                 modes = {CrudMode.CREATE, CrudMode.UPDATE, CrudMode.DELETE, CrudMode.READ}, requiredModes = CrudMode.NONE)
    String getApplicationName();

    @Expand
    @Nullable
    @OptionalName(min = 0)
    @ApiArgument(position = 4,
                 description = "The name of a credential to attach to this component.",
                 modes = {CrudMode.CREATE, CrudMode.UPDATE}, requiredModes = CrudMode.NONE)
    String getCredentialName();

}
