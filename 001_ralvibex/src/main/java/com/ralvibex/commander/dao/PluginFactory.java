package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PluginImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.util.Lazywired;

import java.util.regex.Pattern;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and deletes plugins, found by name ("key-version"), by key and version, or by key.
 */
public class PluginFactory {
    private static final Pattern PLUGIN_NAME = Pattern.compile(".+-\\d[\\w.]*");

    @Lazywired
    private Dao m_dao;

    /**
     * Whether the text has the form of a plugin name, a key followed by "-" and a version.
     */
    public boolean isPluginNameValid(@Nullable String name) {
        return name != null && PLUGIN_NAME.matcher(name).matches();
    }

    /**
     * A new plugin of the key and version, not promoted, whose procedures are the project's.
     */
    @NotNull
    public Plugin create(@NotNull Project project, @NotNull String pluginKey, @NotNull String pluginVersion) {
        PluginImpl plugin = m_dao.store(new PluginImpl(project, pluginKey, pluginVersion));
        project.setPlugin(plugin);
        return plugin;
    }

    /**
     * Deletes the plugin; its project stays.
     */
    public void delete(@NotNull Plugin plugin) {
        if (plugin.getProject().getPlugin() == plugin) {
            plugin.getProject().setPlugin(null);
        }
        m_dao.delete(plugin);
    }

    @Nullable
    public Plugin findPluginByKeyAndVersion(@NotNull String pluginKey, @NotNull String pluginVersion) {
        return (Plugin) m_dao.criteria(PluginImpl.class).add(Restrictions.eq("pluginKey", pluginKey))
                .add(Restrictions.eq("pluginVersion", pluginVersion)).uniqueResult();
    }

    @Nullable
    public Plugin findByName(@NotNull String name) {
        return (Plugin) m_dao.criteria(PluginImpl.class).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * The promoted version of the plugin key, or null when none is.
     */
    @Nullable
    public Plugin findPromotedPlugin(@NotNull String pluginKey) {
        return (Plugin) m_dao.criteria(PluginImpl.class).add(Restrictions.eq("pluginKey", pluginKey))
                .add(Restrictions.eq("promoted", true)).uniqueResult();
    }
}
