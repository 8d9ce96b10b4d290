package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * A property whose value is a nested sheet.
 */
public interface PropertySheetProperty extends Property<PropertySheet>, PropertyContainer {
    void clear();

    @NotNull
    @Override
    PropertySheet getValue();
}
