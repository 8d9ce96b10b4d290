/*
 * Binds ScheduleCallback to DefaultCommanderResponseCallback; abstract, so only subclasses of it
 * are instantiated.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultScheduleCallback extends DefaultCommanderResponseCallback implements ScheduleCallback {
    public DefaultScheduleCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
