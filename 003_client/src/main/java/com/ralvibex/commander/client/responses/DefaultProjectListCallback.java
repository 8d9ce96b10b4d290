/*
 * Ties ProjectListCallback to DefaultCommanderResponseCallback, passing the error handler up to
 * the superclass unchanged.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultProjectListCallback extends DefaultCommanderResponseCallback implements ProjectListCallback {
    public DefaultProjectListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
