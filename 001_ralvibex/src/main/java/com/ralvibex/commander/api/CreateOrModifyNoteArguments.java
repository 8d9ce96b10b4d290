/*
 * Declares the arguments for creating or modifying a note on an entity, combining the note and
 * rename argument sets; the note text is required on creation and the note name on update.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyNoteArguments extends NotesArguments, RenameArguments {

  @Nullable
  @OptionalClob
  @ApiArgument(description = "This represents the notes provided about the entity",  requiredModes = CrudMode.CREATE)
  public String getNote();

  @Nullable
  @OptionalName
  @ApiArgument(description = "The name of the note.", requiredModes = CrudMode.UPDATE)
  public String getNoteName();

}
