package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.LogEntryImpl;
import com.ralvibex.domain.Severity;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the entries of the server's log of objects.
 */
public class LogEntryFactory {
    private static final Log log = LogFactory.getLog(LogEntryFactory.class);

    @Lazywired
    private Dao m_dao;

    /**
     * @param serverLog whether to write the entry to the server's own log as well
     */
    public void addLogEntry(@NotNull Entity container, @NotNull Entity subject, @NotNull String message,
                            @NotNull Severity severity, @Nullable String principal, boolean serverLog) {
        m_dao.store(new LogEntryImpl(container, subject, message, severity, principal));
        if (serverLog) {
            log.info("%s: %s (%s)", subject, message, principal);
        }
    }
}
