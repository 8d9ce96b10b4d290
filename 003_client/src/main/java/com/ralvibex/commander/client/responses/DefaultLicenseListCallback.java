package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for LicenseListCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultLicenseListCallback(handler) {
 *       public void handleResponse(List<License> result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultLicenseListCallback extends DefaultCommanderResponseCallback implements LicenseListCallback {
    /**
     * Create a new DefaultLicenseListCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultLicenseListCallback(CommanderErrorHandler errorHandler) {
        // The list handed to handleResponse may be null per BaseCallback; CommanderErrors are
        // passed straight to errorHandler.
        super(errorHandler);
    }
}
