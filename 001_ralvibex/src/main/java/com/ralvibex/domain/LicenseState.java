package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the licence allows of agent hosts, and how many registered hosts are in use.
 */
public class LicenseState {
    private final int m_inUseRegisteredHosts;
    @Nullable private final License m_license;

    /**
     * The state without a licence: it allows no registered host ({@link #getMaxRegisteredHosts()}
     * is 0) and no concurrent host (restriction "maxHosts" is "0").
     */
    public LicenseState(int inUseRegisteredHosts) {
        m_inUseRegisteredHosts = inUseRegisteredHosts;
        m_license = null;
    }

    /**
     * The state the licence's terms give: "maxHosts" concurrent hosts ("0" for none) and
     * "maxRegisteredHosts" registered ones (none when not given).
     */
    public LicenseState(@NotNull License license) {
        m_inUseRegisteredHosts = 0;
        m_license = license;
    }

    public boolean hasOnlyRegisteredHosts() {
        return m_license != null && "0".equals(getRestrictions().get("maxHosts")) && getMaxRegisteredHosts() > 0;
    }

    public boolean hasOnlyConcurrentHosts() {
        return m_license != null && !"0".equals(getRestrictions().get("maxHosts")) && getMaxRegisteredHosts() == 0;
    }

    public int getMaxRegisteredHosts() {
        String max = m_license == null ? null : m_license.getLicenseProperties().get("maxRegisteredHosts");
        try {
            return max == null ? 0 : Integer.parseInt(max.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInUseRegisteredHosts() {
        return m_inUseRegisteredHosts;
    }

    /**
     * The licence's limits by name, e.g. "maxHosts".
     */
    @NotNull
    public Map<String, String> getRestrictions() {
        return m_license == null ? Map.of("maxHosts", "0") : m_license.getLicenseProperties();
    }
}
