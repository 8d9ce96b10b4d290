package com.ralvibex.commander.api;

/**
 * Combines application-revision and formal-parameter arguments for fetching one formal parameter.
 */
public interface GetFormalParameterArguments extends ApplicationRevisionArguments, FormalParameterArguments {
}
