/*
 * Argument interface that adds a required, expandable resource template name to the inherited
 * project arguments, validated with InvalidResourceTemplateName.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ResourceTemplateArguments
    extends ProjectArguments
{
    /**
     * Listed at position 1 in the API documentation and marked as part of the infoset.
     */
    @ApiArgument(
        description = "Name for the resource template; must be unique among all resource templates.",
        position = 1)
    @Expand
    @Infoset
    @NotNull @RequiredName(code = "InvalidResourceTemplateName")
    String getResourceTemplateName();
}
