package com.ralvibex.commander.plugin;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Plugin;

import java.io.BufferedReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where plugins are installed on the server, and the steps of installing one from its archive.
 */
public interface PluginInstallHelper {
    @NotNull
    String getPluginDirectory(@NotNull String pluginName);

    /**
     * Fetches the plugin archive from a local file path or a URL.
     */
    void loadPluginJar(@NotNull Context<?> context, @NotNull String url);

    /**
     * What the fetched archive says of its plugin.
     */
    @NotNull
    PluginConfiguration loadConfiguration(@NotNull Context<?> context);

    /**
     * A reader of the project the fetched archive holds, or null when it holds none.
     */
    @Nullable
    BufferedReader getProjectReader();

    /**
     * Unpacks the fetched archive into the folder of the plugin.
     */
    void extractPlugin(@NotNull PluginConfiguration config);

    /**
     * Gives an installed plugin another key: the plugin, its project and its folder take the new
     * name.
     */
    void renamePlugin(@NotNull Plugin plugin, @NotNull String newKey);

    void removePluginDirectory(@NotNull String pluginName);

    void renamePluginDirectory(@NotNull String oldName, @NotNull String newName);

    /**
     * Deletes the fetched archive.
     */
    void cleanup();
}
