package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ProcedureListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultProcedureListCallback(handler) {
 *       public void handleResponse(List<Procedure> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultProcedureListCallback extends DefaultCommanderResponseCallback implements ProcedureListCallback {
    /**
     * Create a new DefaultProcedureListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultProcedureListCallback(CommanderErrorHandler errorHandler) {
        // The override must allow a null list, since BaseCallback marks the response @Nullable;
        // errors go to errorHandler.
        super(errorHandler);
    }
}
