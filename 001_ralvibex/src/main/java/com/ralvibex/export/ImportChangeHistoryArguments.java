package com.ralvibex.export;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * The arguments of an import that say how the change history of the objects it makes is kept.
 */
public interface ImportChangeHistoryArguments extends Arguments {
    @ApiArgument(description = "True to leave change tracking off for an imported project, whatever the export says.")
    @Nullable
    @OptionalBoolean
    Boolean getDisableProjectTracking();

    @ApiArgument(description = "Set to false to record the full detail of the change history of the objects the "
            + "import makes in a tracked project; by default only the project's own change is recorded.")
    @Nullable
    @OptionalBoolean
    Boolean getReducedDetailChangeHistory();
}
