/*
 * Combines WorkspaceListCallback with DefaultCommanderResponseCallback; the constructor passes its
 * error handler up unchanged.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkspaceListCallback extends DefaultCommanderResponseCallback implements WorkspaceListCallback {
    public DefaultWorkspaceListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
