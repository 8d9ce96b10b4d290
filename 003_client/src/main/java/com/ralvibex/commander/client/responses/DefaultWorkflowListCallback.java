/*
 * Pairs WorkflowListCallback with DefaultCommanderResponseCallback; abstract, so only subclasses
 * of it are instantiated.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkflowListCallback extends DefaultCommanderResponseCallback implements WorkflowListCallback {
    public DefaultWorkflowListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
