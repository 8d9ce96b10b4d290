package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ProcedureCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultProcedureCallback(handler) {
 *       public void handleResponse(Procedure result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultProcedureCallback extends DefaultCommanderResponseCallback implements ProcedureCallback {
    /**
     * Create a new DefaultProcedureCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultProcedureCallback(CommanderErrorHandler errorHandler) {
        // Procedure results go to the subclass's override; errorHandler is stored as given and
        // called on each CommanderError.
        super(errorHandler);
    }
}
