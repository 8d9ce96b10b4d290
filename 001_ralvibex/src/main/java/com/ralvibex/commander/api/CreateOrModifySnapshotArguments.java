package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalMap;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * @see CreateOrModifySnapshotOperation
 */
public interface CreateOrModifySnapshotArguments extends SnapshotArguments, DescriptionArguments, RenameArguments {
    /**
     * The version of each component the snapshot deploys, by component name.
     */
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    @ApiArgument(description = "The versions of the components the snapshot deploys.", alternatName = "componentVersion")
    Map<String, String> getComponentVersions();
}
