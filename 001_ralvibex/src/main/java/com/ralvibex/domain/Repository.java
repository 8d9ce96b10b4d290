package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An artifact repository, reached at its URL from its zone. Repositories are kept in an order.
 */
public interface Repository extends ProtectedEntity, Named, ZoneReferenceable {
    @Nullable
    String getUrl();

    void setUrl(@Nullable String url);

    @Nullable
    Zone getZone();

    void setZone(@Nullable Zone zone);

    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    void setDisabled(@Nullable Boolean disabled);
}
