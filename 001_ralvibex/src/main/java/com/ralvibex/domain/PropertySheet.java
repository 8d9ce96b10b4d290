package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of properties of one owning entity.
 */
public interface PropertySheet extends ProtectedEntity, PropertyContainer {
    void deleteProperty(@NotNull Property<?> property);

    void clear();

    /**
     * The entity the sheet, or the sheet it is nested in, belongs to.
     */
    @Nullable
    EntityReference getPropertySheetOwner();
}
