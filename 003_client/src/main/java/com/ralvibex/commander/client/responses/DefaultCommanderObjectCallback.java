package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for CommanderObjectCallback.  You may implement the handleResponse() method
 * with a custom object type when defining anonymous implementations of this class.  This makes it easy
 * to create callbacks for responses that do not have any formal definition.  For example:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultCommanderObjectCallback(handler) {
 *       public void handleResponse(GetFoobarResponse response) {
 *           // do something with response
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultCommanderObjectCallback extends DefaultCommanderResponseCallback implements CommanderObjectCallback {
    public DefaultCommanderObjectCallback(CommanderErrorHandler errorHandler) {
        // handleResponse receives a CommanderObject, possibly null per BaseCallback; errors are
        // routed to errorHandler, stored without a null check.
        super(errorHandler);
    }
}
