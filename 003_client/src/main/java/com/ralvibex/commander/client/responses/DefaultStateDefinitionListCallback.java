/*
 * Joins StateDefinitionListCallback with DefaultCommanderResponseCallback, whose constructor
 * receives the caller's error handler directly.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultStateDefinitionListCallback extends DefaultCommanderResponseCallback implements StateDefinitionListCallback {
    public DefaultStateDefinitionListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
