/*
 * Pairs ScheduleListCallback with DefaultCommanderResponseCallback, forwarding the error handler
 * to the superclass constructor.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultScheduleListCallback extends DefaultCommanderResponseCallback implements ScheduleListCallback {
    public DefaultScheduleListCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
