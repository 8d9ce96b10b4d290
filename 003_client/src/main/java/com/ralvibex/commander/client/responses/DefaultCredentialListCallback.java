package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for CredentialListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultCredentialListCallback(handler) {
 *       public void handleResponse(List<Credential> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultCredentialListCallback extends DefaultCommanderResponseCallback implements CredentialListCallback {
    /**
     * Create a new DefaultCredentialListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultCredentialListCallback(CommanderErrorHandler errorHandler) {
        // Same contract as the single Credential adapter; the list given to handleResponse may be
        // null, and errors go to errorHandler.
        super(errorHandler);
    }
}
