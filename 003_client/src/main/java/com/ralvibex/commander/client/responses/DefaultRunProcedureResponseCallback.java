/*
 * Joins RunProcedureResponseCallback with DefaultCommanderResponseCallback, giving the superclass
 * constructor the caller's error handler.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultRunProcedureResponseCallback extends DefaultCommanderResponseCallback implements RunProcedureResponseCallback {
    public DefaultRunProcedureResponseCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
