/*
 * Pairs TransitionDefinitionCallback with DefaultCommanderResponseCallback; the constructor's only
 * job is passing the error handler up.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultTransitionDefinitionCallback extends DefaultCommanderResponseCallback implements TransitionDefinitionCallback {
    public DefaultTransitionDefinitionCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
