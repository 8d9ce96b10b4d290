/*
 * Binds UserCallback to DefaultCommanderResponseCallback, forwarding the error handler to super.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultUserCallback extends DefaultCommanderResponseCallback implements UserCallback {
    public DefaultUserCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
