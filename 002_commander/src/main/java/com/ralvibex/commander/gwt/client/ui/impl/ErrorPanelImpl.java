package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.gwt.client.ui.ErrorPanel;
import com.ralvibex.commander.gwt.client.ui.SimpleErrorBox;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Error panel is panel where errors encountered on the UI can be display for
 * user to see.
 */
class ErrorPanelImpl extends Composite implements ErrorPanel {
    /** Main panel. We keep the messages in this. */
    private VerticalPanel m_panel;

    /**
     * Error panel ID used in building ids for the elements.
     */
    private String m_id = "";
    private UIFactory m_uiFactory;
    private List<PostAddHandler> m_postAddHandlers;

    public ErrorPanelImpl(UIFactory uiFactory) {
        m_panel = new VerticalPanel();
        initWidget(m_panel);

        m_uiFactory = uiFactory;
    }

    /**
     * Adds the error to the error panel.
     *
     * @param error Error to add to panel.
     */
    @Override
    public void addError(@NotNull SimpleErrorBox error) {
        // The suffix is the child count before adding, so ids run "p-0", "p-1" and so on. They
        // restart at 0 after clearErrorMessages, and with no id set they start at "-0".
        error.setId(m_id + "-" + m_panel.getWidgetCount());

        m_panel.add(error.getWidget());

        if (m_postAddHandlers != null) {
            for (PostAddHandler handler : m_postAddHandlers) {
                // Handlers run in registration order. One returning false stops the rest, though
                // the error is already shown.
                if (!handler.postAdd(error)) {
                    // false is returned, we stop processing the other handlers.
                    break;
                }
            }
        }
    }

    /**
     * Adds the error message to the panel.
     *
     * @param errorMessage Error message to add to panel.
     */
    @Override
    public void addErrorMessage(String errorMessage) {
        addError(m_uiFactory.createSimpleErrorBox(errorMessage));
    }

    /**
	 * Adds a {@link CommanderError} to the panel.
	 *
	 * @param error
	 *            Commander error instance.
	 */
    @Override
    public void addErrorMessage(@NotNull CommanderError error) {
        // Shown as "code: message".
        String msg = error.getCode() + ": " + error.getMessage();
        addErrorMessage(msg);
    }

    /**
     * Shows message with a prefix.
     *
     * @param msgPrefix Message prefix displayed first.
     * @param exception Exception to display.
     */
    @Override
    public void addErrorMessage(String msgPrefix, @NotNull Throwable exception) {
        // No separator is added, so the prefix should end with one, e.g. "Load failed: ".
        String msg = msgPrefix + exception.getMessage();
        addErrorMessage(msg);
    }

    @Override
    public void addPostAddHandler(PostAddHandler handler) {
        // The list is created on first registration; null means no handlers, which addError checks
        // for.
        if (m_postAddHandlers == null) {
            m_postAddHandlers = new ArrayList<PostAddHandler>();
        }

        m_postAddHandlers.add(handler);
    }

    /**
     * Clear all error messages from the panel.
     */
    @Override
    public void clearErrorMessages() {
        m_panel.clear();
    }

    /**
     * Gets a list of error messages in the panel.
     */
    @NotNull
    public List<String> getErrorMessages() {
        List<String> errorMessages = new ArrayList<String>();

        for (int i = 0; i < m_panel.getWidgetCount(); i++) {
            SimpleErrorBox error = (SimpleErrorBox) m_panel.getWidget(i);
            errorMessages.add(error.getErrorMessage());
        }

        return errorMessages;
    }

    /**
     * Main id used by this error panel.
     */
    @Override
    public String getId() {
        return m_id;
    }

    VerticalPanel getPanel() {
        return m_panel;
    }

    @NotNull
    @Override
    public Widget getWidget() {
        return this;
    }

    /**
     * Sets the base prefix id used for the widgets added to this panel.
     *
     * @param id Id to set.
     */
    @Override
    public void setId(String id) {
        m_id = id;
        // Only the inner panel gets the "-panel" suffix; error ids use the bare prefix.
        m_panel.getElement().setId(m_id + "-panel");
    }
}
