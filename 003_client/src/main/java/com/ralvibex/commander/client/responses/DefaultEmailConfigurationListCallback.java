package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for EmailConfigurationListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultEmailConfigurationListCallback(handler) {
 *       public void handleResponse(List<EmailConfiguration> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultEmailConfigurationListCallback extends DefaultCommanderResponseCallback implements EmailConfigurationListCallback {
    /**
     * Create a new DefaultEmailConfigurationListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultEmailConfigurationListCallback(CommanderErrorHandler errorHandler) {
        // The list passed to handleResponse is @Nullable by BaseCallback; errorHandler receives
        // every CommanderError routed to this callback.
        super(errorHandler);
    }
}
