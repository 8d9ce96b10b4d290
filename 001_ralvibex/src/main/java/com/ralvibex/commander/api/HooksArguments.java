/*
 * Base arguments for hook operations: an optional project name, re-declared to attach its
 * InvalidProjectName validation code, and an optional, expanded resource template name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface HooksArguments extends Arguments {

    @OptionalName(code = "InvalidProjectName")
    @ApiArgument(description = "projectName of the entity that owns the hook")
    @Override
    @Nullable
    String getProjectName();

    @ApiArgument(description = "Name of the resource template.")
    @OptionalName
    @Nullable
    @Infoset
    @Expand
    String getResourceTemplateName();
}
