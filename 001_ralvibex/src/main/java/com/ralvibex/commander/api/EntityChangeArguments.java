/*
 * Declares the filter for a read-only query of entity changes: a time window, the user who made
 * the change, and the path, type or id of the entity. Every argument is optional in every mode,
 * limited to CrudMode.READ, and carries its own position number.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface EntityChangeArguments extends Arguments {
    /**
     * Since and until must each be at least 0. The window runs from since to until, and ends at
     * the present when until is null.
     */
    @Expand
    @Nullable
    @ApiArgument(
        description = "Changes since this time. Timeline: [2010 -> Since -> Until -> now]",
        modes = CrudMode.READ,
        position = 0,
        requiredModes = CrudMode.NONE
    )
    @OptionalNumber(min = 0)
    Long getTimeSince();

    @Expand
    @Nullable
    @ApiArgument(
        description = "Changes until this time. If omitted, presumed 'now'. Timeline: [2010 -> Since -> Until -> now]",
        modes = CrudMode.READ,
        position = 1,
        requiredModes = CrudMode.NONE
    )
    @OptionalNumber(min = 0)
    Long getTimeUntil();

    /**
     * A login must be 1 to 254 characters long, and the message text is what the validator reports
     * on failure.
     */
    @Expand
    @Nullable
    @ApiArgument(
        description = "User login",
        modes = CrudMode.READ,
        position = 2,
        requiredModes = CrudMode.NONE
    )
    @OptionalString(min = 1, max = 254, message = "Commander server login of a valid past or current user")
    String getModifiedBy();

    @Expand
    @Nullable
    @ApiArgument(
        description = "Entity path",
        modes = CrudMode.READ,
        position = 3,
        requiredModes = CrudMode.NONE
    )
    @OptionalString
    String getEntityPath();

    @Expand
    @Nullable
    @ApiArgument(
        description = "Entity type",
        modes = CrudMode.READ,
        position = 4,
        requiredModes = CrudMode.NONE
    )
    @OptionalString
    String getEntityType();

    @Expand
    @Nullable
    @ApiArgument(
        description = "Entity ID",
        modes = CrudMode.READ,
        position = 4,
        requiredModes = CrudMode.NONE
    )
    @OptionalString
    String getEntityId();
}
