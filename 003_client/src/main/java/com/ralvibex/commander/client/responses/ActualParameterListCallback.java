package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ActualParameter;

import java.util.List;

/**
 * Callback interface for commands returning List<ActualParameter>.
 */
public interface ActualParameterListCallback extends BaseCallback<List<ActualParameter>> {
}
