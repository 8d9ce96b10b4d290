/*
 * Declares a request carrying a resource pool name and resource names, answered through
 * CommanderObjectCallback, with chaining setters.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface AddResourcesToPoolRequest extends CommanderRequest<CommanderObjectCallback> {
	AddResourcesToPoolRequest addResourceName(String resourceName);
	AddResourcesToPoolRequest setResourcePoolName(String resourcePoolName);
}
