/*
 * Groups filter, pagination and project arguments for listing releases.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.query.FilterArguments;

public interface GetReleasesArguments extends FilterArguments, PaginationArguments, ProjectArguments {
}
