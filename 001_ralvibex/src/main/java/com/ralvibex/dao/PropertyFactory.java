/*
 * Serves properties as entities: find resolves a path through a PropertyLookup made by the
 * property accessor, and getContainer reports the sheet that holds a property. set and rename
 * change properties directly on a given sheet, and set adds any new property through the sheet
 * factory. increment resolves a path once, adds the stored integer text to the increment and
 * writes the sum back through the same lookup. The accessor and sheet factory come through
 * @Lazywired fields rather than the constructor, so find, set and increment need them filled
 * before they run.
 */
package com.ralvibex.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds properties by path within their container, renames and increments them.
 */
public class PropertyFactory extends DefaultEntityFactory<Property<?>> {
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    public PropertyFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.property, dao, systemObjectFactory);
    }

    /**
     * The property the path names from the container, or by an absolute path.
     */
    @Nullable
    @Override
    public Property<?> find(@Nullable Entity container, @NotNull Object value) {
        // The lookup runs against the current context from ContextStack, and requireNonNull throws
        // when there is none; a non-string value is turned into a path by its toString.
        Object found = m_propertyAccessor.createLookup().setContext(container).setPath(value.toString())
                .lookup(Objects.requireNonNull(ContextStack.getCurrentContext())).getObject();
        // A path may also name an entity or an intrinsic value, and anything that is not a
        // Property gives null rather than a failed cast.
        return found instanceof Property ? (Property<?>) found : null;
    }

    @NotNull
    @Override
    public Entity getContainer(@NotNull Property<?> property) {
        return property.getParentSheet();
    }

    /**
     * Sets the string property of the sheet to the value, making it when missing.
     *
     * @param description the property's description, or null to leave it as it is
     */
    @NotNull
    public StringProperty set(@NotNull PropertySheet sheet, @NotNull String name, @Nullable String value,
                              @Nullable String description) {
        Property<?> property = sheet.getProperty(name);
        // A property of this name that is not a StringPropertyImpl, such as a nested sheet, is
        // deleted and replaced, so the name always ends up holding a string property.
        if (!(property instanceof StringPropertyImpl)) {
            if (property != null) {
                sheet.deleteProperty(name);
            }
            property = new StringPropertyImpl(name, value);
            m_propertySheetFactory.add(sheet, (StringPropertyImpl) property);
        }
        ((StringPropertyImpl) property).setValue(value);
        // A new property made here keeps no description unless one is given.
        if (description != null) {
            ((StringPropertyImpl) property).setDescription(description);
        }
        return (StringProperty) property;
    }

    /**
     * requireNonNull throws NullPointerException when no property has the old name.
     */
    public void rename(@NotNull PropertySheet sheet, @NotNull String oldName, @NotNull String newName) {
        ((AbstractProperty<?>) Objects.requireNonNull(sheet.getProperty(oldName))).setName(newName);
    }

    /**
     * Adds to the integer value of the property, which is made with that value when missing.
     *
     * @throws PropertyException InvalidPropertyValue when the value is not an integer
     */
    @NotNull
    public StringProperty increment(@NotNull Context<?> context, @Nullable Entity contextObject, @NotNull String path,
                                    int incrementBy, boolean extendedSearch) {
        PropertyLookup lookup = m_propertyAccessor.createLookup().setContext(contextObject).setPath(path)
                .setExtendedSearch(extendedSearch);
        PathParseResult result = lookup.lookup(context);
        Object existing = result.getObject();
        // A long holds the sum, and counting starts from the increment, so a missing property
        // incremented by 3 is created with "3".
        long value = incrementBy;
        if (existing != null) {
            // An existing object that is not a string property, such as a sheet, has null text and
            // so adds 0.
            String text = existing instanceof StringProperty ? ((StringProperty) existing).getValue() : null;
            try {
                // Text " 41 " is trimmed to 41, and an increment of 1 gives 42; text beyond the
                // range of a long also raises NumberFormatException and is reported as not an
                // integer.
                value += StringUtil.isEmpty(text) ? 0 : Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                throw new PropertyException(ErrorCodes.InvalidPropertyValue, path, "The value '%s' of '%s' is not an integer",
                        text, path);
            }
        }
        // The same lookup is reused, so its kept result is completed rather than the path resolved
        // again; setValue makes the property and any sheets on its path when missing.
        StringProperty property = (StringProperty) lookup.setValue(context, String.valueOf(value), null).getObject();
        property.setCounter(true);
        return property;
    }
}
