package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for GroupCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultGroupCallback(handler) {
 *       public void handleResponse(Group result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultGroupCallback extends DefaultCommanderResponseCallback implements GroupCallback {
    /**
     * Create a new DefaultGroupCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultGroupCallback(CommanderErrorHandler errorHandler) {
        // Group results need an override of handleResponse; the handler given here receives every
        // error, and null is not rejected.
        super(errorHandler);
    }
}
