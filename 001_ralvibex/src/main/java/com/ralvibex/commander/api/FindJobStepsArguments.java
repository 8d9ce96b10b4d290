/*
 * Joins three argument interfaces into one type, adding no members.
 */
package com.ralvibex.commander.api;

import com.ralvibex.query.SelectArguments;

public interface FindJobStepsArguments extends FindArguments, JobOrJobStepArguments, SelectArguments {
}
