/*
 * Adds a required, non-null note name to the optional project and release names inherited from
 * NotesArguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface NoteArguments extends NotesArguments {

    /**
     * Returns the note name.
     */
    @ApiArgument(
            description = "The name of the note."
    )
    @RequiredName
    @NotNull
    String getNoteName();
}
