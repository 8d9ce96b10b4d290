package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named group of resources a step may run on any of.
 */
public interface ResourcePool extends ProtectedEntity, Named, PropertySheetContainer {
    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    void setDisabled(@Nullable Boolean disabled);

    /**
     * Whether the pool goes when its last resource is deleted.
     */
    boolean isAutoDelete();

    void setAutoDelete(@Nullable Boolean autoDelete);

    void setOrderingFilter(@Nullable String orderingFilter);

    /**
     * Its resources, in the order they were added; adding or removing one changes the pool.
     */
    @NotNull
    List<Resource> getResources();

    @NotNull
    List<String> getResourceNames();

    /**
     * What made the pool: "resourceTemplate" for one provisioned from a resource template,
     * "environmentTemplate" for one provisioned with an environment; null for one made by hand.
     */
    @Nullable
    String getOrigin();

    void setOrigin(@Nullable String origin);

    /**
     * The template the pool was provisioned from, or null.
     */
    @Nullable
    ResourceTemplate getResourceTemplate();

    void setResourceTemplate(@Nullable ResourceTemplate resourceTemplate);
}
