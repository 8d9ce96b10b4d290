/*
 * Combines application-revision and process arguments into one process-read argument type.
 */
package com.ralvibex.commander.api;

public interface GetProcessArguments extends ApplicationRevisionArguments, ProcessArguments {

}
