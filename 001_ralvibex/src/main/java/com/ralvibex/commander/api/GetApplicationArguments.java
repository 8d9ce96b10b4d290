/*
 * Combines application and application-revision arguments to read one application.
 */
package com.ralvibex.commander.api;

public interface GetApplicationArguments
        extends ApplicationArguments, ApplicationRevisionArguments
{
}
