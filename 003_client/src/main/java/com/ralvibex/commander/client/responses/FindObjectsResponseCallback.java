/*
 * Sets BaseCallback's type argument to FindObjectsResponse, the multi-list search result.
 */
package com.ralvibex.commander.client.responses;

public interface FindObjectsResponseCallback extends BaseCallback<FindObjectsResponse> {}
