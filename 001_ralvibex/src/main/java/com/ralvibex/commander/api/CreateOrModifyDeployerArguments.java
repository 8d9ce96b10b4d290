/*
 * Combines deployer and rename arguments into one type without members of its own.
 */
package com.ralvibex.commander.api;

public interface CreateOrModifyDeployerArguments extends DeployerArguments, RenameArguments {
}
