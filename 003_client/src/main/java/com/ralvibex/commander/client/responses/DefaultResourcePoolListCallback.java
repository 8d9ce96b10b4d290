/*
 * Attaches ResourcePoolListCallback to DefaultCommanderResponseCallback, forwarding the error
 * handler as its only constructor work.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultResourcePoolListCallback extends DefaultCommanderResponseCallback implements ResourcePoolListCallback {
    public DefaultResourcePoolListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
