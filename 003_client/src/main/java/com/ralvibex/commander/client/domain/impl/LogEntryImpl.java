/*
 * Exposes one log entry held in a CommanderObject through the LogEntry interface, reading each
 * field by key on demand. Text fields pass through unchanged, numeric fields are parsed with
 * failures mapped to null, and severity is mapped by exact enum name. Equality and hashing follow
 * the wrapped object, so wrappers over equal responses behave as one key in hash collections.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.LogEntry;
import com.ralvibex.commander.client.domain.Severity;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class LogEntryImpl implements LogEntry {

    private final CommanderObject m_commanderObject;

    public LogEntryImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    public boolean equals(Object other) {
        return other instanceof LogEntryImpl && (((LogEntryImpl)other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode() {
        // Mixes the class into the wrapped object's hash, keeping equal instances' hashes equal.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @NonNls @Nullable
    public String getCategory() {
        return m_commanderObject.getIntrinsic("category");
    }

    @NonNls @Nullable
    public String getContainer() {
        return m_commanderObject.getIntrinsic("container");
    }

    @NonNls @Nullable
    public String getContainerName() {
        return m_commanderObject.getIntrinsic("containerName");
    }

    @Nullable
    public Byte getDeleted() {
        String value = m_commanderObject.getIntrinsic("deleted");
        // An empty value gives null, so callers must not unbox the result blindly.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // "1" parses to 1, but "200" lies outside the byte range of -128 to 127, throws, and
            // so yields null, like any non-numeric text.
            return Byte.parseByte(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Nullable
    public Long getId() {
        // The id lives under "logEntryId", the same key that getObjectId uses.
        String value = m_commanderObject.getIntrinsic("logEntryId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getMessage() {
        return m_commanderObject.getIntrinsic("message");
    }

    @NonNls
    public String getObjectId() {
        // Appends the unparsed id text, so "15" gives "logEntry-15".
        return "logEntry-" + m_commanderObject.getIntrinsic("logEntryId");
    }

    @NonNls @Nullable
    public String getPrincipal() {
        return m_commanderObject.getIntrinsic("principal");
    }

    @Nullable
    public Severity getSeverity() {
        String value = m_commanderObject.getIntrinsic("severity");
        Severity result = null;
        // Only an empty value leads to null here.
        if (!StringUtil.isEmpty(value)) {
            // valueOf needs the exact, case-sensitive constant name; any other non-empty text
            // throws IllegalArgumentException rather than returning null.
            result = Severity.valueOf(value);
        }
        return result;
    }

    @NonNls @Nullable
    public String getSubject() {
        return m_commanderObject.getIntrinsic("subject");
    }

    @NonNls @Nullable
    public String getSubjectName() {
        return m_commanderObject.getIntrinsic("subjectName");
    }

    @NonNls @Nullable
    public String getTime() {
        return m_commanderObject.getIntrinsic("time");
    }
}
