/*
 * Joins UserListCallback with DefaultCommanderResponseCallback; the constructor only passes the
 * error handler up.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultUserListCallback extends DefaultCommanderResponseCallback implements UserListCallback {
    public DefaultUserListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
