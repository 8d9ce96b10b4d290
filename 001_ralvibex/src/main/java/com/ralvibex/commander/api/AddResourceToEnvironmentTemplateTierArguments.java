/*
 * Argument set combining environment template tier names with a resource name.
 */
package com.ralvibex.commander.api;

public interface AddResourceToEnvironmentTemplateTierArguments
  extends EnvironmentTemplateTierArguments, ResourceArguments {

}
