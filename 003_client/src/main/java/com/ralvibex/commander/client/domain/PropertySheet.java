/*
 * Map from String keys to Property objects, plus getValue(name) for one nullable string value.
 */
package com.ralvibex.commander.client.domain;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface PropertySheet
        extends Audited, Entity {
    public Map<String, Property> getProperties();

    public @NonNls @Nullable String getValue(@NonNls String name);

}
