package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An artifact repository, reached at its URL from its zone.
 */
public interface Repository extends ProtectedEntity, Named {
    @Nullable
    String getUrl();

    @Nullable
    Zone getZone();
}
