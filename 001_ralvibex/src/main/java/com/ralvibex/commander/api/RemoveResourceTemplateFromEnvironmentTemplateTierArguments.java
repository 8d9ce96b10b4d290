/*
 * Combines environment template tier and resource template arguments for one removal.
 */
package com.ralvibex.commander.api;

public interface RemoveResourceTemplateFromEnvironmentTemplateTierArguments
        extends EnvironmentTemplateTierArguments, ResourceTemplateArguments {

}
