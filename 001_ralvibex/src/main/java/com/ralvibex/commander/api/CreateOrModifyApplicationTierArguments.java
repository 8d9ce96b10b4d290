package com.ralvibex.commander.api;

/**
 * @see CreateOrModifyApplicationTierOperation
 */
public interface CreateOrModifyApplicationTierArguments
    extends ApplicationTierArguments, DescriptionArguments, RenameArguments {
}
