package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.BrowserContext;
import com.ralvibex.commander.gwt.client.ui.ECFormPanel;
import com.ralvibex.commander.gwt.client.ui.ErrorPanel;
import com.ralvibex.commander.gwt.client.ui.FormTable;
import com.ralvibex.commander.gwt.client.ui.SimpleErrorBox;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.util.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main form panel for use in forms. <p/> This panel consists of an embedded
 * FormTable (Set when this form is initialized by a context specific browser
 * script), a status area to indicate the loading/posting status, and a row of
 * buttons to submit/cancel the form. <p/> When in a loading state the form is
 * disabled (Submit and cancel buttons, form contents).
 */
public class ECFormPanelImpl implements ECFormPanel {
    /**
     * Wrapper for the top label message.
     */
    private VerticalPanel m_formContentsPanel;

    /**
     * Holds status messages while form is at a processing state. <p/> While a
     * status is shown, the form table is hidden.
     */
    private SimplePanel m_statusPanel;

    /** All error messages are displayed here. */
    private ErrorPanel m_errorPanel;

    /**
     * This is where the form table is placed. This table is set for each
     * context with browser specific form fields.
     */
    @Nullable
    private FormTable m_formTable;

    /** Submit button label. */
    private String m_submitButtonText = "Submit";

    /** Submit button widget. */
    @Nullable
    private Button m_submitButton;

    /** Cancel button label. */
    private String m_cancelButtonText = "Cancel";

    /** Cancel button widget. */
    private Button m_cancelButton;

    /**
     * If set, errors added to the error panel are also logged here.
     */
    private Log m_log;

    /** Outer panel for this form. */
    private Grid m_outerPanel;

    /**
     * Page base element id. This is the id to use for the page.
     */
    private String m_id;

    /**
     * Cancel button handler.
     */
    @Nullable
    private CancelHandler m_cancelHandler;

    /** Handler of submit requests. */
    private SubmitHandler m_submitHandler;
    private UIFactory m_uiFactory;

    /**
	 * Removable placeholder for form table. This allows removing and adding the
	 * underlying widget in place without affecting grid layout.
	 */
    private SimplePanel m_formTablePlaceholder;

