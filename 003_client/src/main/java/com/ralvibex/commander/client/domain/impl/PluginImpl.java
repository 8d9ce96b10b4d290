/*
 * Exposes one plugin record held in a CommanderObject through the Plugin interface, reading fields
 * by key at call time. Text getters return stored values directly, while ids and the promoted flag
 * are parsed, with empty or malformed text becoming null. The owning project is reached through a
 * child object wrapped in a new ProjectImpl, and its name is also available as a plain field on
 * the plugin itself. Equality and hashing depend on the class and the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Plugin;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginImpl implements Plugin {

    /**
     * Sole state of the wrapper; must be non-null for equals and hashCode to work.
     */
    private final CommanderObject m_commanderObject;
    public PluginImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    public boolean equals(Object other) {
        // Equal exactly when the wrapped objects are equal.
        return other instanceof PluginImpl && (((PluginImpl)other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @NonNls @Nullable
    public String getAuthor() {
        return m_commanderObject.getIntrinsic("author");
    }

    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @NonNls @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Nullable
    public Long getId() {
        // Read from "pluginId"; the same key feeds getObjectId.
        String value = m_commanderObject.getIntrinsic("pluginId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // "1001" gives 1001; text that is not a whole number or exceeds the long range throws
            // and is turned into null.
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getLabel() {
        return m_commanderObject.getIntrinsic("label");
    }

    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @NonNls @Nullable
    public String getName() {
        // The plugin's name is stored under "pluginName".
        return m_commanderObject.getIntrinsic("pluginName");
    }

    @NonNls
    public String getObjectId() {
        // Uses the raw id text without parsing, so "1001" gives "plugin-1001".
        return "plugin-" + m_commanderObject.getIntrinsic("pluginId");
    }

    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @NonNls @Nullable
    public String getPluginKey() {
        return m_commanderObject.getIntrinsic("pluginKey");
    }

    @NonNls @Nullable
    public String getPluginVersion() {
        return m_commanderObject.getIntrinsic("pluginVersion");
    }

    @NotNull
    public Project getProject() {
        // Creates a new ProjectImpl over the "project" child on each call; what happens when that
        // child is absent depends on getChild.
        return new ProjectImpl(m_commanderObject.getChild("project"));
    }

    @NonNls @Nullable
    public String getProjectName() {
        // Read straight from this plugin's own fields, so it needs no project child and no
        // wrapper.
        return m_commanderObject.getIntrinsic("projectName");
    }

    @Nullable
    public Long getPropertySheetId() {
        // Parsed like getId, with the same null result for empty or malformed text.
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Nullable
    public Boolean isPromoted() {
        String value = m_commanderObject.getIntrinsic("promoted");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // "1" is the only text that means true; any other non-empty value gives false, and an
        // empty one gives null.
        return "1".equals(value);
    }
}
