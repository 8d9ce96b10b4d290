package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ProjectCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultProjectCallback(handler) {
 *       public void handleResponse(Project result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultProjectCallback extends DefaultCommanderResponseCallback implements ProjectCallback {
    /**
     * Create a new DefaultProjectCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultProjectCallback(CommanderErrorHandler errorHandler) {
        // Project results are left to the subclass; errorHandler is stored unchecked and receives
        // each CommanderError through handleError.
        super(errorHandler);
    }
}
