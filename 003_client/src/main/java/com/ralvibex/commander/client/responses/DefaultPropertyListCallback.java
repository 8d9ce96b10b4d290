/*
 * Joins PropertyListCallback with DefaultCommanderResponseCallback; the constructor only hands the
 * error handler to super.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultPropertyListCallback extends DefaultCommanderResponseCallback implements PropertyListCallback {
    public DefaultPropertyListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
