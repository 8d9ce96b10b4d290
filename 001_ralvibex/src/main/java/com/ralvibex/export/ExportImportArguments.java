package com.ralvibex.export;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.Nullable;

/**
 * The arguments an export and an import share: the file, and the path of the one object it holds
 * (none for all the server's data).
 */
public interface ExportImportArguments extends Arguments {
    @ApiArgument(description = "The name of the file, on the server, written by the export or read by the import.")
    @RequiredString
    String getFileName();

    @ApiArgument(description = "The path of the single object to export or where to import it, e.g. /projects/Build.")
    @Nullable
    @OptionalString
    String getPath();

    @ApiArgument(description = "True to leave change tracking off for a project exported or imported.")
    @Nullable
    @OptionalBoolean
    Boolean getDisableProjectTracking();
}
