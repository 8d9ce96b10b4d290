/*
 * Arguments for evaluating DSL text: only the DSL text is required, and the others are nullable
 * flags and options. describe and serverLibraryPath carry explicit argument names in their
 * annotations. The parameters text is marked as infoset, and the session password is an argument
 * only in update mode.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredClob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DslArguments extends Arguments {
    @ApiArgument(name = "describe", description = "True to print description for the DSL text.")
    @Nullable
    @OptionalBoolean(code = "InvalidParameter")
    public Boolean isDescribe();

    @ApiArgument(description = "True to include debug output")
    @Nullable
    @OptionalBoolean(code = "InvalidParameter")
    public Boolean isDebug();

    /**
     * The only required argument here; a missing value uses the MissingArgument code.
     */
    @ApiArgument(description = "The DSL text.")
    @NotNull
    @RequiredClob(code = "MissingArgument")
    String getDsl();

    @ApiArgument(description = "JSON text which is parsed and passed to the DSL as a map.")
    @Infoset
    @Nullable
    @OptionalClob(code = "InvalidParameter")
    public String getParameters();

    /**
     * Validated as an optional name rather than a clob, unlike the DSL text and parameters.
     */
    @ApiArgument(description = "Session user's password. Used to re-verify identity before " +
            "changing user passwords in the system.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalName(code = "InvalidPassword")
    String getSessionPassword();

    @ApiArgument(
            name = "serverLibraryPath",
            description = "Path to the server directory that contains jar files and classes " +
                    "to be added to the classpath when evaluating the DSL text."
    )
    @Nullable
    @OptionalName(code = "InvalidServerLibraryPath")
    public String getServerLibraryPath();
}
