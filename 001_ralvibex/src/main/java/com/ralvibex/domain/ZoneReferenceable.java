package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An object that names the zone it is in.
 */
public interface ZoneReferenceable extends Entity {
    void setZone(@Nullable Zone zone);
}
