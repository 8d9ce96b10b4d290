/*
 * Turns a "/"-separated property path into a PathParseResult and, for writes, creates the
 * properties the path lacks. resolve splits the path into tokens and picks a start: null for an
 * absolute path, else the lookup's context or, with extended search, the nearest container holding
 * a one-token name. It lets root consume a "server" or "my…" first token, calls step until the
 * result completes or a token names nothing, then checks the lookup's privileges on the owner
 * reached. setValue updates or builds on that result, and expand copies an expandable string
 * property with its value expanded.
 */
package com.ralvibex.dao;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContextImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves property paths. A path is a "/"-separated list of tokens. An absolute one starts at
 * "/server", at "/my&lt;Type&gt;" (the context object or its container of that type, e.g.
 * "/myProject"), or at a collection of top-level entities ("/projects/&lt;name&gt;"); a relative
 * one starts at the context object. From an entity a token names a property of its sheet, a
 * collection of contained entities ("procedures/&lt;name&gt;"), or an intrinsic: its
 * "&lt;type&gt;Name", "&lt;type&gt;Id" or another readable attribute.
 */
public class PropertyAccessor {
    /**
     * Keys of the string properties being expanded on this thread. expand adds a key before
     * expanding and removes it in finally, so a property whose expansion reaches itself again
     * finds its key present and raises PropertyExpansionCycle instead of recursing without end.
     */
    private static final ThreadLocal<Set<Object>> s_expanding = ThreadLocal.withInitial(HashSet::new);

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private TypeManager m_typeManager;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private StringExpander m_stringExpander;

    @NotNull
    public PropertyLookup createLookup() {
        return new PropertyLookup(this);
    }

    @NotNull
    PathParseResult resolve(@NotNull Context<?> context, @NotNull PropertyLookup lookup) {
        String path = lookup.getPath();
        // Empty tokens are dropped, so "/projects//p/" gives [projects, p], while an empty path or
        // one of only slashes gives no tokens and is rejected.
        List<String> tokens = Arrays.stream(path.split("/")).filter(token -> !token.isEmpty()).collect(Collectors.toList());
        if (tokens.isEmpty()) {
            throw new PropertyException(ErrorCodes.InvalidPropertyPath, path, "'%s' is not a property path", path);
        }
        Entity start = lookup.getContext();
        // An absolute path ignores the lookup's context; when its first token is neither "server"
        // nor "my…", step begins with a null current object, where only a collection of a
        // top-level type can match.
        boolean absolute = path.startsWith("/");
        if (absolute) {
            start = null;
        } else if (start == null) {
            throw new PropertyException(ErrorCodes.InvalidPropertyContext, path,
                    "No search context was given for the relative property path '%s'", path);
        } else if (tokens.size() == 1 && lookup.isExtendedSearch()) {
            start = searchUp(start, tokens.get(0));
        }
        PathParseResult result = new PathParseResult(tokens, start);
        if (absolute && (tokens.get(0).equals("server") || tokens.get(0).startsWith("my"))) {
            // The root token is consumed here with no holder, so step starts at the token after
            // it.
            result.advance(root(lookup, tokens.get(0), path), null);
        }
        // The loop ends when every token is consumed or step returns false; an incomplete result
        // is still privilege-checked and returned, which lets setValue create the rest.
        while (!result.isComplete() && step(result, tokens, lookup.isNewObject())) {
            // each step has advanced the result
        }
        // The check uses the owner the walk ended at, whether or not the path was fully resolved.
        checkPrivileges(context, lookup, result.getOwner());
        return result;
    }

    /**
     * The object an absolute path's first token names: "server" or "my&lt;Type&gt;".
     */
    @NotNull
    private Entity root(@NotNull PropertyLookup lookup, @NotNull String token, @NotNull String path) {
        if ("server".equals(token)) {
            return m_systemObjectFactory.findByType(SystemObjectFactory.SERVER);
        }
        // The type name is the rest of the token with its first letter lowered: "myProject" looks
        // up "project"; a bare "my" yields no type and is rejected.
        EntityType type = token.startsWith("my") && token.length() > 2
                ? EntityTypeRegistry.fromName(Character.toLowerCase(token.charAt(2)) + token.substring(3)) : null;
        if (type == null) {
            throw new PropertyException(ErrorCodes.InvalidPropertyPath, path, "'/%s' is not a valid path root", token);
        }
        if (lookup.getContext() == null) {
            throw new PropertyException(ErrorCodes.InvalidPropertyContext, path,
                    "No search context was given for the '/%s' reference", token);
        }
        // The walk goes up through containerOf, so "/myProject" from a procedure finds the project
        // holding it; reaching the top without a match throws.
        for (Entity entity = lookup.getContext(); entity != null; entity = containerOf(entity)) {
            if (entity.getEntityType() == type) {
                return entity;
            }
        }
        throw new PropertyException(ErrorCodes.InvalidPropertyContext, path, "'/%s' is not found from %s", token,
                lookup.getContext());
    }

