/*
 * Fixes BaseCallback's type argument to a single ResourcePool.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ResourcePool;

public interface ResourcePoolCallback extends BaseCallback<ResourcePool> {}
