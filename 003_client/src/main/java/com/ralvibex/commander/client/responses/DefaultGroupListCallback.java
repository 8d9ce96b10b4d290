package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for GroupListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultGroupListCallback(handler) {
 *       public void handleResponse(List<Group> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultGroupListCallback extends DefaultCommanderResponseCallback implements GroupListCallback {
    /**
     * Create a new DefaultGroupListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultGroupListCallback(CommanderErrorHandler errorHandler) {
        // The list of Group results may be null under BaseCallback; errors go to errorHandler
        // through the inherited handleError.
        super(errorHandler);
    }
}
