package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for ArtifactVersionListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultArtifactVersionListCallback(handler) {
 *       public void handleResponse(List<ArtifactVersion> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultArtifactVersionListCallback extends DefaultCommanderResponseCallback implements ArtifactVersionListCallback {
    /**
     * Create a new DefaultArtifactVersionListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultArtifactVersionListCallback(CommanderErrorHandler errorHandler) {
        // The list argument of handleResponse is declared @Nullable in BaseCallback, so the
        // override must cope with a null list.
        super(errorHandler);
    }
}
