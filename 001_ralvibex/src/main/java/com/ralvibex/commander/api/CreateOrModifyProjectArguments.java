/*
 * Declares the optional arguments for creating or modifying a project, adding change tracking,
 * credential, workspace and resource names to the inherited description, project and rename
 * arguments. Each getter is nullable, so null means not supplied.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyProjectArguments extends DescriptionArguments, ProjectArguments, RenameArguments {
	@Nullable @OptionalBoolean @ApiArgument(description = "True to enable change tracking for this project.")
	Boolean isTracked();

    @Nullable
    @OptionalName(min = 0)
    @Expand
    @ApiArgument(description = "The name of the credential object.")
    String getCredentialName();

	@Nullable
	@ApiArgument(description = "The name of the workspace.")
	@OptionalName(min = 0)
	String getWorkspaceName();

	@Nullable
	@ApiArgument(description = "Name for the resource; must be unique among all resources.")
	@OptionalName(min = 0)
	String getResourceName();
}
