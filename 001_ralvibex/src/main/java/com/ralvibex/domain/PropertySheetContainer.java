package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An entity with a property sheet of its own, made when first needed.
 */
public interface PropertySheetContainer extends PropertySheetOwner {
    @Nullable
    PropertySheet getPropertySheet();

    void setPropertySheet(@Nullable PropertySheet propertySheet);
}
