/*
 * Declares the optional arguments an export request accepts, on top of those inherited from
 * ExportImportArguments. Every getter returns a boxed or reference type marked @Nullable, so
 * callers must treat null as "not supplied" rather than as false or zero. Each argument also
 * carries an @ApiArgument description and a validation annotation that matches its type.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.export.ExportImportArguments;
import com.ralvibex.util.SafeMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface ExportArguments extends ExportImportArguments {

    @ApiArgument(description = "If true, the output will be compressed.")
    @Nullable
    @OptionalBoolean
    Boolean getCompress();

    @ApiArgument(description = "Export file will be available to download")
    @Nullable
    @OptionalBoolean
    Boolean getDownload();

    @ApiArgument(description = "True to exclude jobs from the export.")
    @Nullable
    @OptionalBoolean
    Boolean getExcludeJobs();

    /**
     * Object id and object type are declared as separate optional arguments, and nothing in this
     * interface requires either one, or both together, to be set.
     */
    @ApiArgument(description = "Object id")
    @Nullable
    @OptionalId
    UUID getObjectId();

    @ApiArgument(description = "Object type")
    @Nullable
    @OptionalString
    String getObjectType();

    @ApiArgument(description = "Revision number")
    @Nullable
    @OptionalNumber
    Integer getRevisionNumber();

    /**
     * Validated by the nested SafeMode.Optional annotation rather than a generic one, so the
     * accepted values are tied to the SafeMode type.
     */
    @ApiArgument(description = "Determines the mode to use during a full export. If set to 'none', the default behavior applies. If set to 'restart', then the server will be stopped during the full export and restarted on completion. If set to 'shutdown', then the server will be stopped during the full export and shutdown on completion.")
    @Nullable
    @SafeMode.Optional
    SafeMode getSafeMode();

    @ApiArgument(description = "True to emit acls in relocatable exports.")
    @Nullable
    @OptionalBoolean
    Boolean getWithAcls();

    @ApiArgument(description = "True to emit emailNotifiers in relocatable exports.")
    @Nullable
    @OptionalBoolean
    Boolean getWithNotifiers();

    @ApiArgument(description = "True to emit version numbers (ignored on import)")
    @Nullable
    @OptionalBoolean
    Boolean getWithVersionNumbers();

    /**
     * Returns a nullable Boolean despite the is-prefix, so an unset flag reads as null, not false.
     */
    @ApiArgument(description = "True to emit relocatable content (no ids, acls, or times)")
    @Nullable
    @OptionalBoolean
    Boolean isRelocatable();
}
