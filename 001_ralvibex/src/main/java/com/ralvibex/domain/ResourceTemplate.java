package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How to make resources on demand: the cloud provider procedure that makes a pool of them, from a
 * project or a promoted plugin, and optionally the configuration management procedure that
 * prepares them; with its hooks.
 */
public interface ResourceTemplate extends ProtectedEntity, Named, PropertySheetContainer, HookContainer {
    @NotNull
    Project getProject();

    void setDescription(@Nullable String description);

    @Nullable
    String getCloudProviderPluginKey();

    void setCloudProviderPluginKey(@Nullable String cloudProviderPluginKey);

    @Nullable
    String getCloudProviderProjectName();

    void setCloudProviderProjectName(@Nullable String cloudProviderProjectName);

    @Nullable
    String getCloudProviderProcedure();

    void setCloudProviderProcedure(@Nullable String cloudProviderProcedure);

    @Nullable
    String getCloudProviderPluginDisplayName();

    void setCloudProviderPluginDisplayName(@Nullable String cloudProviderPluginDisplayName);

    @Nullable
    String getCfgMgrPluginKey();

    void setCfgMgrPluginKey(@Nullable String cfgMgrPluginKey);

    @Nullable
    String getCfgMgrProjectName();

    void setCfgMgrProjectName(@Nullable String cfgMgrProjectName);

    @Nullable
    String getCfgMgrProcedure();

    void setCfgMgrProcedure(@Nullable String cfgMgrProcedure);

    @Nullable
    String getCfgMgrPluginDisplayName();

    void setCfgMgrPluginDisplayName(@Nullable String cfgMgrPluginDisplayName);

    boolean isTransient();
}
