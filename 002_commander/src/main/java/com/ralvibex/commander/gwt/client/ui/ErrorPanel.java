package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.client.responses.CommanderError;

/**
 * Holds error boxes for display. Each PostAddHandler is offered every error box as it is added.
 */
public interface ErrorPanel extends HasId, HasWidget {

    public interface PostAddHandler {
        /**
         * The method is called after error box was added
         * @param errorBox error box
         * @return return true to continue with error box addition, false to cancel
         */
        boolean postAdd(final SimpleErrorBox errorBox);
    }

    void addError(final SimpleErrorBox errorBox);

    /**
     * All three overloads add one error message each: plain text, a labelled Throwable, or a
     * server CommanderError.
     */
    void addErrorMessage(final String message);

    void addErrorMessage(final String label, final Throwable aThrowable);

    void addErrorMessage(final CommanderError error);

    void addPostAddHandler(PostAddHandler handler);

    void clearErrorMessages();
}
