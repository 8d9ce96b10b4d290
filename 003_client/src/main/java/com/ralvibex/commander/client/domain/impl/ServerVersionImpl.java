/*
 * Presents server version details from a CommanderObject response node through the ServerVersion
 * interface. Label, protocol version and version come back as stored text, and only the schema
 * version is parsed, to an Integer.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ServerVersion;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ServerVersionImpl implements ServerVersion {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public ServerVersionImpl(final CommanderObject commanderObjectParam) {
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        return object instanceof ServerVersionImpl &&
                ((ServerVersionImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @NonNls
    @Nullable
    public String getLabel() {
        return m_commanderObject.getIntrinsic("label");
    }

    @Override
    @NonNls
    @Nullable
    public String getProtocolVersion() {
        return m_commanderObject.getIntrinsic("protocolVersion");
    }

    @Override
    @Nullable
    public Integer getSchemaVersion() {
        // Uses Integer.parseInt, unlike the Long-based id getters in the other classes. Text
        // beyond the int range, such as "3000000000", is therefore caught like any non-numeric
        // text and gives null. Empty text gives null without parsing.
        String idString = m_commanderObject.getIntrinsic("schemaVersion");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Integer.parseInt(idString);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getVersion() {
        return m_commanderObject.getIntrinsic("version");
    }
}
