/*
 * Narrows BaseCallback so its type argument is one FormalParameter.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.FormalParameter;

public interface FormalParameterCallback extends BaseCallback<FormalParameter> {}
