package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for LoginResponseCallback.  You may implement the handleResponse() method
 * with a custom object type when defining anonymous implementations of this class.  This makes it easy
 * to create callbacks for responses that do not have any formal definition.  For example:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultLoginResponseCallback(handler) {
 *       public void handleResponse(LoginResponse response) {
 *           // do something with response
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultLoginResponseCallback extends DefaultCommanderResponseCallback implements LoginResponseCallback {
    /**
     * Error routing only; the login result is handled in the subclass, and errorHandler is stored
     * without a null check.
     */
    public DefaultLoginResponseCallback(CommanderErrorHandler errorHandler) {
        super(errorHandler);
    }
}
