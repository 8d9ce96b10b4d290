/*
 * Adapts ResourceListCallback onto DefaultCommanderResponseCallback, handing the error handler to
 * the superclass unchanged.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultResourceListCallback extends DefaultCommanderResponseCallback implements ResourceListCallback {
    public DefaultResourceListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
