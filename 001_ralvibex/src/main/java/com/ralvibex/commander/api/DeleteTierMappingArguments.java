/*
 * Arguments for removing one tier mapping: the tier map arguments plus the name of the application
 * tier whose mapping is removed.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface DeleteTierMappingArguments extends TierMapArguments {

    /**
     * The tier name is required and validated under the InvalidApplicationTierName code, and is
     * marked for expansion.
     */
    @ApiArgument(description = "The name of the application tier.", position = 4)
    @Expand
    @NotNull
    @RequiredName(code = "InvalidApplicationTierName")
    String getApplicationTierName();
}
