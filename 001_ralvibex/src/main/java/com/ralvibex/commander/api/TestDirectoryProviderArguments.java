/*
 * Adds test credentials to the configurable directory provider arguments, so that the provider's
 * LDAP settings can be tried out with a given user.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TestDirectoryProviderArguments extends ConfigurableDirectoryProviderArguments {

    /**
     * Optional and checked as a clob rather than as a name; it is documented at position 1, after
     * the user name at position 0.
     */
    @Nullable
    @OptionalClob
    @ApiArgument(description = "User's password for the user name to be used for LDAP testing.", position = 1)
    String getPassword();

    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Used for testing active directory providers and determines whether defaults will be used for fields that remain blank.")
    Boolean getUseDefaults();

    @NotNull
    @RequiredName(code = "InvalidUserName")
    @ApiArgument(description = "The name of the user to be used for LDAP testing.", position = 0)
    public String getUserName();
}
