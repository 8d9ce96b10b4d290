package com.ralvibex.commander.api;

/**
 * Combines environment tier and resource arguments for removing a resource.
 */
public interface RemoveResourceFromEnvironmentTierArguments
    extends EnvironmentTierArguments,
            ResourceArguments {
}
