package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for EmailConfigurationCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultEmailConfigurationCallback(handler) {
 *       public void handleResponse(EmailConfiguration result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultEmailConfigurationCallback extends DefaultCommanderResponseCallback implements EmailConfigurationCallback {
    /**
     * Create a new DefaultEmailConfigurationCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultEmailConfigurationCallback(CommanderErrorHandler errorHandler) {
        // handleResponse for EmailConfiguration remains abstract; the constructor merely stores
        // errorHandler through the base class without validation.
        super(errorHandler);
    }
}
