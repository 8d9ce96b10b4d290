/*
 * Binds StateDefinitionCallback to DefaultCommanderResponseCallback; the constructor passes the
 * error handler up unchanged.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultStateDefinitionCallback extends DefaultCommanderResponseCallback implements StateDefinitionCallback {
    public DefaultStateDefinitionCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
