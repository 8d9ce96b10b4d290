package com.ralvibex.commander.plugin;

import org.jetbrains.annotations.NotNull;

/**
 * Where plugins are installed on the server.
 */
public interface PluginInstallHelper {
    @NotNull
    String getPluginDirectory(@NotNull String pluginName);
}
