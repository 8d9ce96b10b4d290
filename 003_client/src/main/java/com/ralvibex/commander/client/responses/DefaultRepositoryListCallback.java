/*
 * Combines RepositoryListCallback with DefaultCommanderResponseCallback, passing the error handler
 * straight to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultRepositoryListCallback extends DefaultCommanderResponseCallback implements RepositoryListCallback {
    public DefaultRepositoryListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
