/*
 * Stores the properties of one sheet as child rows that point back to it, and answers name lookups
 * with a case-insensitive scan of that list. getProperties builds a fresh sorted map on each call,
 * and the Infoset export walks it, so edits to that map do not reach the stored list. New
 * properties must go through addProperty, which sets the child's back-reference.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.FetchProfile;
import org.hibernate.annotations.FetchProfiles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "PropertySheet")
@Table(name = "ec_property_sheet")
@FetchProfiles({
        // Both profiles join the properties into the query that loads the sheet, so enabling
        // either one saves a separate select for the list.
        @FetchProfile(name = "propertySheetOwner_properties", fetchOverrides = @FetchProfile.FetchOverride(
                entity = PropertySheetImpl.class, association = "properties", mode = FetchMode.JOIN)),
        @FetchProfile(name = "sheet_recursive", fetchOverrides = @FetchProfile.FetchOverride(
                entity = PropertySheetImpl.class, association = "properties", mode = FetchMode.JOIN))})
public class PropertySheetImpl extends AbstractEntity implements PropertySheet {
    public static final EntityType TYPE = Type.propertySheet;

    @Embedded
    private EntityReference propertySheetOwner;
    // Orphan removal makes deleteProperty and clear delete the removed rows on flush; cascade ALL
    // stores the properties added through addProperty.
    @OneToMany(mappedBy = "parentSheet", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AbstractProperty> properties = new ArrayList<>();

    protected PropertySheetImpl() {
    }

    public PropertySheetImpl(@Nullable EntityReference owner) {
        propertySheetOwner = owner;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    @Override
    public EntityReference getPropertySheetOwner() {
        return propertySheetOwner;
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        return properties.stream().filter(property -> property.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @NotNull
    @Override
    public SortedMap<String, Property<?>> getProperties() {
        SortedMap<String, Property<?>> map = CollectionUtil.createCaseInsensitiveMap();
        // Names that differ only in case share one key, so a later property in the list replaces
        // an earlier one in the map.
        properties.forEach(property -> map.put(property.getName(), property));
        return map;
    }

    /**
     * The properties in name order, each rendered as an element of the sheet.
     */
    @Infoset(unwrap = true)
    @NotNull
    Collection<Property<?>> getPropertyList() {
        return getProperties().values();
    }

    public void addProperty(@NotNull AbstractProperty property) {
        // The property's parentSheet is the owning side of the mapping; without it the new row
        // would not be linked to this sheet.
        property.setParentSheet(this);
        properties.add(property);
    }

    @Override
    public void deleteProperty(@NotNull String name) {
        // Removes every case-insensitive match, not just the first one that getProperty would
        // find.
        properties.removeIf(property -> property.getName().equalsIgnoreCase(name));
    }

    @Override
    public void deleteProperty(@NotNull Property<?> property) {
        properties.remove(property);
    }

    @Override
    public void clear() {
        properties.clear();
    }
}
