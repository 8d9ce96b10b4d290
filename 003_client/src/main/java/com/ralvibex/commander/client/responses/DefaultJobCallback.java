package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for JobCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultJobCallback(handler) {
 *       public void handleResponse(Job result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultJobCallback extends DefaultCommanderResponseCallback implements JobCallback {
    /**
     * Create a new DefaultJobCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultJobCallback(CommanderErrorHandler errorHandler) {
        // Job results reach the subclass's handleResponse; the constructor only stores
        // errorHandler, with no null check until an error arrives.
        super(errorHandler);
    }
}
