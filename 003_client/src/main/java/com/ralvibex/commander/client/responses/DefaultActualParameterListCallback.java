package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ActualParameterListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultActualParameterListCallback(handler) {
 *       public void handleResponse(List<ActualParameter> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultActualParameterListCallback extends DefaultCommanderResponseCallback implements ActualParameterListCallback {
    /**
     * Create a new DefaultActualParameterListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultActualParameterListCallback(CommanderErrorHandler errorHandler) {
        // Errors are routed to errorHandler, which must be non-null by the time a request fails;
        // the list given to handleResponse may be null.
        super(errorHandler);
    }
}
