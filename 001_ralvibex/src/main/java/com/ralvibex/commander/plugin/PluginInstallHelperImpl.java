package com.ralvibex.commander.plugin;

import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Plugins are installed each in a folder of its name under the plugins directory setting.
 */
public class PluginInstallHelperImpl implements PluginInstallHelper {
    @NotNull private final Settings m_settings;

    public PluginInstallHelperImpl(@NotNull Settings settings) {
        m_settings = settings;
    }

    @NotNull
    @Override
    public String getPluginDirectory(@NotNull String pluginName) {
        return new File(m_settings.get(EcSettings.pluginsDirectory), pluginName).getAbsolutePath();
    }
}
