/*
 * Combines description, environment template tier and rename arguments for one create-or-modify
 * request.
 */
package com.ralvibex.commander.api;

public interface CreateOrModifyEnvironmentTemplateTierArguments
        extends DescriptionArguments, EnvironmentTemplateTierArguments, RenameArguments {
}
