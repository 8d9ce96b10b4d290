package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for PluginListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultPluginListCallback(handler) {
 *       public void handleResponse(List<Plugin> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultPluginListCallback extends DefaultCommanderResponseCallback implements PluginListCallback {
    /**
     * Create a new DefaultPluginListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultPluginListCallback(CommanderErrorHandler errorHandler) {
        // Expect a possibly null list in handleResponse; errors are forwarded to errorHandler by
        // the inherited handleError.
        super(errorHandler);
    }
}
