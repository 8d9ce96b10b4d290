/*
 * Holds how an agent is reached as plain fields that JPA embeds into the owning entity's table, so
 * the settings have no identity of their own. The copy constructor lets an owner take a snapshot
 * instead of sharing the caller's object. Each accessor reads or writes one field and checks
 * nothing.
 */
package com.ralvibex.domain;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of an agent, stored with it.
 */
@Embeddable
public class AgentSettingsImpl implements AgentSettings {
    private String hostName;
    /**
     * Boxed, so an unset port stays null rather than 0.
     */
    private Integer port;
    private boolean useSSL;
    private boolean trusted;
    /**
     * Refers to a stored zone row; a copy made by the copy constructor shares the same Zone
     * instance rather than copying the zone.
     */
    @ManyToOne(targetEntity = ZoneImpl.class)
    private Zone zone;
    /**
     * Stored by constant name, so renaming a HostType constant changes what existing rows read
     * back.
     */
    @Enumerated(EnumType.STRING)
    private Agent.HostType hostType;
    private String proxyHostName;
    private Integer proxyPort;
    private String proxyProtocol;
    /**
     * Large-object column, so this mapping sets no length limit for the text.
     */
    @Lob
    private String proxyCustomization;
    /**
     * This mapping caps the column at 4000 characters.
     */
    @Column(length = 4000)
    private String artifactCacheDirectory;

    /**
     * Needed by JPA to build the embedded value; every field starts null or false.
     */
    public AgentSettingsImpl() {
    }

    /**
     * A copy of the settings, or empty settings for null.
     */
    public AgentSettingsImpl(@Nullable AgentSettings settings) {
        // With null the body is skipped, giving the same all-null, all-false state as the
        // no-argument constructor.
        if (settings != null) {
            hostName = settings.getHostName();
            port = settings.getPort();
            useSSL = settings.getUseSSL();
            trusted = settings.getTrusted();
            // Copies the reference only, so both settings point at one zone.
            zone = settings.getZone();
            hostType = settings.getHostType();
            proxyHostName = settings.getProxyHostName();
            proxyPort = settings.getProxyPort();
            proxyProtocol = settings.getProxyProtocol();
            proxyCustomization = settings.getProxyCustomization();
            artifactCacheDirectory = settings.getArtifactCacheDirectory();
        }
    }

    @Nullable
    @Override
    public String getHostName() {
        return hostName;
    }

    @Override
    public void setHostName(@Nullable String hostName) {
        this.hostName = hostName;
    }

    @Nullable
    @Override
    public Integer getPort() {
        return port;
    }

    @Override
    public void setPort(@Nullable Integer port) {
        this.port = port;
    }

    @Override
    public boolean getUseSSL() {
        return useSSL;
    }

    @Override
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    @Override
    public boolean getTrusted() {
        return trusted;
    }

    @Override
    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    @Nullable
    @Override
    public Zone getZone() {
        return zone;
    }

    @Override
    public void setZone(@Nullable Zone zone) {
        this.zone = zone;
    }

    @Nullable
    @Override
    public Agent.HostType getHostType() {
        return hostType;
    }

    @Override
    public void setHostType(@Nullable Agent.HostType hostType) {
        this.hostType = hostType;
    }

    @Nullable
    @Override
    public String getProxyHostName() {
        return proxyHostName;
    }

    @Override
    public void setProxyHostName(@Nullable String proxyHostName) {
        this.proxyHostName = proxyHostName;
    }

    @Nullable
    @Override
    public Integer getProxyPort() {
        return proxyPort;
    }

    @Override
    public void setProxyPort(@Nullable Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    @Nullable
    @Override
    public String getProxyProtocol() {
        return proxyProtocol;
    }

    @Override
    public void setProxyProtocol(@Nullable String proxyProtocol) {
        this.proxyProtocol = proxyProtocol;
    }

    @Nullable
    @Override
    public String getProxyCustomization() {
        return proxyCustomization;
    }

    @Override
    public void setProxyCustomization(@Nullable String proxyCustomization) {
        this.proxyCustomization = proxyCustomization;
    }

    @Nullable
    @Override
    public String getArtifactCacheDirectory() {
        return artifactCacheDirectory;
    }

    @Override
    public void setArtifactCacheDirectory(@Nullable String artifactCacheDirectory) {
        this.artifactCacheDirectory = artifactCacheDirectory;
    }
}
