/*
 * Links RepositoryCallback to DefaultCommanderResponseCallback; stays abstract, so only subclasses
 * can be instantiated.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultRepositoryCallback extends DefaultCommanderResponseCallback implements RepositoryCallback {
    public DefaultRepositoryCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
