package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for AccessPrivilegesCallback. You may use this class as a convenient base for anonymous
 * implementations:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultAccessPrivilegesCallback(handler) {
 *       public void handleResponse(AccessPrivileges result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultAccessPrivilegesCallback extends DefaultCommanderResponseCallback implements AccessPrivilegesCallback {
    /**
     * Create a new DefaultAccessPrivilegesCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultAccessPrivilegesCallback(CommanderErrorHandler errorHandler) {
        // The handler is kept as given; a null handler is only noticed when an error arrives and
        // handleError throws NullPointerException.
        super(errorHandler);
    }
}
