/*
 * Combines description, environment template and rename arguments for one create-or-modify
 * request.
 */
package com.ralvibex.commander.api;

public interface CreateOrModifyEnvironmentTemplateArguments extends DescriptionArguments, EnvironmentTemplateArguments, RenameArguments {

}
