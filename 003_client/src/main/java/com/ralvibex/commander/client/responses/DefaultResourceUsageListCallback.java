/*
 * Combines ResourceUsageListCallback with DefaultCommanderResponseCallback; the constructor passes
 * its error handler to super unchanged.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultResourceUsageListCallback extends DefaultCommanderResponseCallback implements ResourceUsageListCallback {
    public DefaultResourceUsageListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
