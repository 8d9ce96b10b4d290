package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ArtifactVersionCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultArtifactVersionCallback(handler) {
 *       public void handleResponse(ArtifactVersion result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultArtifactVersionCallback extends DefaultCommanderResponseCallback implements ArtifactVersionCallback {
    /**
     * Create a new DefaultArtifactVersionCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultArtifactVersionCallback(CommanderErrorHandler errorHandler) {
        // ArtifactVersion results still need a handleResponse override; this constructor only
        // wires errors to errorHandler, unchecked for null.
        super(errorHandler);
    }
}
