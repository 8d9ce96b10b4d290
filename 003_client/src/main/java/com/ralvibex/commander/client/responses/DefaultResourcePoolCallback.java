/*
 * Puts ResourcePoolCallback on the DefaultCommanderResponseCallback base; abstract, so concrete
 * subclasses are needed.
 */
package com.ralvibex.commander.client.responses;

public abstract class DefaultResourcePoolCallback extends DefaultCommanderResponseCallback implements ResourcePoolCallback {
    public DefaultResourcePoolCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
