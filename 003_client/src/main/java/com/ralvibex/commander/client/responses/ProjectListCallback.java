/*
 * Narrows BaseCallback to a List of Project values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Project;

import java.util.List;

public interface ProjectListCallback extends BaseCallback<List<Project>> { }
