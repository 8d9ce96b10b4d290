package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ArtifactCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultArtifactCallback(handler) {
 *       public void handleResponse(Artifact result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultArtifactCallback extends DefaultCommanderResponseCallback implements ArtifactCallback {
    /**
     * Create a new DefaultArtifactCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultArtifactCallback(CommanderErrorHandler errorHandler) {
        // Passes errorHandler up unchanged; the class is abstract because handling of the Artifact
        // result is left to the subclass.
        super(errorHandler);
    }
}
