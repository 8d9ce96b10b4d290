/*
 * Narrows BaseCallback to a List of ResourceUsage values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ResourceUsage;

import java.util.List;

public interface ResourceUsageListCallback extends BaseCallback<List<ResourceUsage>> {}
