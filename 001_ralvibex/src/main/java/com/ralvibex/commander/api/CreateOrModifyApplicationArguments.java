package com.ralvibex.commander.api;

/**
 * @see CreateOrModifyApplicationOperation
 */
public interface CreateOrModifyApplicationArguments
    extends ApplicationArguments, DescriptionArguments, RenameArguments {
}
