/*
 * Groups the description, environment tier and rename argument getters together.
 */
package com.ralvibex.commander.api;

public interface CreateOrModifyEnvironmentTierArguments extends DescriptionArguments, EnvironmentTierArguments,
        RenameArguments {

}
