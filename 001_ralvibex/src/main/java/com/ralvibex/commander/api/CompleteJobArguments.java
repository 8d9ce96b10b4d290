/*
 * Merges the completion arguments (outcome, force) with the job arguments into one argument type,
 * adding no members.
 */
package com.ralvibex.commander.api;

public interface CompleteJobArguments extends CompleteArguments, JobArguments {

}
