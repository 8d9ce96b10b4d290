package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resource template of an environment template tier, with how many resources it makes for each
 * environment provisioned from the template.
 */
public interface EnvTemplTierResourceTemplMapping {
    /**
     * "&lt;tier&gt;-&lt;resource template&gt;".
     */
    @NotNull
    String getName();

    @NotNull
    UUID getResourceTemplateId();

    @NotNull
    String getResourceTemplateName();

    @Nullable
    Integer getResourceCount();

    void setResourceCount(@Nullable Integer resourceCount);
}
