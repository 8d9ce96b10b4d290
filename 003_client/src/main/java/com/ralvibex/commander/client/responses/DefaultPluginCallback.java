package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for PluginCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultPluginCallback(handler) {
 *       public void handleResponse(Plugin result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultPluginCallback extends DefaultCommanderResponseCallback implements PluginCallback {
    /**
     * Create a new DefaultPluginCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultPluginCallback(CommanderErrorHandler errorHandler) {
        // Plugin results require a handleResponse override; errorHandler receives errors and is
        // not validated at construction.
        super(errorHandler);
    }
}
