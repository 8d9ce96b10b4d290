/*
 * Ties ServerVersionCallback to DefaultCommanderResponseCallback, handing the supplied error
 * handler straight to super.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultServerVersionCallback  extends DefaultCommanderResponseCallback implements ServerVersionCallback {
    public DefaultServerVersionCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
