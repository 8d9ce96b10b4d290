/*
 * Declares the arguments for creating or modifying a process: a credential name, a process type
 * and a default workspace, added to the inherited description, process, rename and time-limit
 * arguments. All three added getters may return null when the argument is not given.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.ProcessType;
import com.ralvibex.domain.TimeLimitArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyProcessArguments extends DescriptionArguments, ProcessArguments, RenameArguments, TimeLimitArguments {

    @ApiArgument(
            description = "The name of a credential to attach to this process."
    )
    @Expand
    @Nullable
    @OptionalName(min = 0)
    String getCredentialName();

    @ApiArgument(description = "Defines type of action performed by the process")
    @ProcessType.Optional
    @Nullable
    ProcessType getProcessType();

    @ApiArgument(description = "The name of the default workspace for this process.")
    @Nullable
    @OptionalName(min = 0)
    String getWorkspaceName();
}
