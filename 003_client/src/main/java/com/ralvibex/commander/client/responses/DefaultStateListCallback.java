/*
 * Connects StateListCallback to DefaultCommanderResponseCallback; abstract, so only concrete
 * subclasses can be created.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultStateListCallback extends DefaultCommanderResponseCallback implements StateListCallback {
    public DefaultStateListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
