/*
 * Adds a property's value, expandable flag and counter flag to the description and property
 * arguments it inherits. All three getters are nullable and are listed for the CREATE and UPDATE
 * modes only.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

public interface PropertyValueArguments extends DescriptionArguments, PropertyArguments
{

    @ApiArgument(description = "The value of the property.", modes = {CrudMode.CREATE, CrudMode.UPDATE})
    @Nullable
    @OptionalClob
    String getValue();

    @ApiArgument(description = "Whether or not the property is recursively expandable.", modes = {CrudMode.CREATE, CrudMode.UPDATE})
    @Nullable
    @OptionalBoolean
    Boolean isExpandable();

    @ApiArgument(description = "Whether or not the property is used as a counter.", modes = {CrudMode.CREATE, CrudMode.UPDATE})
    @Nullable
    @OptionalBoolean
    Boolean isCounter();
}