    public ECFormPanelImpl(UIFactory uiFactory) {
        m_uiFactory = uiFactory;
        // Until setCancelHandler is called, cancel follows the redirectTo parameter or goes back
        // in history, since no default URL is given here.
        m_cancelHandler = new DefaultCancelHandler(null);

        m_errorPanel = m_uiFactory.createErrorPanel();

        // Row 0 holds the captioned contents and row 1 the right-aligned buttons.
        m_outerPanel = new Grid(2, 1);
        m_outerPanel.setWidth("100%");

        m_statusPanel = new SimplePanel();

        m_cancelButton = new Button(m_cancelButtonText, new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                m_cancelHandler.onCancel();
            }
        });

        m_submitButton = new Button(m_submitButtonText, new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A submit handler is optional; without one the button does nothing.
                if (m_submitHandler != null) {
                    m_submitHandler.onSubmit();
                }
            }
        });

        // The placeholder keeps its slot below the error panel, so setFormTable only swaps its
        // child and the layout stays put.
        m_formTablePlaceholder = new SimplePanel();

        // Caption panel for the contents.
        CaptionPanel cPanel = new CaptionPanel();
        m_outerPanel.setWidget(0, 0, cPanel);

        m_formContentsPanel = new VerticalPanel();
        cPanel.setContentWidget(m_formContentsPanel);

        // Panel labels at the top of form.
        m_formContentsPanel.add(m_statusPanel);

        // Error panel. Whenever there are errors, the status is cleared.
        m_errorPanel.addPostAddHandler(new ErrorPanel.PostAddHandler() {
            @Override
            public boolean postAdd(@NotNull SimpleErrorBox error) {
                // Log the error if we have a logger.
                if (m_log != null) {
                    m_log.error(error.getErrorMessage());
                }

                // Clear any status messages, as they do not apply.
                clearStatus();
                // Returning true lets handlers registered after this one also run. Clearing the
                // status also re-enables the form after a failed request.
                return true;
            }
        });

        m_formContentsPanel.add(m_errorPanel);

        // Form contents placed here. The placeholder enables adding and
        // removing the container widget, without it actually being removed
        // from the panel.
        m_formContentsPanel.add(m_formTablePlaceholder);

        HorizontalPanel formButtonsPanel = new HorizontalPanel();
        m_outerPanel.setWidget(1, 0, formButtonsPanel);
        m_outerPanel.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        formButtonsPanel.add(m_submitButton);
        formButtonsPanel.add(m_cancelButton);
    }

    /**
     * Provides access to the main widget.
     */
    @Override
    public Widget asWidget() {
        return m_outerPanel;
    }

    /**
     * Clears all errors in the form panel. This clears the error panel and the
     * errors of the form table.
     */
    @Override
    public void clearAllErrors() {
        m_errorPanel.clearErrorMessages();
        // The status is left as it is; only the error panel and the form table errors are cleared.
        if (m_formTable != null) {
            m_formTable.clearAllErrors();
        }
    }

    /**
     * Removes the status panel elements.
     */
    @Override
    public void clearStatus() {
        // Also re-enables the form, even when no status was shown.
        m_statusPanel.clear();

        // Reenable the buttons and the form.
        setFormEnabled(true);
    }

    Button getCancelButton() {
        return m_cancelButton;
    }

    String getCancelButtonText() {
        return m_cancelButtonText;
    }

    @Override
    @NotNull
    public CancelHandler getDefaultCancelHandler(String defaultRedirectUrl) {
        // Each call returns a new handler, which takes effect only once passed to
        // setCancelHandler.
        return new DefaultCancelHandler(defaultRedirectUrl);
    }

    @Override
    public ErrorPanel getErrorPanel() {
        return m_errorPanel;
    }

    /**
     * The main base element id for this form.
     */
    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public String getStatus(){
    	// Only setStatus fills the status panel, and always with a Label, so the cast holds. A
    	// null result means no status is shown.
    	Label status = (Label) m_statusPanel.getWidget();

    	if (status == null)
    		return null;
    	else
    		return status.getText();
    }

    SimplePanel getStatusPanel() {
        return m_statusPanel;
    }

    @Nullable
    Button getSubmitButton() {
        return m_submitButton;
    }

    /**
     * Provides access to the main widget.
     */
    @Override
    public Widget getWidget() {
        return this.asWidget();
    }

    @Override
    public void setCancelButtonText(String cancelButtonText) {
        m_cancelButtonText = cancelButtonText;
        if (m_cancelButton != null) {
            m_cancelButton.setText(m_cancelButtonText);
        }
    }

    /**
     * Sets the handler to use when cancel button is pressed.
     *
     * @param handler Handler to invoke when cancel is clicked.
     */
    @Override
    public void setCancelHandler(CancelHandler handler) {
        m_cancelHandler = handler;
    }

    private void setFormEnabled(boolean formEnabled) {
        if (m_formTable != null) {
            // Disabling hides the form table rather than disabling its fields, so a status message
            // takes the form's place while processing.
            m_formTable.asWidget().setVisible(formEnabled);
        }

        m_submitButton.setEnabled(formEnabled);
        m_cancelButton.setEnabled(formEnabled);
    }

	/**
	 * Sets the ui form table to display in this form.
	 *
	 * @param ft
	 *            Form table.
	 */
	@Override
	public void setFormTable(@Nullable FormTable ft) {
		m_formTable = ft;
    	if (ft == null)
    		m_formTablePlaceholder.setWidget((Widget)null);
    	else
    		m_formTablePlaceholder.setWidget(ft);
	}

    /**
     * Set/get the id base prefix to use for the page elements.
     */
    @Override
    public void setId(String id) {
        // Element ids derive from this prefix. With "edit" they are "edit", "edit-status",
        // "edit-error", "edit-submit" and "edit-cancel", and the error panel adds "-panel" for its
        // own element.
        m_id = id;

        // The main id is set on the outer panel, which is the external
        // interface.
        m_outerPanel.getElement().setId(m_id);

        // Ids for the other widgets.
        m_statusPanel.getElement().setId(m_id + "-status");
        m_errorPanel.setId(m_id + "-error");
        m_submitButton.getElement().setId(m_id + "-submit");
        m_cancelButton.getElement().setId(m_id + "-cancel");
    }

    /**
     * Sets a logging component. Errors added to the error panel are logged
     * to it.
     */
    @Override
    public void setLog(Log log) {
        m_log = log;
        // A log widget is hidden when debug is off; nothing here shows it again.
        if (m_log != null && !m_log.isDebugEnabled() && m_log instanceof IsWidget) {
            // Only show in debug mode.
            ((IsWidget) m_log).asWidget().setVisible(false);
        }
    }


    /**
     * Sets the status message displayed and disables the form.
     *
     * @param status Status message to display.
     */
    @Override
    public void setStatus(String status) {
        Label label = new Label(status);
        // Replaces any previous status message.
        m_statusPanel.setWidget(label);

        // Disable the buttons, as we are processing.
        setFormEnabled(false);
    }

    @Override
    public void setSubmitButtonText(String submitButtonText) {
        m_submitButtonText = submitButtonText;
        if (m_submitButton != null) {
            m_submitButton.setText(m_submitButtonText);
        }
    }

    @Override
    public void setSubmitHandler(SubmitHandler handler) {
        m_submitHandler = handler;
    }


    /**
     * Default cancel handler for this form. <p/> This looks up the redirect to
     * parameter and uses that or the default redirect to url or the current
     * history to cancel the form.
     */
    static class DefaultCancelHandler implements CancelHandler {
        private String m_defaultRedirectToUrl;

        public DefaultCancelHandler(String defaultRedirectUrl) {
            m_defaultRedirectToUrl = defaultRedirectUrl;
        }

        @Override
        public void onCancel() {
            String redirectTo = computeRedirectUrl();

            // With no usable redirect, cancel goes back one step in browser history.
            if (redirectTo != null) {
                Window.Location.assign(redirectTo);

            } else {
                History.back();
            }
        }

        /**
         * Choose the redirect to parameter in a fixed order:
         *
         * <ol>
         * <li>Get parameter 'redirectTo'</li>
         * <li>Default redirect set on handler creation</li>
         * <li>Null if both not set, leaving it for client to choose next fallback.</li>
         * </ol>
         *
         * @return Redirect to URL.
         */
        @Nullable
        String computeRedirectUrl() {
            String redirectTo = BrowserContext.getInstance().getGetParameter("redirectTo");
            // The redirectTo parameter is used only when it is non-empty and same-origin. A
            // rejected value falls through to the default as if it were absent.
            if (!StringUtil.isEmpty(redirectTo) && isSameOriginUrl(redirectTo)) {
                return redirectTo;
            }

            // The default URL given at creation is used as is, without the origin check.
            if (!StringUtil.isEmpty(m_defaultRedirectToUrl)) {
                return m_defaultRedirectToUrl;
            }

            return null;
        }

        /**
         * Checks that the URL is relative or points to the current origin.
         */
        private static boolean isSameOriginUrl(@NotNull String url) {
            // Any control character, such as a tab or newline, rejects the URL before the other
            // checks. Browsers drop some of these while parsing, so "/\t/host" could be read as
            // "//host".
            for (int i = 0; i < url.length(); i++) {
                if (url.charAt(i) < ' ') {
                    return false;
                }
            }

            String origin = Window.Location.getProtocol() + "//" + Window.Location.getHost();
            // Only the exact origin, or the origin followed by "/", matches. A longer host that
            // shares the same prefix, such as origin + ".other", does not.
            if (url.equals(origin) || url.startsWith(origin + "/")) {
                return true;
            }

            // Protocol-relative "//", a leading backslash or "/\" (browsers treat backslashes like
            // slashes) and a leading space can all name another host. These are refused even when
            // there is no colon.
            if (url.startsWith(" ") || url.startsWith("//") || url.startsWith("\\")
                    || url.startsWith("/\\")) {
                return false;
            }

            // No colon means no scheme, so the URL is a relative path or query.
            int colon = url.indexOf(':');
            if (colon < 0) {
                return true;
            }

            // A colon after '/', '?' or '#' lies in the path, query or fragment, as in "jobs/a:b"
            // or "?t=1:2", so the URL stays relative.
            for (int i = 0; i < colon; i++) {
                char c = url.charAt(i);
                if (c == '/' || c == '?' || c == '#') {
                    return true;
                }
            }

            return false;
        }
    }
}
