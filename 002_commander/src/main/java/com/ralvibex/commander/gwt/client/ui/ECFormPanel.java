/*
 * Contract for a form panel with submit and cancel actions, covering their button texts and their
 * SubmitHandler and CancelHandler callbacks. It also takes the form table to show and a log,
 * exposes its errors through getErrorPanel and clears them with clearAllErrors.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.gwt.client.HasStatus;
import com.ralvibex.commander.gwt.client.util.Log;

public interface ECFormPanel extends HasId, HasWidget, HasStatus {
    public interface SubmitHandler {
        void onSubmit();
    }

    public interface CancelHandler {
        void onCancel();
    }


    void clearAllErrors();

    CancelHandler getDefaultCancelHandler(final String anErrorMessage);

    ErrorPanel getErrorPanel();

    void setCancelButtonText(final String text);

    void setCancelHandler(final CancelHandler cancelHandler);

    void setFormTable(FormTable formTable);

    void setLog(Log nullLog);

    void setSubmitButtonText(final String text);

    void setSubmitHandler(SubmitHandler submitHandler);
}
