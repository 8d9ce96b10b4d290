/*
 * Binds WorkspaceCallback to DefaultCommanderResponseCallback, forwarding the error handler to the
 * superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkspaceCallback extends DefaultCommanderResponseCallback implements WorkspaceCallback {
    public DefaultWorkspaceCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
