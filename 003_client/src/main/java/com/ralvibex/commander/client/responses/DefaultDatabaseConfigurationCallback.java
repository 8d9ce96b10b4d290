package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for DatabaseConfigurationCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultDatabaseConfigurationCallback(handler) {
 *       public void handleResponse(DatabaseConfiguration result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultDatabaseConfigurationCallback extends DefaultCommanderResponseCallback implements DatabaseConfigurationCallback {
    /**
     * Create a new DefaultDatabaseConfigurationCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultDatabaseConfigurationCallback(CommanderErrorHandler errorHandler) {
        // Keeps errorHandler for later; nothing is called at construction, so a missing handler
        // only shows up once an error is delivered.
        super(errorHandler);
    }
}
