/*
 * Links ServerStatusCallback to DefaultCommanderResponseCallback; its constructor only passes the
 * error handler on.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultServerStatusCallback
    extends DefaultCommanderResponseCallback implements ServerStatusCallback {
    public DefaultServerStatusCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
