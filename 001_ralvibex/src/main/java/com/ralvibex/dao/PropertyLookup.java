package com.ralvibex.dao;

import com.ralvibex.acl.Privileges;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One property path to look up or set, and how: from which context object, with which
 * privileges checked, whether a simple name is searched up the context's containers, and whether
 * values are expanded.
 */
public class PropertyLookup {
    @NotNull private final PropertyAccessor m_accessor;
    @NotNull private Privileges m_privileges = Privileges.NONE;
    @Nullable private Entity m_context;
    @NotNull private String m_path = "";
    private boolean m_extendedSearch;
    private boolean m_expand;
    private boolean m_ignorePropertyNotFound;
    private boolean m_newObject;
    @Nullable private PathParseResult m_result;

    PropertyLookup(@NotNull PropertyAccessor accessor) {
        m_accessor = accessor;
    }

    @NotNull
    public PropertyLookup setPrivileges(@NotNull Privilege privilege) {
        return setPrivileges(new Privileges(EnumSet.of(privilege)));
    }

    @NotNull
    public PropertyLookup setPrivileges(@NotNull Privileges privileges) {
        m_privileges = privileges;
        return this;
    }

    /**
     * The object relative paths and "/my..." references start from.
     */
    @NotNull
    public PropertyLookup setContext(@Nullable Entity context) {
        m_context = context;
        return this;
    }

    @NotNull
    public PropertyLookup setPath(@NotNull String path) {
        m_path = path;
        return this;
    }

    /**
     * Whether a simple name not found in the context object is looked for in its containers.
     */
    @NotNull
    public PropertyLookup setExtendedSearch(@Nullable Boolean extendedSearch) {
        m_extendedSearch = extendedSearch != null && extendedSearch;
        return this;
    }

    @NotNull
    public PropertyLookup setExtendedSearch() {
        return setExtendedSearch(true);
    }

    @NotNull
    public PropertyLookup setExpand(boolean expand) {
        m_expand = expand;
        return this;
    }

    @NotNull
    public PropertyLookup setExpand() {
        return setExpand(true);
    }

    /**
     * Makes {@link #getProperty} give null for a property that does not exist.
     */
    @NotNull
    public PropertyLookup setIgnorePropertyNotFound() {
        m_ignorePropertyNotFound = true;
        return this;
    }

    /**
     * Makes {@link #lookup} give, for a path naming an object that does not exist, the result that
     * stops at the collection that would hold it, as for an object to be made there.
     */
    @NotNull
    public PropertyLookup setNewObject() {
        m_newObject = true;
        return this;
    }

    boolean isNewObject() {
        return m_newObject;
    }

    @NotNull
    Privileges getPrivileges() {
        return m_privileges;
    }

    @Nullable
    Entity getContext() {
        return m_context;
    }

    @NotNull
    String getPath() {
        return m_path;
    }

    boolean isExtendedSearch() {
        return m_extendedSearch;
    }

    /**
     * Resolves the path as far as it goes; the result is kept, and {@link #setValue} completes it.
     *
     * @throws PropertyException when the path cannot be read from the context
     */
    @NotNull
    public PathParseResult lookup(@NotNull Context<?> context) {
        if (m_result == null) {
            m_result = m_accessor.resolve(context, this);
        }
        return m_result;
    }

    /**
     * How far the path resolved, for an error message: the path, the part of it resolved and the
     * token it stopped at.
     */
    @NotNull
    public String getSearchDetails() {
        if (m_result == null) {
            return String.format("Path '%s' has not been looked up", m_path);
        }
        return m_result.isComplete() ? String.format("Path '%s' resolved", m_path)
                : String.format("Path '%s': %d of its %d parts resolved, '%s' not found", m_path,
                m_result.getCurrentTokenIndex(), m_result.getTokenCount(), m_result.getCurrentToken());
    }

    /**
     * The property the path names, expanded when asked; an intrinsic value comes as an unsaved
     * string property.
     *
     * @throws PropertyException NoSuchProperty when there is none, unless told to ignore that
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Property<?>> T getProperty(@NotNull Context<?> context) {
        PathParseResult result = lookup(context);
        if (!result.isComplete()) {
            if (m_ignorePropertyNotFound) {
                return null;
            }
            throw new PropertyException(com.ralvibex.errors.ErrorCodes.NoSuchProperty, m_path,
                    "Property '%s' does not exist", m_path);
        }
        Property<?> property = result.getResultAsProperty(this);
        if (property == null) {
            throw new PropertyException(com.ralvibex.errors.ErrorCodes.InvalidPropertyPath, m_path,
                    "'%s' is not a property", m_path);
        }
        return (T) (m_expand ? m_accessor.expand(context, property, result) : property);
    }

    /**
     * The text of the property the path names, expanded when asked; null for a sheet.
     *
     * @throws PropertyException NoSuchProperty when there is none, unless told to ignore that
     */
    @Nullable
    public String getString(@NotNull Context<?> context) {
        Property<?> property = getProperty(context);
        return property instanceof StringProperty ? ((StringProperty) property).getValue() : null;
    }

    /**
     * What the whole path names: an entity, a property or an intrinsic value; null when it names
     * nothing.
     */
    @Nullable
    public Object getObject(@NotNull Context<?> context) {
        return lookup(context).getObject();
    }

    /**
     * Sets the property's value (a null value leaves it; a new property with a null value is a
     * sheet) and description, making the property and the sheets on its path when missing.
     */
    @NotNull
    public PathParseResult setValue(@NotNull Context<?> context, @Nullable String value, @Nullable String description) {
        return m_accessor.setValue(context, lookup(context), value, description);
    }
}
