/*
 * Narrows BaseCallback to a List of Resource values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Resource;

import java.util.List;

public interface ResourceListCallback extends BaseCallback<List<Resource>> {}
