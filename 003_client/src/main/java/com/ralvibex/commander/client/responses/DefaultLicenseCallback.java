package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for LicenseCallback.
 * You may create callbacks by subclassing this class:
 * <pre>
 *   // force the CommanderError to be handled
 *   new DefaultLicenseCallback(handler) {
 *       public void handleResponse(License result) {
 *           // do something with result
 *       }
 *   }
 * </pre>
 */
public abstract class DefaultLicenseCallback extends DefaultCommanderResponseCallback implements LicenseCallback {
    /**
     * Create a new DefaultLicenseCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultLicenseCallback(CommanderErrorHandler errorHandler) {
        // License results are handled by the subclass; errorHandler is kept as passed, so a null
        // one throws on the first error.
        super(errorHandler);
    }
}
