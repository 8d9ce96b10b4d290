package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface GetPropertiesArguments
        extends PropertySheetArguments {

    /**
     * Null leaves the choice to the default behaviour.
     */
    @ApiArgument(description = "If true, property values are expanded.")
    @Nullable
    @OptionalBoolean
    public Boolean getExpand();

    @ApiArgument(description = "The name of a nested property sheet")
    @Nullable
    @OptionalString
    public String getPropertyName();

    /**
     * Null leaves whether nested sheets are included to the default behaviour.
     */
    @ApiArgument(description = "True means nested property sheets are included.")
    @Nullable
    @OptionalBoolean
    public Boolean getRecurse();
}
