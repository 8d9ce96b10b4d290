package com.ralvibex.commander.plugin;

import com.ralvibex.domain.PluginImpl;
import com.ralvibex.domain.ProductVersion;
import com.ralvibex.domain.ProductVersionImpl;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a plugin archive's META-INF/plugin.xml says of the plugin: a {@code <plugin>} element with
 * the children {@code key}, {@code version}, {@code label}, {@code description}, {@code author},
 * {@code vendor}, {@code licenseFeature}, {@code commanderVersion} (attributes {@code min} and
 * {@code max}) and any number of {@code depends}, each naming a plugin key with the versions of it
 * (attributes {@code min} and {@code max}).
 */
public class PluginConfiguration {
    @NotNull private final Element m_plugin;

    public PluginConfiguration(@NotNull Element plugin) {
        m_plugin = plugin;
    }

    @Nullable
    public String getKey() {
        return m_plugin.elementTextTrim("key");
    }

    /**
     * The version in its usual form.
     */
    @Nullable
    public String getVersion() {
        String version = m_plugin.elementTextTrim("version");
        return StringUtil.isEmpty(version) ? version : new ProductVersionImpl(version).getProductVersion();
    }

    /**
     * The plugin's name, "key-version", which its project and its folder take.
     */
    @NotNull
    public String getName() {
        return PluginImpl.makePluginName(String.valueOf(getKey()), String.valueOf(getVersion()));
    }

    @Nullable
    public String getLabel() {
        return m_plugin.elementTextTrim("label");
    }

    @Nullable
    public String getDescription() {
        return m_plugin.elementTextTrim("description");
    }

    @Nullable
    public String getAuthor() {
        return m_plugin.elementTextTrim("author");
    }

    @Nullable
    public String getVendor() {
        return m_plugin.elementTextTrim("vendor");
    }

    /**
     * The feature of the server's licence the plugin needs, or null.
     */
    @Nullable
    public String getLicenseFeature() {
        return m_plugin.elementTextTrim("licenseFeature");
    }

    /**
     * The server versions the plugin runs on, or null for any.
     */
    @Nullable
    public VersionConstraint getCommanderVersion() {
        Element element = m_plugin.element("commanderVersion");
        return element == null ? null : constraint(null, element);
    }

    @NotNull
    public List<VersionConstraint> getDepends() {
        List<VersionConstraint> depends = new ArrayList<>();
        for (Element element : m_plugin.elements("depends")) {
            depends.add(constraint(element.getTextTrim(), element));
        }
        return depends;
    }

    @NotNull
    private static VersionConstraint constraint(@Nullable String key, @NotNull Element element) {
        return new VersionConstraint(key, version(element.attributeValue("min")), version(element.attributeValue("max")));
    }

    @Nullable
    private static ProductVersion version(@Nullable String pattern) {
        return StringUtil.isEmpty(pattern) ? null : new ProductVersionImpl(pattern);
    }
}
