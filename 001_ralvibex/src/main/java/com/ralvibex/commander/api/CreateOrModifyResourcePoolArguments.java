package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for creating or modifying a resource pool; each getter returns null when the argument
 * was not supplied.
 */
public interface CreateOrModifyResourcePoolArguments
        extends DescriptionArguments, PoolMembershipArguments, RenameArguments {

    /**
     * Marked as a CLOB, so the fragment may be long.
     */
    @ApiArgument(description = "JavaScript fragment that returns custom ordering of resources in a pool.")
    @OptionalClob
    @Nullable
    String getOrderingFilter();

    /**
     * True means the resourcePool will not be allocated to job steps
     */
    @ApiArgument(description="True means the resourcePool will not be allocated to job steps")
    @OptionalBoolean
    @Nullable
    Boolean isResourcePoolDisabled();

    /**
     * If true, the pool is deleted when the last resource is deleted
     */
    @ApiArgument(description = "If true, the pool is deleted when the last resource is deleted")
    @OptionalBoolean
    @Nullable
    Boolean isAutoDelete();
}
