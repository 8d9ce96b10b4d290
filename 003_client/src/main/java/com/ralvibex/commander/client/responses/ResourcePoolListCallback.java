/*
 * Specializes BaseCallback for a List of ResourcePool values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ResourcePool;

import java.util.List;

public interface ResourcePoolListCallback extends BaseCallback<List<ResourcePool>> {}
