package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.HookType;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Declares the optional arguments for creating or modifying a hook, on top of the description,
 * hook and rename arguments. They add a broadcast flag, a string parameter map, the hook type and
 * the procedure the hook refers to, given by its name, project name and plugin key. Each getter
 * returns null when the argument is omitted, and each validation failure reports its own error
 * code.
 */
public interface CreateOrModifyHookArguments extends DescriptionArguments, HookArguments, RenameArguments {

    @ApiArgument(description = "broadcast flag")
    @Nullable
    @OptionalBoolean
    Boolean getBroadcast();

    /**
     * Each entry is also accepted singly under the name "hookParameter". The whole map is checked
     * as one value, with InvalidHookParameters on failure.
     */
    @ApiArgument(description = "hook parameters", alternatName = "hookParameter")
    @Nullable
    @OptionalMap(code = "InvalidHookParameters")
    Map<String, String> getHookParameters();

    /**
     * Validated by HookType's own Optional annotation, with InvalidHookType on failure.
     */
    @ApiArgument(description = "hook type")
    @Nullable
    @HookType.Optional(code = "InvalidHookType")
    HookType getHookType();

    /**
     * Each of the three procedure names has its own error code, so a failure shows which part was
     * invalid.
     */
    @ApiArgument(description = "hook procedure name")
    @Nullable
    @OptionalName(code = "InvalidProcedureName")
    String getProcedureName();

    @ApiArgument(description = "procedure plugin key")
    @Nullable
    @OptionalName(code = "InvalidProcedurePluginKey")
    String getProcedurePluginKey();

    @ApiArgument(description = "procedure project name")
    @Nullable
    @OptionalName(code = "InvalidProcedureProjectName")
    String getProcedureProjectName();
}
