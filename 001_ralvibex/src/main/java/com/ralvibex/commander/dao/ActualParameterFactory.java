/*
 * Keeps the name/value parameters a container passes as string properties of its actual parameter
 * sheet, creating that sheet the first time a value is set. handleActualParameters can empty the
 * sheet first, then sends each entry through setActualParameter. setActualParameter changes a
 * string property of that name in place, or adds a new one through the property sheet factory.
 * rename checks the sheet for a clash before changing a parameter's name.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the parameter values a container passes, as string properties of its actual parameter
 * sheet.
 */
public class ActualParameterFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * Sets the given values, after removing all the others when asked to.
     *
     * @return the container's sheet of actual parameters, null when it has none
     */
    @Nullable
    public PropertySheet handleActualParameters(@NotNull ActualParameterContainer container, boolean clear,
                                                @NotNull Map<String, String> actuals) {
        // Clearing only empties a sheet that exists; if the container has none and the map is
        // empty, no sheet is made and null is returned.
        if (clear && container.getActualParameters() != null) {
            container.getActualParameters().clear();
        }
        actuals.forEach((name, value) -> setActualParameter(container, name, value));
        // The sheet is read again because setActualParameter may have just created it, so a
        // container with no sheet given {"a":"1"} gets back a new sheet holding a.
        return container.getActualParameters();
    }

    /**
     * Gives the container an empty sheet of actual parameters.
     */
    @NotNull
    public PropertySheet createActualParameters(@NotNull ActualParameterContainer container) {
        // The sheet names its owner only when the container already has an id; otherwise it is
        // stored with no owner reference.
        PropertySheet sheet = m_dao.store(new PropertySheetImpl(container.hasId() ? EntityReference.to(container) : null));
        container.setActualParameters(sheet);
        return sheet;
    }

    /**
     * When the name holds no string property, a new one is added; any value, null included,
     * replaces the old one.
     */
    @NotNull
    public StringProperty setActualParameter(@NotNull ActualParameterContainer container, @NotNull String name,
                                             @Nullable String value) {
        PropertySheet sheet = container.getActualParameters();
        if (sheet == null) {
            sheet = createActualParameters(container);
        }
        if (sheet.getProperty(name) instanceof StringProperty) {
            StringProperty parameter = (StringProperty) sheet.getProperty(name);
            parameter.setValue(value);
            return parameter;
        }
        StringPropertyImpl parameter = new StringPropertyImpl(name, value);
        m_propertySheetFactory.add(sheet, parameter);
        return parameter;
    }

    /**
     * @throws EcException DuplicateActualParameter when the container passes one of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull ActualParameterContainer container,
                       @NotNull StringProperty parameter, @NotNull String newName) {
        PropertySheet sheet = container.getActualParameters();
        // The case-insensitive check lets a change of case, such as "Port" to "port", skip the
        // lookup. Any other name must be free in the sheet, and a missing sheet has nothing to
        // clash with.
        if (!newName.equalsIgnoreCase(parameter.getName()) && sheet != null && sheet.getProperty(newName) != null) {
            throw EcException.code(ErrorCodes.DuplicateActualParameter)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Actual parameter '%s' already exists", newName).build();
        }
        ((AbstractProperty<?>) parameter).setName(newName);
    }
}
