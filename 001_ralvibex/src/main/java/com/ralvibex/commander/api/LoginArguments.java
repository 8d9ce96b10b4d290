package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to login with Commander credentials.
 */
public interface LoginArguments extends Arguments {
  /**
   * Returns the secret value used to identify the account for a particular user.
   */
  @ApiArgument(
    description = "Secret value used to identify the account for a particular user.",
    position = 1
  )
  @OptionalClob
  @Nullable
  String getPassword();

  /**
   * Returns the user name under which you wish to login.
   */
  @ApiArgument(
    description = "User name under which you wish to login.",
    position = 0
  )
  @OptionalName
  @Nullable
  String getUserName();
}
