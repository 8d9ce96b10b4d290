/*
 * Shows log output as widgets stacked in a vertical panel, filtered by a log level. Each public
 * debug, warn and error overload checks its matching is...Enabled guard and then passes the
 * argument to one of three private addMessage overloads, chosen by type. Plain text becomes a
 * Label. A Throwable becomes a Label or a read-only text area, depending on message length. A
 * CommanderError becomes a labelled table. Messages only accumulate, and a setLogLevel call
 * affects only later calls.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.FormattedLogger;
import com.ralvibex.commander.gwt.client.util.Log;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;

/**
 * Simple logging panel is used to display all the logging calls that are
 * programmed.
 */
class FormattedLoggerImpl extends Composite implements FormattedLogger {

    /*
     * Enhanced logger composite panel.
     */
    @NotNull
    private final VerticalPanel m_vpanel = new VerticalPanel();
    /**
     * Threshold compared by enum ordinal in the is...Enabled checks; the constructor starts it at
     * WARN.
     */
    private Log.LogLevel m_logLevel;
    private String m_id;

    public FormattedLoggerImpl() {
        initWidget(m_vpanel);

        m_logLevel = Log.LogLevel.WARN;
    }

    @Override
    public void debug(String msg) {
        if (isDebugEnabled()) {
            addMessage(Log.LogLevel.DEBUG, msg);
        }
    }

    @Override
    public void debug(@NotNull Throwable e) {
        if (isDebugEnabled()) {
            addMessage(Log.LogLevel.DEBUG, e);
        }
    }

    @Override
    public void debug(@NotNull CommanderError e) {
        if (isDebugEnabled()) {
            addMessage(Log.LogLevel.DEBUG, e);
        }
    }

    @Override
    public void error(String msg) {
        if (isErrorEnabled()) {
            addMessage(Log.LogLevel.ERROR, msg);
        }
    }

    @Override
    public void error(@NotNull Throwable e) {
        if (isErrorEnabled()) {
            addMessage(Log.LogLevel.ERROR, e);
        }
    }

    @Override
    public void error(@NotNull CommanderError e) {
        if (isErrorEnabled()) {
            addMessage(Log.LogLevel.ERROR, e);
        }
    }

    @Override
    public void warn(String msg) {
        if (isWarnEnabled()) {
            addMessage(Log.LogLevel.WARN, msg);
        }
    }

    @Override
    public void warn(@NotNull Throwable e) {
        if (isWarnEnabled()) {
            addMessage(Log.LogLevel.WARN, e);
        }
    }

    @Override
    public void warn(@NotNull CommanderError e) {
        if (isWarnEnabled()) {
            addMessage(Log.LogLevel.WARN, e);
        }
    }

    /**
     * Builds a FlexTable with rows for request id, code and message, and adds a fourth Details row
     * only when the details are non-empty; the table goes below a fixed heading label.
     */
    private void addMessage(Log.LogLevel level, @NotNull CommanderError e) {
        FlexTable errorTable = new FlexTable();
        errorTable.setCellSpacing(5);

        errorTable.setWidget(0, 0, new Label("Request Id"));
        errorTable.setWidget(0, 1, new Label(e.getRequestId()));

        errorTable.setWidget(1, 0, new Label("Code"));
        errorTable.setWidget(1, 1, new Label(e.getCode()));

        errorTable.setWidget(2, 0, new Label("Message"));
        errorTable.setWidget(2, 1, new Label(e.getMessage()));

        String details = e.getDetails();
        if (!StringUtil.isEmpty(details)) {
            // Escaping runs before the newline replacement, so the details text shows literally
            // while the inserted br tags still render as line breaks; setHTML is needed for those
            // tags to take effect.
            details = SafeHtmlUtils.htmlEscape(details).replace("\n", "<br/>");

            errorTable.setWidget(3, 0, new Label("Details"));
            errorTable.setHTML(3, 1, details);
        }

        m_vpanel.add(new Label("Server Error Response:"));
        m_vpanel.add(errorTable);
    }

    private void addMessage(Log.LogLevel level, @NotNull Throwable e) {
        String msg = e.getMessage();

        // If information not available.
        if (StringUtil.isEmpty(msg)) {
            // With no message, the text becomes one line per stack frame holding just the method
            // name, e.g. frames run then main give " (run)\n (main)\n".
            msg = "";
            // Show the method names of the stack trace instead.
            for (StackTraceElement ele : e.getStackTrace()) {
                msg += " (" + ele.getMethodName() + ")\n";
            }
        }

        // Messages under 200 characters go through the plain-text overload with a prefix. Longer
        // ones, e.g. 250 characters, go into a read-only text area 80 columns wide and 100px high,
        // which keeps the panel compact.
        if (msg.length() < 200) {
            addMessage(level, "Encountered exception: " + msg);

        } else {
            TextArea t = new TextArea();
            t.setCharacterWidth(80);
            t.setHeight("100px");
            t.setText(msg);
            t.setReadOnly(true);

            m_vpanel.add(new Label("Encountered exception:"));
            m_vpanel.add(t);
        }
    }

    private void addMessage(Log.LogLevel level, String msg) {
        Label l = new Label(msg);
        m_vpanel.add(l);
    }

    @Override
    public String getId() {
        return m_id;
    }

    @NotNull
    @Override
    public Widget getWidget() {
        return this;
    }

    @Override
    public boolean isDebugEnabled() {
        // A level is enabled when the configured level's ordinal is at or below that level's
        // ordinal, so these checks depend on the declaration order of Log.LogLevel.
        return m_logLevel.ordinal() <= Log.LogLevel.DEBUG.ordinal();
    }

    @Override
    public boolean isErrorEnabled() {
        return m_logLevel.ordinal() <= Log.LogLevel.ERROR.ordinal();
    }

    @Override
    public boolean isWarnEnabled() {
        return m_logLevel.ordinal() <= Log.LogLevel.WARN.ordinal();
    }

    @Override
    public void setId(String id) {
        m_id = id;
        // A Composite's element is that of its wrapped widget, so the id lands on the vertical
        // panel's element.
        getElement().setId(m_id);
    }

    @Override
    public void setLogLevel(Log.LogLevel logLevel) {
        m_logLevel = logLevel;
    }

}
