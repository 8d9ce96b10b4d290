package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ProcedureStepListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultProcedureStepListCallback(handler) {
 *       public void handleResponse(List<ProcedureStep> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultProcedureStepListCallback extends DefaultCommanderResponseCallback implements ProcedureStepListCallback {
    /**
     * Create a new DefaultProcedureStepListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultProcedureStepListCallback(CommanderErrorHandler errorHandler) {
        // handleResponse may receive null rather than a list; every CommanderError is handed on to
        // errorHandler unchanged.
        super(errorHandler);
    }
}
