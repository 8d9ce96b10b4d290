package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for FormalParameterListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultFormalParameterListCallback(handler) {
 *       public void handleResponse(List<FormalParameter> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultFormalParameterListCallback extends DefaultCommanderResponseCallback implements FormalParameterListCallback {
    /**
     * Create a new DefaultFormalParameterListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultFormalParameterListCallback(CommanderErrorHandler errorHandler) {
        // handleResponse may be given null instead of a list, per BaseCallback; errors are
        // forwarded unchanged to errorHandler.
        super(errorHandler);
    }
}
