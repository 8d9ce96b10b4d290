package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for EmailNotifierCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultEmailNotifierCallback(handler) {
 *       public void handleResponse(EmailNotifier result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultEmailNotifierCallback extends DefaultCommanderResponseCallback implements EmailNotifierCallback {
    /**
     * Create a new DefaultEmailNotifierCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultEmailNotifierCallback(CommanderErrorHandler errorHandler) {
        // The subclass supplies handleResponse for the EmailNotifier; errors are delegated to
        // errorHandler, which is not checked for null here.
        super(errorHandler);
    }
}
