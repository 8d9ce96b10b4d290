/*
 * Wraps a CommanderObject that describes a reference to another entity and exposes its id and type
 * intrinsics. getId parses the id to Long and returns null when the text is empty or not a valid
 * long. getObjectId uses the raw id text after an entityReference- prefix. Equality and hashing
 * follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.EntityReference;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class EntityReferenceImpl implements EntityReference {

    private final CommanderObject m_commanderObject;

    public EntityReferenceImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another EntityReferenceImpl whose wrapped object is equal.
        return other instanceof EntityReferenceImpl && ((EntityReferenceImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("id");

        // For example, 15 gives 15L and -3 also parses, while 1.5 gives null because parseLong
        // rejects the decimal point.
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
    public String getObjectId() {
        // Uses the raw id text, so it can show a value that getId maps to null.
        return "entityReference-" + m_commanderObject.getIntrinsic("id");
    }

    @Override
    @NonNls
    @Nullable
    public String getType() {
        return m_commanderObject.getIntrinsic("type");
    }
}
