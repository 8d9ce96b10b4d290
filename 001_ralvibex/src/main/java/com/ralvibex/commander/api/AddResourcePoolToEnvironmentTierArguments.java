/*
 * Combines the environment tier and resource pool argument sets into one argument type with no
 * members of its own.
 */
package com.ralvibex.commander.api;

public interface AddResourcePoolToEnvironmentTierArguments extends EnvironmentTierArguments, ResourcePoolArguments {
}
