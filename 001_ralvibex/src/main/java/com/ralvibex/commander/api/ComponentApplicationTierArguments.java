/*
 * Adds the component that an application-tier operation acts on. The component name is required,
 * at argument position 3. An optional project name sits at position 4 and may be left out in every
 * CRUD mode.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentApplicationTierArguments extends ApplicationTierArguments {

    @Expand
    @NotNull
    @RequiredName(code = "InvalidComponentName")
    @ApiArgument(position = 3, description = "Name of the component.")
    String getComponentName();

    /**
     * requiredModes is NONE, so the annotations show that the argument may be absent in all four
     * modes, but not which project is used then.
     */
    @Expand
    @Nullable
    @OptionalName(code = "InvalidProjectName")
    @ApiArgument(position = 4,
            description = "Project name of the component",
            modes = {CrudMode.CREATE, CrudMode.READ, CrudMode.UPDATE, CrudMode.DELETE},
            requiredModes = CrudMode.NONE)
    String getComponentProjectName();
}
