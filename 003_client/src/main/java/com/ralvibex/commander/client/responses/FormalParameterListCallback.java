/*
 * Narrows BaseCallback to a List of FormalParameter values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.FormalParameter;

import java.util.List;

public interface FormalParameterListCallback extends BaseCallback<List<FormalParameter>> {}
