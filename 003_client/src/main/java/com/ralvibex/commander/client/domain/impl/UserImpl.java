/*
 * Presents one user record, held as a CommanderObject, through the User interface. Scalar getters
 * read one intrinsic value per call by a key from Properties. The id and property sheet id are
 * parsed to Long, and the mutable flag to Boolean. Group names are read as a list and returned as
 * an ordered set.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.User;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class UserImpl implements User {
    /**
     * Final reference to the wrapped user object, read on every call.
     */
    private final CommanderObject m_commanderObject;

    public UserImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Delegates to the wrapped object's equals after the type check, so null or a non-UserImpl
        // gives false.
        return other instanceof UserImpl && 
        	((UserImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // The hash includes the class as well as the wrapped object's hash.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime()
    {
        return m_commanderObject.getIntrinsic(Properties.CREATE_TIME);
    }

    @Override
    @NonNls
    @Nullable
    public String getEmail()
    {
        return m_commanderObject.getIntrinsic(Properties.EMAIL);
    }

    @Override
    @NonNls
    @Nullable
    public String getFullUserName()
    {
        return m_commanderObject.getIntrinsic(Properties.FULL_USER_NAME);
    }

    @Override
    public Collection<String> getGroups()
    {
        // Reads all values stored under the group key as a list.
        final List<String> result = m_commanderObject.getIntrinsicList(Properties.GROUP_NAMES);
        // The LinkedHashSet drops duplicates but keeps the first-seen order, so ["dev", "ops",
        // "dev"] gives [dev, ops]. Each call builds a new set, so changes made by a caller do not
        // reach the wrapped object.
        return new LinkedHashSet<String>(result);
    }

    @Override
    @Nullable
    public Long getId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.USER_ID);
        // Null is returned for an empty id without attempting a parse.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Unparsable or out-of-range text gives null instead of an exception.
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getLastModifiedBy()
    {
        return m_commanderObject.getIntrinsic(Properties.LAST_MODIFIED_BY);
    }

    @Override
    @NonNls
    @Nullable
    public String getModifyTime()
    {
        return m_commanderObject.getIntrinsic(Properties.MODIFY_TIME);
    }

    @Override
    @NonNls
    @Nullable
    public String getName()
    {
        return m_commanderObject.getIntrinsic(Properties.USER_NAME);
    }

    @Override
    @NonNls
    public String getObjectId()
    {
        // Concatenates the raw id text, so "0042" gives "user-0042" even though getId would return
        // 42.
        return "user-" + m_commanderObject.getIntrinsic(Properties.USER_ID);
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner()
    {
        return m_commanderObject.getIntrinsic(Properties.OWNER);
    }

    @Override
    @Nullable
    public Long getPropertySheetId()
    {
        // Same rule as getId: empty or malformed text gives null.
        final String value = m_commanderObject.getIntrinsic(Properties.PROPERTY_SHEET_ID);
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getProviderName()
    {
        return m_commanderObject.getIntrinsic(Properties.PROVIDER_NAME);
    }

    @Override
    @Nullable
    public Boolean isMutable()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.MUTABLE);
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // True only for the exact text "1"; any other non-empty text gives false, and empty text
        // gives null.
        return "1".equals(value);
    }

    /**
     * GROUP_NAMES is read with getIntrinsicList, while every other key is read with getIntrinsic.
     */
    private static interface Properties {
        @NonNls String CREATE_TIME = "createTime";
        @NonNls String EMAIL = "email";
        @NonNls String FULL_USER_NAME = "fullUserName";
        @NonNls String GROUP_NAMES = "groupName";
        @NonNls String USER_ID = "userId";
        @NonNls String LAST_MODIFIED_BY = "lastModifiedBy";
        @NonNls String MODIFY_TIME = "modifyTime";
        @NonNls String USER_NAME = "userName";
        @NonNls String OWNER = "owner";
        @NonNls String PROPERTY_SHEET_ID = "propertySheetId";
        @NonNls String PROVIDER_NAME = "providerName";
        @NonNls String MUTABLE = "mutable";
    }
}
