package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for FormalParameterCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultFormalParameterCallback(handler) {
 *       public void handleResponse(FormalParameter result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultFormalParameterCallback extends DefaultCommanderResponseCallback implements FormalParameterCallback {
    /**
     * Create a new DefaultFormalParameterCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultFormalParameterCallback(CommanderErrorHandler errorHandler) {
        // FormalParameter results arrive through the subclass's override; errorHandler is held by
        // the base class and called for each CommanderError.
        super(errorHandler);
    }
}
