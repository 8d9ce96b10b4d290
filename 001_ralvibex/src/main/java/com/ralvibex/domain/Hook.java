package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A procedure, of a project or of a promoted plugin, that runs at one point of the provisioning or
 * tear-down of the pools made from its resource template.
 */
public interface Hook extends ProtectedEntity, Named, PropertySheetContainer {
    void setName(@Nullable String name);

    void setDescription(@Nullable String description);

    @Nullable
    HookType getHookType();

    void setHookType(@Nullable HookType hookType);

    @Nullable
    Boolean isBroadcast();

    void setBroadcast(@Nullable Boolean broadcast);

    @Nullable
    String getPluginKey();

    void setPluginKey(@Nullable String pluginKey);

    @Nullable
    String getProjectName();

    void setProjectName(@Nullable String projectName);

    @Nullable
    String getProcedureName();

    void setProcedureName(@Nullable String procedureName);

    boolean isTransient();
}