    /**
     * The object whose sheet has the name: the start or the nearest of its containers; the start
     * when none has it.
     */
    @NotNull
    private Entity searchUp(@NotNull Entity start, @NotNull String name) {
        for (Entity entity = start; entity != null; entity = containerOf(entity)) {
            Object holder = PathParseResult.holder(entity);
            if (holder instanceof PropertyContainer && ((PropertyContainer) holder).getProperty(name) != null) {
                return entity;
            }
        }
        // Returning the start when no sheet has the name leaves the later walk to fail, or to
        // create the property there.
        return start;
    }

    /**
     * The entity that contains this one, following a sheet or property to its owner.
     */
    @Nullable
    Entity containerOf(@NotNull Entity entity) {
        return m_typeManager.getFactory(entity).getContainer(entity);
    }

    /**
     * Resolves the next token, or more for a collection and its member's name.
     *
     * @param newObject whether a missing member stops the result at its collection, a missing last
     *                  property at its sheet
     * @return false when the token names nothing
     */
    private boolean step(@NotNull PathParseResult result, @NotNull List<String> tokens, boolean newObject) {
        // The tests run in a fixed order: a property of the current holder comes before a
        // collection name or an intrinsic, so a sheet property named "description" hides the
        // entity's description attribute.
        Object current = result.getLastObject();
        String token = result.getCurrentToken();
        Object holder = PathParseResult.holder(current);
        if (holder instanceof PropertyContainer) {
            Property<?> property = ((PropertyContainer) holder).getProperty(token);
            if (property != null) {
                result.advance(property, holder);
                return true;
            } else if (newObject && result.getCurrentTokenIndex() + 1 == tokens.size()) {
                // A new property named by the last token, in the sheet the path reached.
                result.setMissingType(Type.property);
                // Returning false leaves the last token unconsumed; setValue reads it as the new
                // property's name.
                return false;
            }
        }
        // A property whose holder lacked the token cannot be passed: a plain property has no
        // children, and a sheet property just stops the walk.
        if (current instanceof Property) {
            if (!(current instanceof PropertySheetProperty)) {
                throw new PropertyException(ErrorCodes.InvalidPropertyPath, token, "'%s' is not a property sheet",
                        ((Property<?>) current).getName());
            }
            return false;
        }
        // A plural token names a collection: "procedures" gives the type "procedure". It applies
        // only when a member name follows and the type is top-level at the root or contained by
        // the current entity's type.
        EntityType childType = token.endsWith("s") ? EntityTypeRegistry.fromName(token.substring(0, token.length() - 1)) : null;
        int index = result.getCurrentTokenIndex();
        if (childType != null && index + 1 < tokens.size() && (current == null ? childType.isTopLevel()
                : current instanceof Entity && childType.getContainers().contains(((Entity) current).getEntityType()))) {
            Entity child = m_typeManager.getFactory(childType).find((Entity) current, tokens.get(index + 1));
            // With newObject, a missing member stops the walk at its collection with the missing
            // type recorded, instead of throwing.
            if (child == null && newObject) {
                result.setMissingType(childType);
                return false;
            } else if (child == null) {
                throw new PropertyException(childType.getMissingCode(), token, "%s '%s' does not exist",
                        childType.getName(), tokens.get(index + 1));
            }
            // The member-name token and the member are both advanced, so one step consumes two
            // tokens, as in "procedures/build".
            result.advance(tokens.get(index + 1), holder);
            result.advance(child, holder);
            return true;
        }
        if (current instanceof Entity) {
            Object intrinsic = intrinsic((Entity) current, token);
            if (intrinsic != null) {
                result.advance(intrinsic, holder);
                return true;
            }
        }
        return false;
    }

