package com.ralvibex.setting;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The current values of the server's settings.
 */
public interface Settings {
    @NotNull
    String get(@NotNull EcSettings setting);

    /**
     * True for "1" or "true".
     */
    boolean getBoolean(@NotNull EcSettings setting);

    /**
     * @throws NumberFormatException when the value is not an integer
     */
    @NotNull
    Integer getInteger(@NotNull EcSettings setting);

    /**
     * @throws NumberFormatException when the value is not an integer
     */
    long getLong(@NotNull EcSettings setting);

    /**
     * The folder of the server's own files, the setting "data.dir" of its environment.
     */
    @NotNull
    Path getDataDirectory();
}
