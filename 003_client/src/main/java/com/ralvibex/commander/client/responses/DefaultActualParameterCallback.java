package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ActualParameterCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultActualParameterCallback(handler) {
 *       public void handleResponse(ActualParameter result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultActualParameterCallback extends DefaultCommanderResponseCallback implements ActualParameterCallback {
    /**
     * Create a new DefaultActualParameterCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultActualParameterCallback(CommanderErrorHandler errorHandler) {
        // handleResponse stays abstract here, so an anonymous subclass must supply it; errors go
        // through handleError straight to errorHandler.
        super(errorHandler);
    }
}
