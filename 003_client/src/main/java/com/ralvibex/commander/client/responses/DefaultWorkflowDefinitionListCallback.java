/*
 * Connects WorkflowDefinitionListCallback to DefaultCommanderResponseCallback, passing the given
 * error handler unchanged to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkflowDefinitionListCallback extends DefaultCommanderResponseCallback implements WorkflowDefinitionListCallback {
    public DefaultWorkflowDefinitionListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
