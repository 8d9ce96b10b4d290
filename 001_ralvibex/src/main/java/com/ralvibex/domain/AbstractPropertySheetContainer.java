/*
 * The entity owns its property sheet. With cascade ALL and orphan removal, the sheet is saved and
 * deleted with the entity, and replacing it or setting it to null deletes the old sheet row on
 * flush. Lookups go through the sheet and give null when there is none.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;

import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the entities with a property sheet of their own.
 */
@MappedSuperclass
public abstract class AbstractPropertySheetContainer extends AbstractEntity implements PropertySheetContainer {
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet propertySheet;

    /**
     * The whole sheet is rendered only in the export view; other views carry only its id, through
     * getPropertySheetId.
     */
    @Infoset(views = InfosetViews.Export.class)
    @Nullable
    @Override
    public PropertySheet getPropertySheet() {
        return propertySheet;
    }

    @Override
    public void setPropertySheet(@Nullable PropertySheet propertySheet) {
        this.propertySheet = propertySheet;
    }

    /**
     * The property of that name in the sheet, or null.
     */
    @Nullable
    public Property<?> getProperty(@NotNull String name) {
        // Null both when the entity has no sheet and when the sheet holds no property of that
        // name.
        return propertySheet == null ? null : propertySheet.getProperty(name);
    }

    @Infoset
    @Nullable
    public UUID getPropertySheetId() {
        return propertySheet == null ? null : propertySheet.getId();
    }
}
