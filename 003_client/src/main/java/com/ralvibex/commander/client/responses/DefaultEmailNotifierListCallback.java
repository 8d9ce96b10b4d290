package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for EmailNotifierListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultEmailNotifierListCallback(handler) {
 *       public void handleResponse(List<EmailNotifier> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultEmailNotifierListCallback extends DefaultCommanderResponseCallback implements EmailNotifierListCallback {
    /**
     * Create a new DefaultEmailNotifierListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultEmailNotifierListCallback(CommanderErrorHandler errorHandler) {
        // A null list is allowed by the BaseCallback contract; errors are delivered to
        // errorHandler through the inherited handleError.
        super(errorHandler);
    }
}
