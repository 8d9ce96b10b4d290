/*
 * Represents a server-returned email notifier as getters over a wrapped CommanderObject, with one
 * intrinsic per getter. Most fields return the stored text as-is. The ids are parsed to Long,
 * giving null for empty or malformed text, and the event type is resolved through
 * EventType.valueOf. getObjectId prefixes the same emailNotifierId text that getId parses, so both
 * depend on that one intrinsic. Equality and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class EmailNotifierImpl implements EmailNotifier {

    /**
     * Holds every value the getters return; it is assigned once and never reassigned.
     */
    private final CommanderObject m_commanderObject;

    public EmailNotifierImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Returns false for null or other types; otherwise equality is the wrapped objects'
        // equality.
        return other instanceof EmailNotifierImpl && ((EmailNotifierImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Combines the class with the wrapped object's hash, so wrappers that are equal hash
        // alike.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCondition() {
        return m_commanderObject.getIntrinsic("condition");
    }

    @Override
    @NonNls
    @Nullable
    public String getConfigName() {
        // Reads the same configName key that EmailConfigurationImpl.getName uses; this notifier's
        // own name is kept under notifierName.
        return m_commanderObject.getIntrinsic("configName");
    }

    @Override
    @NonNls
    @Nullable
    public String getContainer() {
        return m_commanderObject.getIntrinsic("container");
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
    @NonNls
    @Nullable
    public String getDestinations() {
        return m_commanderObject.getIntrinsic("destinations");
    }

    @Override
    @Nullable
    public EventType getEventType() {
        String value = m_commanderObject.getIntrinsic("eventType");

        EventType result = null;
        // Empty text gives null without calling valueOf. Other text is passed unchanged and
        // uncaught, so text that valueOf rejects propagates whatever it throws, unlike the numeric
        // getters, which return null.
        if (!StringUtil.isEmpty(value)) {
            result = EventType.valueOf(value);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getFormattingTemplate() {
        return m_commanderObject.getIntrinsic("formattingTemplate");
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("emailNotifierId");

        // Empty or unparseable text yields null: 7 gives 7L, while 7x gives null.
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
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getName() {
        // The notifier's name comes from notifierName, not from configName.
        return m_commanderObject.getIntrinsic("notifierName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Joins the prefix with the unparsed id, for example emailNotifier-7. A null intrinsic
        // gives emailNotifier-null through concatenation.
        return "emailNotifier-" + m_commanderObject.getIntrinsic("emailNotifierId");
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
        String value = m_commanderObject.getIntrinsic("propertySheetId");

        // Follows the same null-on-empty-or-invalid rule as getId.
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
