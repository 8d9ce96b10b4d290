/*
 * Declares optional inputs for adding or changing a deployer application: a 1-based order
 * position, plus process and snapshot names, each nullable and validated with the codes shown.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyDeployerApplicationArguments extends DeployerApplicationArguments {
    /**
     * A null value makes the operation skip setOrderIndex; the validation minimum of 1 matches the
     * 1-based positions stored afterwards.
     */
    @ApiArgument(description = "Specifies the application deployment order (starts from 1).")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getOrderIndex();

    @ApiArgument(description = "The name of the appication process")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidProcessName")
    String getProcessName();

    @ApiArgument(description = "The name of the snapshot")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidSnapshotName")
    String getSnapshotName();
}
