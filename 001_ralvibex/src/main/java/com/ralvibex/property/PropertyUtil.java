/*
 * Flattens a property container into a sorted map from property name to string value, keeping only
 * the string properties.
 */
package com.ralvibex.property;

import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.util.CollectionUtil;

import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;

public final class PropertyUtil {
    private PropertyUtil() {
    }

    /**
     * The values of the container's string properties by name, nested sheets left out.
     */
    @NotNull
    public static SortedMap<String, String> fromProperties(@NotNull PropertyContainer container) {
        SortedMap<String, String> values = CollectionUtil.createCaseInsensitiveMap();
        container.getProperties().forEach((name, property) -> {
            // Any other kind of property leaves no entry, so a container with no string properties
            // gives an empty map.
            if (property instanceof StringProperty) {
                values.put(name, ((StringProperty) property).getValue());
            }
        });
        return values;
    }
}
