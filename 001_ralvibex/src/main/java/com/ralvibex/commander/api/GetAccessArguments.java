/*
 * Arguments for GetAccessOperation: the ACL arguments plus an optional flag that lets the ACL walk
 * go past one break in inheritance.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetAccessArguments extends AclArguments {
    /**
     * true raises the number of inheritance breaks the walk may pass from 0 to 1.
     */
    @ApiArgument(description = "Whether or not to include one level of broken inheritance if it exists. Used " +
            "for seeing what access would look like if the lowest level of broken inheritance was restored.")
    @Nullable @OptionalBoolean
    Boolean getEmulateRestoreInheritance();
}
