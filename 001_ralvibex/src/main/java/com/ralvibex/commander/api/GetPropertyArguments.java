/*
 * Adds a nullable flag to suppress errors for a missing property.
 */
package com.ralvibex.commander.api;

import org.jetbrains.annotations.Nullable;

public interface GetPropertyArguments extends PropertyArguments, PropertyExpandArguments {
    @Nullable
    Boolean isSuppressNoSuchPropertyException();
}
