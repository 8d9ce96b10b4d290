/*
 * Argument interface for creating or modifying a property; it adds an optional target entity and
 * property type to the value and rename arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.PropertyType;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyPropertyArguments extends PropertyValueArguments, RenameArguments {
    @Nullable Entity getEntity();

    @PropertyType.Optional
    @Nullable
    @ApiArgument(description = "Type of property.")
    PropertyType getPropertyType();
}
