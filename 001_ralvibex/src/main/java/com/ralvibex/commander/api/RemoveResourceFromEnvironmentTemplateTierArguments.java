package com.ralvibex.commander.api;

/**
 * Combines environment template tier and resource arguments for removing a resource.
 */
public interface RemoveResourceFromEnvironmentTemplateTierArguments
    extends EnvironmentTemplateTierArguments,
            ResourceArguments {
}
