/*
 * Pairs PropertySheetCallback with DefaultCommanderResponseCallback, whose constructor receives
 * the given error handler directly.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultPropertySheetCallback extends DefaultCommanderResponseCallback implements PropertySheetCallback {
    public DefaultPropertySheetCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
