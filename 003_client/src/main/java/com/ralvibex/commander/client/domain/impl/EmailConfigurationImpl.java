/*
 * Wraps a server-returned email configuration and turns named intrinsics of a CommanderObject into
 * getters. Text fields pass through as stored. The id, the property sheet id and the mail port are
 * parsed to numbers, and empty or unparseable text gives null rather than an exception.
 * getObjectId builds a prefixed identifier from the same id intrinsic that getId parses. Equality
 * and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class EmailConfigurationImpl implements EmailConfiguration {

    /**
     * This is the single source for every getter; it is set once by the constructor.
     */
    private final CommanderObject m_commanderObject;

    public EmailConfigurationImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Returns false for null or any other type; otherwise the result is equal exactly when the
        // wrapped objects are equal.
        return other instanceof EmailConfigurationImpl && ((EmailConfigurationImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Hashes the class together with the wrapped object's hash, which keeps it consistent with
        // equals.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("emailConfigId");

        // Empty text and text that Long.parseLong rejects both yield null, so a missing id and a
        // malformed one look the same. For example, 42 gives 42L, while 12a or 9223372036854775808
        // (one past the long range) give null.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                return null;
            }
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @Override
    @NonNls
    @Nullable
    public String getMailFrom() {
        return m_commanderObject.getIntrinsic("mailFrom");
    }

    @Override
    @NonNls
    @Nullable
    public String getMailHost() {
        return m_commanderObject.getIntrinsic("mailHost");
    }

    @Override
    @Nullable
    public Integer getMailPort() {
        String value = m_commanderObject.getIntrinsic("mailPort");

        // Uses the same empty-or-invalid-to-null rule as getId, but within int range: 25 gives 25,
        // while 3000000000 overflows parseInt and gives null.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getMailProtocol() {
        return m_commanderObject.getIntrinsic("mailProtocol");
    }

    @Override
    @NonNls
    @Nullable
    public String getMailUser() {
        return m_commanderObject.getIntrinsic("mailUser");
    }

    @Override
    @NonNls
    @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getName() {
        // The configuration's name is stored under configName.
        return m_commanderObject.getIntrinsic("configName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Joins the prefix with the raw id text, for example emailConfig-42. The text is not
        // validated, so a value that getId turns into null still appears here, and a null
        // intrinsic gives emailConfig-null through string concatenation.
        return "emailConfig-" + m_commanderObject.getIntrinsic("emailConfigId");
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @Nullable
    public Long getPropertySheetId() {
        // Parsed with the same rules as getId.
        String value = m_commanderObject.getIntrinsic("propertySheetId");

        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                return null;
            }
        }
    }
}
