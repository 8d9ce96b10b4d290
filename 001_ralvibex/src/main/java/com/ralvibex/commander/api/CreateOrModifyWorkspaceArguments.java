/*
 * Declares the optional request arguments for creating or modifying a workspace, on top of the
 * description, rename and workspace arguments inherited from three other interfaces. Every getter
 * is nullable, so the operation can tell an omitted value from one that was given. Each getter
 * carries a validation annotation for its kind of value.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyWorkspaceArguments
    extends DescriptionArguments, RenameArguments, WorkspaceArguments
{
    @ApiArgument(
        description =
            "Pathname to the root directory of a workspace, for use on Windows, " +
                "specified with a drive letter.")
    @OptionalClob
    @NonNls
    @Nullable String getAgentDrivePath();

    @ApiArgument(
        description =
            "Pathname to the root directory of a workspace, for use on Windows, " +
                "specified with a UNC path.")
    @OptionalClob
    @NonNls
    @Nullable String getAgentUncPath();

    @ApiArgument(description = "Pathname to the root directory of a workspace, for use on UNIX.")
    @OptionalClob
    @NonNls
    @Nullable String getAgentUnixPath();

    /**
     * With min = 0 an empty credential name passes validation, and the operation treats that empty
     * value as removing the workspace's credential.
     */
    @Expand
    @ApiArgument(description = "The name of the impersonation credential to attach to this workspace.")
    @OptionalName(min = 0)
    @Nullable String getCredentialName();

    @ApiArgument(description = "The zone name.")
    @OptionalName
    @Nullable String getZoneName();

    /**
     * Boxed Boolean rather than boolean so that null can mean the flag was not sent and the stored
     * value is kept.
     */
    @ApiArgument(description = "True means this workspace is disabled.")
    @OptionalBoolean
    @Nullable Boolean isWorkspaceDisabled();

    @ApiArgument(description = "True if the workspace is 'local'.")
    @OptionalBoolean
    @Nullable Boolean isLocal();
}
