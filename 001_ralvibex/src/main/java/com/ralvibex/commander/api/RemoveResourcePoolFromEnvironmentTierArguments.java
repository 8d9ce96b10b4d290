package com.ralvibex.commander.api;

/**
 * Arguments to RemoveResourcePoolFromEnvironmentTierOperation.
 */
public interface RemoveResourcePoolFromEnvironmentTierArguments extends EnvironmentTierArguments, ResourcePoolArguments {

}
