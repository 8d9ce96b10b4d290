/*
 * Collects the inventory items of one application component in an environment, in the order
 * callers add them. The list starts empty and callers fill it through its getter.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What an environment has of a component of an application: the item on each resource.
 */
public class EnvironmentInventory {
    @NotNull private final String m_applicationName;
    @NotNull private final String m_componentName;
    /**
     * The getter returns this list itself, so adding to the returned list fills the inventory.
     */
    @NotNull private final List<EnvironmentInventoryItem> m_items = new ArrayList<>();

    public EnvironmentInventory(@NotNull String applicationName, @NotNull String componentName) {
        m_applicationName = applicationName;
        m_componentName = componentName;
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return m_applicationName;
    }

    @Infoset
    @NotNull
    public String getComponentName() {
        return m_componentName;
    }

    /**
     * Each element is rendered as an "environmentInventoryItem" child.
     */
    @Infoset(childName = "environmentInventoryItem")
    @NotNull
    public List<EnvironmentInventoryItem> getEnvironmentInventoryItems() {
        return m_items;
    }
}
