/*
 * Supplies the optional free-text description shared by objects that have one. It is accepted only
 * in create and update modes and is validated as an optional clob.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

public interface DescriptionArguments
        extends Arguments {
    @ApiArgument(
            description = "Comment text describing this object; not interpreted at all by ElectricFlow.",
            modes = {CrudMode.CREATE, CrudMode.UPDATE}
    )
    @Nullable
    @OptionalClob
    public String getDescription();
}
