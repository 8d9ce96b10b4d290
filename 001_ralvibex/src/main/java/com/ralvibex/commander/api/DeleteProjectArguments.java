/*
 * Combines the project arguments with the foreground flag read during project deletion.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectArguments;

public interface DeleteProjectArguments
        extends ForegroundArguments, ProjectArguments {
}
