/*
 * Makes a property whose value is a property sheet of its own, created in the constructor with the
 * same owner reference. The container methods are forwarded to that sheet, so nested lookups also
 * ignore case.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.SortedMap;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.OneToOne;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "PropertySheetProperty")
@DiscriminatorValue("sheet")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class PropertySheetPropertyImpl extends AbstractProperty<PropertySheet> implements PropertySheetProperty, PropertySheetContainer {
    /**
     * The property owns its sheet: saving the property stores the sheet, and replacing or deleting
     * the property deletes the old sheet.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private PropertySheetImpl propertySheet;

    protected PropertySheetPropertyImpl() {
    }

    public PropertySheetPropertyImpl(@NotNull String name, @Nullable EntityReference owner) {
        super(name);
        // Every nested property starts with a new, empty sheet, so getValue returns a sheet from
        // construction on.
        propertySheet = new PropertySheetImpl(owner);
    }

    @NotNull
    @Override
    public PropertySheet getValue() {
        return propertySheet;
    }

    @Infoset
    @NotNull
    @Override
    public PropertySheet getPropertySheet() {
        return propertySheet;
    }

    @Override
    public void setPropertySheet(@Nullable PropertySheet propertySheet) {
        // Because of the cast, only a PropertySheetImpl can be set; any other implementation
        // throws ClassCastException.
        this.propertySheet = (PropertySheetImpl) propertySheet;
    }

    @Override
    public boolean isNested() {
        return true;
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        return propertySheet.getProperty(name);
    }

    @NotNull
    @Override
    public SortedMap<String, Property<?>> getProperties() {
        return propertySheet.getProperties();
    }

    @Override
    public void deleteProperty(@NotNull String name) {
        propertySheet.deleteProperty(name);
    }

    @Override
    public void clear() {
        propertySheet.clear();
    }
}
