/*
 * Declares the arguments for copying a component within a project. The source component name at
 * position 1 and the new component name at position 2 are both required. An optional tier name and
 * from and to application names narrow where the copy comes from and where it goes.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.RequiredName;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyComponentArguments extends DescriptionArguments, ProjectArguments {

    @OptionalString(code = "InvalidApplicationTierName")
    @Nullable
    @Expand
    @ApiArgument(description = "Name of the tier")
    String getApplicationTierName();

    @Nullable
    @Expand
    @OptionalString
    @ApiArgument(description = "The name of source application")
    String getFromApplicationName();

    @Nullable
    @Expand
    @OptionalString
    @ApiArgument(description = "The name of source application")
    String getToApplicationName();

    /**
     * Checked as a required string tagged with the code DuplicateComponentName, whereas the source
     * name at position 1 uses a RequiredName check.
     */
    @NotNull
    @RequiredString(code = "DuplicateComponentName")
    @Expand
    @ApiArgument(position = 2,
                 description = "The name of new component")
    String getNewComponentName();

    @NotNull
    @RequiredName(code = "InvalidComponentName")
    @Expand
    @ApiArgument(position = 1,
            description = "The name of the component")
    String getComponentName();
}
