/*
 * Optional, expandable arguments for cloning an object, layered on top of the property-sheet
 * arguments. They carry the copy's name, a directory provider name, and two flags that tune how a
 * copied project handles change tracking. Each getter returns null when its argument is absent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CloneArguments extends PropertySheetArguments {
    /**
     * The clone destination loader treats a value that starts with "/" as a full path to the new
     * object, not as a plain name.
     */
    @Nullable
    @OptionalName
    @Expand
    @ApiArgument(description = "New name to use for a cloned copy of an object.")
    String getCloneName();

    /**
     * Boxed Boolean rather than boolean, so an omitted flag reads as null and stays
     * distinguishable from an explicit false.
     */
    @Nullable
    @OptionalBoolean
    @Expand
    @ApiArgument(description = "If set to true, when copying a project, even if the original project has change " +
            "tracking enabled, make change tracking of the new copy of the project be disabled from its creation. If" +
            " you don't need to track changes to the new copy, this avoids the change tracking overhead that would " +
            "otherwise slow down the copying operation, and also saves having to subsequently disable change tracking" +
            " of the new copy of the project.")
    Boolean getDisableProjectTracking();

    /**
     * Optional like the other names here; null means no provider was given.
     */
    @Nullable
    @OptionalName
    @Expand
    @ApiArgument(description = "The unique name of the directory provider.")
    String getProviderName();

    /**
     * Also boxed, so the caller of this getter can tell an omitted flag (null) from an explicit
     * false.
     */
    @Nullable
    @OptionalBoolean
    @Expand
    @ApiArgument(description = "Set to 0 or false to prevent copying of a large project that has change tracking " +
            "enabled from automatically reducing the level of detail that it tracks for the change history of the " +
            "copy -- this will make the copy operation take longer and put more load on the database, but will " +
            "allow the Change History feature to still show the full detail of entities owned by the copy of the " +
            "project that were created by the copy operation.")
    Boolean getReducedDetailChangeHistory();
}
