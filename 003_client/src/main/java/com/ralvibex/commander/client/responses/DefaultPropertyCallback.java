/*
 * Binds PropertyCallback to DefaultCommanderResponseCallback, forwarding the supplied error
 * handler to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultPropertyCallback extends DefaultCommanderResponseCallback implements PropertyCallback {
    public DefaultPropertyCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
