/*
 * Narrows BaseCallback so its type argument is one Project.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Project;

public interface ProjectCallback extends BaseCallback<Project> { }
