/*
 * Combines TransitionDefinitionListCallback with DefaultCommanderResponseCallback, handing its
 * error handler unchanged to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultTransitionDefinitionListCallback extends DefaultCommanderResponseCallback implements TransitionDefinitionListCallback {
    public DefaultTransitionDefinitionListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
