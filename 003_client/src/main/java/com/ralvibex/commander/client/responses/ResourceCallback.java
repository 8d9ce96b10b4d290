/*
 * Narrows BaseCallback so its type argument is one Resource.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Resource;

public interface ResourceCallback extends BaseCallback<Resource> {}
