package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for CredentialCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultCredentialCallback(handler) {
 *       public void handleResponse(Credential result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultCredentialCallback extends DefaultCommanderResponseCallback implements CredentialCallback {
    /**
     * Create a new DefaultCredentialCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultCredentialCallback(CommanderErrorHandler errorHandler) {
        // Credential responses go to the subclass's handleResponse; errors go to errorHandler, so
        // one handler can serve many callbacks.
        super(errorHandler);
    }
}
