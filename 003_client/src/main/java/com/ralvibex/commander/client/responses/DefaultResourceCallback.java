/*
 * Connects ResourceCallback to DefaultCommanderResponseCallback; the constructor simply forwards
 * its error handler to super.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultResourceCallback extends DefaultCommanderResponseCallback implements ResourceCallback {
    public DefaultResourceCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
