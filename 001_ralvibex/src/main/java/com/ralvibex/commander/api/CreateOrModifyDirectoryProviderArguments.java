package com.ralvibex.commander.api;

/**
 * The directory provider argument interface used to create or modify a directory provider.
 */
public interface CreateOrModifyDirectoryProviderArguments
        extends ConfigurableDirectoryProviderArguments, DirectoryProviderArguments
{
}
