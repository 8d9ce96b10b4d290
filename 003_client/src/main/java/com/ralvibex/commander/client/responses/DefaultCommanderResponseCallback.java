package com.ralvibex.commander.client.responses;

/**
 * Empty implementation (adapter) for CommanderResponseCallback.  All this does is handle a CommanderError via the
 * module CommanderErrorHandler.
 */
abstract class DefaultCommanderResponseCallback {

    /**
     * The CommanderErrorHandler that gets notified of errors.
     */
    private CommanderErrorHandler m_errorHandler;

    /**
     * Create a new DefaultCommanderResponseCallback with a CommanderErrorHandler.
     *
     * @param errorHandler the CommanderErrorHandler that handles CommanderErrors
     */
    public DefaultCommanderResponseCallback(CommanderErrorHandler errorHandler) {
        // Stored without a null check; a null handler is accepted here and fails only when
        // handleError is called.
        m_errorHandler = errorHandler;
    }

    /**
     * Default implementation of the handleError method.  This simply passes the
     * CommanderError to the module CommanderErrorHandler.
     *
     * @param error the CommanderError that occurred
     */
    public void handleError(CommanderError error) {
        // This inherited method satisfies CommanderErrorHandler for every subclass, so none of
        // them needs its own handleError.
        m_errorHandler.handleError(error);
    }
}
