/*
 * Links TransitionCallback to DefaultCommanderResponseCallback, forwarding the given error handler
 * to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultTransitionCallback extends DefaultCommanderResponseCallback implements TransitionCallback {
    public DefaultTransitionCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
