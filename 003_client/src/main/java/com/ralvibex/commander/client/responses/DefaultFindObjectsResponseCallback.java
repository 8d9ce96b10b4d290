package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for FindObjectsResponseCallback.  You may implement the handleResponse() method
 * when defining anonymous implementations of this class.  For example:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultFindObjectsResponseCallback(handler) {
 *       public void handleResponse(FindObjectsResponse response) {
 *           // do something with response
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultFindObjectsResponseCallback extends DefaultCommanderResponseCallback implements FindObjectsResponseCallback {
    public DefaultFindObjectsResponseCallback(CommanderErrorHandler errorHandler) {
        // Only error routing is set up; handling the FindObjectsResponse is left to the subclass,
        // and errorHandler is stored unchecked.
        super(errorHandler);
    }
}
