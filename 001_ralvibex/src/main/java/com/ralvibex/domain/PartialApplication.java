/*
 * Holds an application's id and name, plus optional maps of its components and processes, and is
 * rendered as an infoset of type "application". The maps are set after construction and may stay
 * null. The getters then give empty collections, so renderers get a collection in every case. Only
 * the maps' values are exposed; the map keys are used by whoever builds the maps.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of an application's state at a revision that a revision of it shows: its name, and the
 * components and processes it had.
 */
@InfosetType(name = "application")
public class PartialApplication {
    @NotNull private final UUID m_applicationId;
    @NotNull private final String m_applicationName;
    /**
     * Both maps stay null until their setters are called.
     */
    @Nullable private Map<String, Component> m_components;
    @Nullable private Map<String, Process> m_processes;

    public PartialApplication(@NotNull UUID applicationId, @NotNull String applicationName) {
        m_applicationId = applicationId;
        m_applicationName = applicationName;
    }

    @Infoset
    @NotNull
    public UUID getApplicationId() {
        return m_applicationId;
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return m_applicationName;
    }

    @Infoset(childName = "component")
    @NotNull
    public Collection<Component> getComponents() {
        // Returns the map's live values view, so later changes to the map show through. Returns an
        // empty list while no map is set.
        return m_components == null ? Collections.emptyList() : m_components.values();
    }

    /**
     * Keeps the caller's map itself rather than a copy.
     */
    public void setComponents(@Nullable Map<String, Component> components) {
        m_components = components;
    }

    @Infoset(childName = "process")
    @NotNull
    public Collection<Process> getProcesses() {
        return m_processes == null ? Collections.emptyList() : m_processes.values();
    }

    public void setProcesses(@Nullable Map<String, Process> processes) {
        m_processes = processes;
    }
}
