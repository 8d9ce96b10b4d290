/*
 * Arguments naming a snapshot inside an application; the snapshot name is required, expanded,
 * documented third and rejected as InvalidSnapshotName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface SnapshotArguments extends ApplicationArguments {

    @NotNull
    @Expand
    @RequiredName(code = "InvalidSnapshotName")
    @ApiArgument(description = "Name of the snapshot; must be unique within the application.", position = 3)
    String getSnapshotName();
}
