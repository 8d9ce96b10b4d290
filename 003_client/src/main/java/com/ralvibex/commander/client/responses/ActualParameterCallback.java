package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ActualParameter;

/**
 * Callback interface for commands returning ActualParameter.
 */
public interface ActualParameterCallback extends BaseCallback<ActualParameter> {
}
