package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for JobListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultJobListCallback(handler) {
 *       public void handleResponse(List<Job> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultJobListCallback extends DefaultCommanderResponseCallback implements JobListCallback {
    /**
     * Create a new DefaultJobListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultJobListCallback(CommanderErrorHandler errorHandler) {
        // A null list must be tolerated by the override; errors are handed unchanged to
        // errorHandler by handleError.
        super(errorHandler);
    }
}
