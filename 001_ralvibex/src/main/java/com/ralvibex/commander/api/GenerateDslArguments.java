/*
 * Declares the property path argument GenerateDslOperation resolves; a missing value is reported
 * with the InvalidPropertyPath code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredString;

public interface GenerateDslArguments extends Arguments {
    @ApiArgument(description = "A property path indicating a single object for which DSL will be generated.")
    @RequiredString(code = "InvalidPropertyPath")
    String getPath();
}
