/*
 * Arguments for listing a project's components. An optional application name narrows the list to
 * one application and its revision.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetComponentsArguments
    extends
        ApplicationRevisionArguments,
        ProjectArguments
{
    /**
     * When this is null the operation lists components across the whole project. Otherwise it
     * looks them up by project, application and revision id.
     */
    @ApiArgument(
        description  = "Name of the application. Specify to search for components scoped to an application.",
        requiredModes = CrudMode.NONE,
        position     = 1)
    @Nullable @Expand @Infoset @OptionalName(min = 0)
    String getApplicationName();
}
