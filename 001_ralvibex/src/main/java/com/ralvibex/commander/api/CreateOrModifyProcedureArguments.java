/*
 * Declares the arguments accepted when creating or modifying a procedure, adding a credential
 * name, a job-name template, a default resource and a default workspace to the inherited
 * description, procedure, rename and time-limit arguments. Each added getter may return null,
 * which the procedure operation treats as leaving that property unchanged.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.TimeLimitArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyProcedureArguments
      extends DescriptionArguments, ProcedureArguments, RenameArguments, TimeLimitArguments {

    @ApiArgument(
          description = "The name of a credential to attach to this procedure."
    )
    @Expand
    @Nullable
    @OptionalName(min = 0)
    public String getCredentialName();

    @ApiArgument(
          description = "Template used to determine the default name of jobs launched from a procedure."
    )
    @Nullable
    @OptionalClob
    public String getJobNameTemplate();

    @ApiArgument(
          description = "The name of the default resource for this procedure."
    )
    @Nullable
    @OptionalName(min = 0)
    public String getResourceName();

    @ApiArgument(
          description = "The name of the default workspace for this procedure."
    )
    @Nullable
    @OptionalName(min = 0)
    public String getWorkspaceName();

}
