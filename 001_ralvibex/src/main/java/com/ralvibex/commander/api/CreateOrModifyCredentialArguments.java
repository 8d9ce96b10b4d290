/*
 * Declares the arguments for creating or modifying a credential, adding password, recovery
 * permission and user name to the inherited credential, description and rename arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyCredentialArguments extends CredentialArguments, DescriptionArguments, RenameArguments {
    /**
     * Required only in create mode; positions 3 and 2 place password and user name among the
     * positional arguments.
     */
    @ApiArgument(
            description = "The password for the credential. Can also be a certificate or any other chunk of data.",
            requiredModes = CrudMode.CREATE,
            position = 3
    ) @OptionalClob @Nullable String getPassword();

    @ApiArgument(
            description = "If true, recovering the password by invoking getFullCredential from a " +
                    "job step is allowed."
    ) @Nullable @OptionalBoolean Boolean isPasswordRecoveryAllowed();

    /**
     * min = 0 allows an empty user name; a failed name check reports code InvalidUserName.
     */
    @ApiArgument(
            description = "The user name for the credential.",
            requiredModes = CrudMode.CREATE,
            position = 2
    ) @Expand @OptionalName(min = 0, code = "InvalidUserName") @Nullable String getUserName();
}
