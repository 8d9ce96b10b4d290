/*
 * Combines application-revision and application-tier arguments to read one application tier.
 */
package com.ralvibex.commander.api;

public interface GetApplicationTierArguments
        extends ApplicationRevisionArguments, ApplicationTierArguments
{
}
