/*
 * Declares turning a whole request, of any callback type, into one string.
 */
package com.ralvibex.commander.client.protocol;

import com.ralvibex.commander.client.requests.CommanderRequest;

public interface RequestSerializer {

    String serialize(CommanderRequest<?> request);
}
