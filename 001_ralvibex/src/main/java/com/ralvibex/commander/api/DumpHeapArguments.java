/*
 * Declares the single required argument of the heap-dump operation, the target file name, which is
 * rejected with code MissingArgument when absent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.NotNull;

public interface DumpHeapArguments extends Arguments {

    @ApiArgument(description = "The name of the file to which the heap dump is to be written.")
    @RequiredString(code = "MissingArgument")
    @NotNull
    String getFileName();
}
