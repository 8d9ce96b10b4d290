/*
 * Identifies a directory provider by a required name, checked as a name. It is the only argument
 * this interface adds.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface DirectoryProviderArguments extends Arguments {
    @ApiArgument(description = "Name for a LDAP directory provider; must be unique.")
    @Expand
    @NotNull
    @RequiredName
    public String getProviderName();
}
