package com.ralvibex.property;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.PropertyLookup;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How far a property path resolved: the tokens resolved so far, the object the last of them
 * reached, and the sheet (or entity without a sheet yet) that holds it. A token may reach a
 * property, an entity, or a built-in attribute of an entity (an "intrinsic").
 */
public class PathParseResult {
    @NotNull private final List<String> m_tokens;
    private int m_index;
    @Nullable private Object m_object;
    @Nullable private Object m_parent;
    @Nullable private Entity m_owner;
    @Nullable private StringExpander m_expander;
    @Nullable private EntityType m_missingType;

    public PathParseResult(@NotNull List<String> tokens, @Nullable Object start) {
        m_tokens = tokens;
        m_object = start;
        m_owner = start instanceof Entity && !(start instanceof Property) ? (Entity) start : null;
    }

    /**
     * A result that a script's value completes, evaluated by the expander.
     */
    PathParseResult(@NotNull StringExpander expander) {
        this(new ArrayList<>(), null);
        m_expander = expander;
    }

    /**
     * Completes the result with the value of the JavaScript expression, run in the context object.
     *
     * @throws com.ralvibex.util.PropertyException InvalidPropertyValue when the script fails
     */
    public void evalJavaScript(@NotNull Context<?> context, @NotNull String script, @Nullable Entity contextObject) {
        m_object = Objects.requireNonNull(m_expander).javascript(contextObject, script);
    }

    /**
     * Records that the next token reached the object, held in the parent.
     */
    public void advance(@NotNull Object object, @Nullable Object parent) {
        m_object = object;
        m_parent = parent;
        m_index++;
        if (object instanceof Entity && !(object instanceof Property)) {
            m_owner = (Entity) object;
        }
    }

    /**
     * Records that the path stopped at the collection whose token is current, which holds no
     * object of the next token's name, of the type.
     */
    public void setMissingType(@NotNull EntityType missingType) {
        m_missingType = missingType;
    }

    public boolean isComplete() {
        return m_index == m_tokens.size();
    }

    /**
     * What the whole path reached, or null when it is incomplete.
     */
    @Nullable
    public Object getObject() {
        return isComplete() ? m_object : null;
    }

    /**
     * The last object reached, whole path or not.
     */
    @Nullable
    public Object getLastObject() {
        return m_object;
    }

    /**
     * The sheet that holds, or would hold, the path's last object; the entity whose collection would
     * hold a missing object other than a property.
     */
    @Nullable
    public Object getParent() {
        return isComplete() ? m_parent : m_missingType != null && m_missingType != Type.property ? m_object
                : holder(m_object);
    }

    /**
     * The last entity (not a property) the path passed, whose privileges guard its properties.
     */
    @Nullable
    public Entity getOwner() {
        return m_owner;
    }

    /**
     * The type of what the path reached, {@link Entity#UNKNOWN} for an intrinsic value; when
     * incomplete, that of the missing object, or null.
     */
    @Nullable
    public EntityType getType() {
        Object object = getObject();
        return object == null ? m_missingType : object instanceof Entity ? ((Entity) object).getEntityType()
                : Entity.UNKNOWN;
    }

    @NotNull
    public String getLastToken() {
        return m_tokens.get(m_tokens.size() - 1);
    }

    @NotNull
    public String getCurrentToken() {
        return m_tokens.get(m_index);
    }

    public int getTokenCount() {
        return m_tokens.size();
    }

    public int getCurrentTokenIndex() {
        return m_index;
    }

    /**
     * The reached value as text: a string property's value or an intrinsic's text.
     */
    @Nullable
    public String getResultString() {
        Object object = getObject();
        return object instanceof StringProperty ? ((StringProperty) object).getValue()
                : object instanceof Entity ? null : InfosetStreamer.toText(object);
    }

    /**
     * The reached property; an intrinsic value is given as an unsaved string property.
     */
    @Nullable
    public Property<?> getResultAsProperty(@NotNull PropertyLookup lookup) {
        Object object = getObject();
        return object instanceof Property ? (Property<?>) object
                : object != null && !(object instanceof Entity) ? new StringPropertyImpl(getLastToken(), getResultString())
                : null;
    }

    /**
     * Makes a path that reached an intrinsic value a path to a property of that name, not yet made.
     */
    public void coerceFakeIntrinsicToNonexistentProperty() {
        if (getType() == Entity.UNKNOWN) {
            m_index--;
            m_object = m_owner;
        }
    }

    /**
     * Where properties of the object are kept: a sheet itself, a container's sheet, or a container
     * that has no sheet yet.
     */
    @Nullable
    public static Object holder(@Nullable Object object) {
        if (object instanceof PropertySheetContainer && ((PropertySheetContainer) object).getPropertySheet() != null) {
            return ((PropertySheetContainer) object).getPropertySheet();
        }
        return object;
    }
}
