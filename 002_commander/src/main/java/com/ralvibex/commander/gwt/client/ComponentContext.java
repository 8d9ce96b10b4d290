/*
 * Describes one component instance: its target div, plugin key and version, component type, unique
 * id, and named string parameters.
 */
package com.ralvibex.commander.gwt.client;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public interface ComponentContext {

    @NonNls
    String getDivId();

    @NonNls
    String getParameter(@NonNls String name);


    Map<String, String> getParameters();

    @NonNls
    String getPlugin();

    @NonNls
    String getType();

    @NonNls
    String getUniqueId();

    @NonNls
    String getVersion();
}
