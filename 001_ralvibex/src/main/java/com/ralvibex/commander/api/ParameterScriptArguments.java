package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for running a procedure's parameter script: the procedure, the project or plugin
 * holding it, and the actual parameters, configuration parameters and credentials passed to the
 * script. Only the procedure name is required. Each collection also accepts a singular alternate
 * name, such as actualParameter.
 */
public interface ParameterScriptArguments extends Arguments {

    /**
     * Returns the name of the project to which the procedure belongs.
     */
    @ApiArgument(
            description = "The name of a project."
    )
    @Expand
    @Infoset
    @OptionalName
    @Nullable
    String getProjectName();

    /**
     * Returns the name of the plugin to which the procedure belongs, if any.
     */
    @ApiArgument(
            description = "The name of a plugin."
    )
    @Expand
    @Infoset
    @OptionalName
    @Nullable
    String getPluginName();

    /**
     * Returns the name of the procedure.
     */
    @ApiArgument(
            description = "The name of a procedure."
    )
    @Expand
    @Infoset
    @RequiredName
    String getProcedureName();

    /**
     * Returns the actual parameters passed to the script.
     */
    @ApiArgument(
            description = "Parameters passed as arguments to the script.",
            alternatName = "actualParameter"
    )
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @Nullable
    Map<String, String> getActualParameters();

    /**
     * Returns the configuration parameters passed to the script.
     */
    @ApiArgument(
            description = "Configuration parameter values passed as arguments to the script.",
            alternatName = "configurationParameter"
    )
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @Nullable
    Map<String, String> getConfigurationParameters();

    /**
     * Returns the credentials made available to the script.
     */
    @ApiArgument(
            description = "Credentials to be used in the script",
            alternatName = "credential"
    )
    @Infoset
    @OptionalCollection(code = "InvalidCredential")
    @Nullable
    Collection<RuntimeCredential> getCredentials();

}
