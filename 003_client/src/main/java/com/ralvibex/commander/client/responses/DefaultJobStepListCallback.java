package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for JobStepListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultJobStepListCallback(handler) {
 *       public void handleResponse(List<JobStep> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultJobStepListCallback extends DefaultCommanderResponseCallback implements JobStepListCallback {
    /**
     * Create a new DefaultJobStepListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultJobStepListCallback(CommanderErrorHandler errorHandler) {
        // Override handleResponse to accept a possibly null list of JobStep objects; errors are
        // forwarded to errorHandler.
        super(errorHandler);
    }
}
