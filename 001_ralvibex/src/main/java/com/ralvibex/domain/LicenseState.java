package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What the licence allows of agent hosts, and how many registered hosts are in use.
 */
public class LicenseState {
    private final int m_inUseRegisteredHosts;

    /**
     * The state without a licence: it allows no registered host ({@link #getMaxRegisteredHosts()}
     * is 0) and no concurrent host (restriction "maxHosts" is "0").
     */
    public LicenseState(int inUseRegisteredHosts) {
        m_inUseRegisteredHosts = inUseRegisteredHosts;
    }

    public boolean hasOnlyRegisteredHosts() {
        return false;
    }

    public boolean hasOnlyConcurrentHosts() {
        return false;
    }

    public int getMaxRegisteredHosts() {
        return 0;
    }

    public int getInUseRegisteredHosts() {
        return m_inUseRegisteredHosts;
    }

    /**
     * The licence's limits by name, e.g. "maxHosts".
     */
    @NotNull
    public Map<String, String> getRestrictions() {
        return Map.of("maxHosts", "0");
    }
}
