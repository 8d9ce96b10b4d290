/*
 * Arguments for fetching one user. It inherits the user-naming arguments and adds an optional
 * directory provider name; an empty value means the user is searched without naming a provider.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetUserArguments extends UserArguments {

    /*                      CODE-GENERATOR-BEGIN:GENERATED-CODE                       */

@Infoset
@ApiArgument(description = "The name of the provider from which to get the user.")
@Nullable
@OptionalName
	String getProviderName();

    /*                       CODE-GENERATOR-END:GENERATED-CODE                        */

}
