package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A network of agents; gateways join zones. Every server has the zone "default".
 */
public interface Zone extends ProtectedEntity, Named, BackgroundDeletable {
    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    /**
     * 1 once marked for the background deleter, else null.
     */
    @Nullable
    Byte getDeleted();
}