    /**
     * The entity's attribute of that name, such as "projectName", "projectId" or "description".
     */
    @Nullable
    private static Object intrinsic(@NotNull Entity entity, @NotNull String name) {
        String type = entity.getEntityType().getName();
        // For a project, "projectId" returns the id and "projectName" reads getName; any other
        // token is capitalized and read through a public no-argument getter, so "description"
        // tries getDescription, then isDescription.
        if (name.equals(type + "Id")) {
            return entity.getId();
        }
        String attribute = name.equals(type + "Name") ? "Name" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String getter : new String[] {"get" + attribute, "is" + attribute}) {
            try {
                Method method = entity.getClass().getMethod(getter);
                // A void method yields null, and so does a getter returning null; either way step
                // then treats the token as naming nothing.
                return method.getReturnType() == void.class ? null : method.invoke(entity);
            } catch (NoSuchMethodException e) {
                // try the other form
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot read " + name + " of " + entity, e);
            }
        }
        return null;
    }

    private void checkPrivileges(@NotNull Context<?> context, @NotNull PropertyLookup lookup, @Nullable Entity owner) {
        // Nothing is checked when the walk reached no owner or the context is a privileged
        // operation context; otherwise each privilege the lookup asks for is evaluated in the
        // order of Privilege's constants, and the first denial throws AccessDenied.
        if (owner == null || context instanceof OperationContextImpl && ((OperationContextImpl<?, ?>) context).isPrivileged()) {
            return;
        }
        for (Privilege privilege : Privilege.values()) {
            if (lookup.getPrivileges().contains(privilege)) {
                PermissionResult permission = m_permissionAspect.evaluate(context, privilege, owner);
                if (permission.isDenied()) {
                    throw EcException.code(ErrorCodes.AccessDenied)
                            .message(m_permissionAspect.getAccessDeniedMessage(permission)).build();
                }
            }
        }
    }

    /**
     * A detached copy of an expandable string property with its value expanded where it lives.
     */
    @NotNull
    Property<?> expand(@NotNull Context<?> context, @NotNull Property<?> property, @NotNull PathParseResult result) {
        if (!(property instanceof StringProperty) || !((StringProperty) property).isExpandable()) {
            // Any other property is returned as it is, not copied.
            return property;
        }
        // A stored property is keyed by its id and an unsaved one by the object itself, so two
        // instances carrying the same id count as one expansion.
        Object key = property.hasId() ? property.getId() : property;
        if (!s_expanding.get().add(key)) {
            throw new PropertyException(ErrorCodes.PropertyExpansionCycle, property.getName(),
                    "Expanding property '%s' refers back to itself", property.getName());
        }
        try {
            // The expanded value goes into a clone, so the stored property keeps its unexpanded
            // text; expansion runs against the owner the path reached.
            StringProperty copy = ((StringProperty) property).clone();
            copy.setValue(m_stringExpander.expand(context, result.getOwner(), copy.getValue()));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        } finally {
            s_expanding.get().remove(key);
        }
    }

    @NotNull
    PathParseResult setValue(@NotNull Context<?> context, @NotNull PathParseResult result, @Nullable String value,
                             @Nullable String description) {
        // A complete result is updated in place: a null value or description leaves that field
        // unchanged, and only a string property may take a value.
        if (result.isComplete()) {
            Object object = result.getObject();
            if (!(object instanceof Property)) {
                throw new PropertyException(ErrorCodes.PropertyNotSettable, result.getLastToken(),
                        "'%s' is a built-in property and cannot be set", result.getLastToken());
            }
            if (value != null) {
                if (!(object instanceof StringProperty)) {
                    throw new PropertyException(ErrorCodes.InvalidPropertyValue, result.getLastToken(),
                            "'%s' is a property sheet and has no value", result.getLastToken());
                }
                ((StringProperty) object).setValue(value);
            }
            if (description != null) {
                ((AbstractProperty<?>) object).setDescription(description);
            }
            return result;
        }
        // Each remaining token becomes a new property: middle tokens, and a last token with no
        // value, become sheet properties; a last token with a value becomes a string property. For
        // "/myProject/a/b" set to "x" with no property a, a becomes a sheet and b holds "x".
        while (!result.isComplete()) {
            Object holder = result.getParent();
            if (holder instanceof PropertySheetContainer) {
                // An entity standing as the parent is replaced by the sheet the factory's create
                // returns for it, so a path can go on from an object into its properties.
                holder = m_propertySheetFactory.create((PropertySheetContainer) holder);
            }
            if (!(holder instanceof PropertySheet)) {
                throw new PropertyException(ErrorCodes.InvalidPropertyPath, result.getCurrentToken(),
                        "'%s' cannot hold properties", result.getCurrentToken());
            }
            PropertySheet sheet = (PropertySheet) holder;
            String name = result.getCurrentToken();
            boolean last = result.getCurrentTokenIndex() == result.getTokenCount() - 1;
            AbstractProperty<?> property = last && value != null ? new StringPropertyImpl(name, value)
                    : new PropertySheetPropertyImpl(name, sheet.getPropertySheetOwner());
            // Only the last property gets the description.
            if (last) {
                property.setDescription(description);
            }
            m_propertySheetFactory.add(sheet, property);
            // Advancing makes the new property the parent of the next token, so the chain is built
            // one level per pass.
            result.advance(property, sheet);
        }
        return result;
    }
}
