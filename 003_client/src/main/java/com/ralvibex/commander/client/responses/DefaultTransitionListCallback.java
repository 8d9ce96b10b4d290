/*
 * Ties TransitionListCallback to DefaultCommanderResponseCallback; stays abstract, so subclasses
 * must be instantiated instead.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultTransitionListCallback extends DefaultCommanderResponseCallback implements TransitionListCallback {
    public DefaultTransitionListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
