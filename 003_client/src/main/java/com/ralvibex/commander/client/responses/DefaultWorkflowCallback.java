/*
 * Puts WorkflowCallback on DefaultCommanderResponseCallback, forwarding the caller's error handler
 * to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkflowCallback extends DefaultCommanderResponseCallback implements WorkflowCallback {


    public DefaultWorkflowCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
