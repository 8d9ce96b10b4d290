package com.ralvibex.commander.client.responses;

/**
 * Callback interface for commands returning CommanderObject.
 */
public interface CommanderObjectCallback extends BaseCallback<CommanderObject> {
}
