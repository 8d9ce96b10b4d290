package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ArtifactListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultArtifactListCallback(handler) {
 *       public void handleResponse(List<Artifact> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultArtifactListCallback extends DefaultCommanderResponseCallback implements ArtifactListCallback {
    /**
     * Create a new DefaultArtifactListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultArtifactListCallback(CommanderErrorHandler errorHandler) {
        // A CommanderError from the request goes to errorHandler; supply a non-null handler, or
        // delivering the error throws NullPointerException.
        super(errorHandler);
    }
}
