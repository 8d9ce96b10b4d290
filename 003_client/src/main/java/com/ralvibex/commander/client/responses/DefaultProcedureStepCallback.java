package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ProcedureStepCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultProcedureStepCallback(handler) {
 *       public void handleResponse(ProcedureStep result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultProcedureStepCallback extends DefaultCommanderResponseCallback implements ProcedureStepCallback {
    /**
     * Create a new DefaultProcedureStepCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultProcedureStepCallback(CommanderErrorHandler errorHandler) {
        // ProcedureStep handling stays abstract; the base class keeps errorHandler, which fails
        // with NullPointerException on the first error if null.
        super(errorHandler);
    }
}
