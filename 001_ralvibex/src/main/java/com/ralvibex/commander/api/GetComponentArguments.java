/*
 * Joins the application revision arguments and component arguments into one argument set.
 */
package com.ralvibex.commander.api;

public interface GetComponentArguments extends ApplicationRevisionArguments, ComponentArguments
{
}
