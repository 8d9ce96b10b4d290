/*
 * Declares the arguments only an import takes, on top of those it shares with export and the
 * change-history ones. Each getter is an optional API argument whose description feeds the API
 * docs.
 */
package com.ralvibex.export;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

/**
 * The arguments of an import. Every optional getter gives null when the caller left it out.
 */
public interface ImportArguments extends ExportImportArguments, ImportChangeHistoryArguments {
    @ApiArgument(description = "The number of objects stored in one batch by a full import.")
    @Nullable
    @OptionalNumber
    Integer getBatchSize();

    @ApiArgument(description = "If true, any imported schedules are disabled.")
    @Nullable
    @OptionalBoolean
    Boolean getDisableSchedules();

    /**
     * One flag drives both effects, so a caller who wants to accept an export made with another
     * passkey also allows the object at the path to be replaced.
     */
    @ApiArgument(description = "If true, the object at the path is replaced by the imported one, and an export "
            + "made with another passkey is accepted.")
    @Nullable
    @OptionalBoolean
    Boolean getForce();

    @ApiArgument(description = "If true, the imported object keeps its exported name instead of taking the last "
            + "part of the path.")
    @Nullable
    @OptionalBoolean
    Boolean getPreserveNames();
}
