/*
 * Puts StateCallback on DefaultCommanderResponseCallback, forwarding the error handler to the
 * superclass.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultStateCallback extends DefaultCommanderResponseCallback implements StateCallback {
    public DefaultStateCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
