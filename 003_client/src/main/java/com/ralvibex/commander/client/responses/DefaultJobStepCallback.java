package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for JobStepCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultJobStepCallback(handler) {
 *       public void handleResponse(JobStep result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultJobStepCallback extends DefaultCommanderResponseCallback implements JobStepCallback {
    /**
     * Create a new DefaultJobStepCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultJobStepCallback(CommanderErrorHandler errorHandler) {
        // JobStep handling is left abstract; errorHandler is stored by the base class and invoked
        // for each CommanderError.
        super(errorHandler);
    }
}
