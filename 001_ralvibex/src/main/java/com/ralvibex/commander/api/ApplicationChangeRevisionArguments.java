/*
 * Adds an optional revision number, at position 3, to the application arguments. When given, it is
 * validated as a number no smaller than 1.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredNumber;

import org.jetbrains.annotations.Nullable;

public interface ApplicationChangeRevisionArguments extends ApplicationArguments{
    @Expand
    @ApiArgument(description = "Revision number", position = 3)
    @Nullable
    @RequiredNumber(min = 1)
    Integer getRevisionNumber();
}
