/*
 * Declares the arguments for listing a pool's resources: two alternative ways to name the pool and
 * an optional job step id. Both name getters are nullable and report the same error code.
 * GetResourcesInPoolOperation reads resourcePoolName first and uses pool only when the first one
 * is empty.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface GetResourcesInPoolArguments extends Arguments {

    @Nullable
    @Expand
    @OptionalName(code = "InvalidResourcePoolName")
    @ApiArgument(description = "The name of the resource pool.", position = 0)
    String getResourcePoolName();

    /**
     * Alternative pool name, read only when resourcePoolName is empty. It carries no ApiArgument
     * description or position.
     */
    @Nullable
    @Expand
    @OptionalName(code = "InvalidResourcePoolName")
    String getPool();

    /**
     *  The job step should be used as a context object for orderingFilter expansions.
     */
    @Nullable
    @OptionalId
    @ApiArgument(description = "If non-null, will be used as context object for orderingFilter expansions.")
    UUID getJobStepId();
}
