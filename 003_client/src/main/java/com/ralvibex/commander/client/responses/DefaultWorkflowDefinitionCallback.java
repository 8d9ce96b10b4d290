/*
 * Links WorkflowDefinitionCallback to DefaultCommanderResponseCallback; its constructor simply
 * hands the error handler to super.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultWorkflowDefinitionCallback extends DefaultCommanderResponseCallback implements WorkflowDefinitionCallback {
    public DefaultWorkflowDefinitionCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
