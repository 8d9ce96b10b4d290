package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to operations that can rename an existing object in
 * {@link com.ralvibex.util.CrudMode#UPDATE} mode.
 */
public interface RenameArguments extends Arguments {

    /**
     * Optional. It is listed only for UPDATE mode, and when given it must pass the OptionalName
     * check.
     */
    @ApiArgument(
            description = "New name for an existing object that is being renamed.",
            modes = {CrudMode.UPDATE}
    )
    @Expand
    @Nullable
    @OptionalName
    String getNewName();

}
