package com.ralvibex.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the entity a request's arguments name. Each type's locator argument gives the entity's
 * name or id, and its container's locator the container, up to a top-level type.
 */
public class EntityLocator {
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private TypeManager m_typeManager;

    /**
     * Every entity of the given types that the arguments name.
     */
    @NotNull
    public EntityParseResult parse(@NotNull Context<?> context, @NotNull Collection<? extends EntityType> types) {
        EntityParseResult result = new EntityParseResult();
        for (EntityType type : types) {
            EntitySpecifier specifier = specify(context, type);
            if (specifier != null) {
                result.add(specifier);
            }
        }
        if (types.contains(Type.propertySheet) && result.getSpecifiers().isEmpty()) {
            // A sheet not named by its id is the sheet of the object the arguments name.
            EntityParseResult owners = parse(context, EntityTypeRegistry.allTypes().stream()
                    .filter(type -> type != Type.propertySheet).collect(Collectors.toList()));
            owners.getSpecifiers().forEach(result::add);
            EntitySpecifier owner = select(owners);
            // Else the sheet, or the object's sheet, that the property path names: "/projects/p/sheet".
            Object path = owner == null ? ArgumentsProxy.getValue(context.getArguments(), ArgumentName.path.name()) : null;
            Object named = isAbsent(path) ? null
                    : m_propertyAccessor.createLookup().setPath((String) path).lookup(context).getObject();
            if (named instanceof PropertySheetProperty) {
                result.add(Type.propertySheet.specifier(((PropertySheetProperty) named).getValue()));
            } else if (named instanceof PropertySheet) {
                result.add(Type.propertySheet.specifier(named));
            } else if (named instanceof PropertySheetContainer) {
                owner = ((Entity) named).getEntityType().specifier(named);
            }
            if (owner != null) {
                result.add(Type.propertySheet.specifier(owner, null));
            }
        }
        return result;
    }

    @Nullable
    private EntitySpecifier specify(@NotNull Context<?> context, @NotNull EntityType type) {
        return specify(context, type, "");
    }

    /**
     * @param prefix what the locator argument's name starts with, capitalized after it, e.g.
     *               "from" for "fromResourceName"
     */
    @Nullable
    private EntitySpecifier specify(@NotNull Context<?> context, @NotNull EntityType type, @NotNull String prefix) {
        ArgumentName locator = type.getLocator();
        Object value = locator == null ? null : ArgumentsProxy.getValue(context.getArguments(),
                prefix.isEmpty() ? locator.name() : prefix + capitalize(locator.name()));
        if (isAbsent(value) && type.isContainerOptional() && locator != null && locator.name().endsWith("Id")) {
            // A run is given by its id, or by its name in its container: "flowRuntimeName".
            String name = locator.name().substring(0, locator.name().length() - 2) + "Name";
            value = ArgumentsProxy.getValue(context.getArguments(), prefix.isEmpty() ? name : prefix + capitalize(name));
        }
        if (isAbsent(value)) {
            return null;
        }
        if (type.isTopLevel()) {
            return type.specifier(null, value);
        }
        for (EntityType container : type.getContainers()) {
            // A container may be named as the one things come "from", as a copy's source is, or
            // after the type it holds, as "componentApplicationName" names a component's application.
            for (String containerPrefix : new String[] {"", "from", type.getName()}) {
                EntitySpecifier parent = specify(context, container, containerPrefix);
                if (parent != null) {
                    return type.specifier(parent, value);
                }
            }
        }
        return type.isContainerOptional() ? type.specifier(null, value) : null;
    }

    /**
     * The most specific of the parsed entities: the one deepest in its container chain.
     */
    @Nullable
    public EntitySpecifier select(@NotNull EntityParseResult result) {
        EntitySpecifier best = null;
        for (EntitySpecifier specifier : result.getSpecifiers()) {
            if (best == null || depth(specifier) > depth(best)) {
                best = specifier;
            }
        }
        return best;
    }

    private static int depth(@NotNull EntitySpecifier specifier) {
        return specifier.getParent() == null ? 0 : 1 + depth(specifier.getParent());
    }

    /**
     * Sets the context's entity to the one the arguments name among the types.
     *
     * @throws EcException when they name none
     */
    public void validateArguments(@NotNull Context<?> context, @NotNull Collection<? extends EntityType> types) {
        EntitySpecifier specifier = select(parse(context, types));
        if (specifier == null) {
            throw fail(types);
        }
        context.setEntitySpecifier(specifier);
    }

    /**
     * The error for arguments that name none of the types.
     */
    @NotNull
    public EcException fail(@NotNull Collection<? extends EntityType> types) {
        throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .message("The arguments do not specify a %s",
                        types.stream().map(EntityType::getName).collect(Collectors.joining(" or ")))
                .build();
    }

    /**
     * For a rename: no other entity of the same type and container may have the new name.
     *
     * @throws EcException with the type's duplicate-name code, located at the newName argument
     */
    public void checkNewName(@NotNull Context<?> context, @NotNull Entity entity, @NotNull String newName) {
        EntityFactory<Entity> factory = m_typeManager.getFactory(entity);
        Entity other = factory.find(factory.getContainer(entity), newName);
        if (other != null && !other.equals(entity)) {
            throw EcException.code(entity.getEntityType().getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("%s '%s' already exists", capitalize(entity.getEntityType().getName()), newName).build();
        }
    }

    /**
     * The error for arguments that name none of the types: MissingArgument, at the argument that
     * names the first of them, when they give no such argument at all.
     */
    @NotNull
    public EcException fail(@Nullable Context<?> context, @NotNull Collection<? extends EntityType> types) {
        List<ArgumentName> locators = types.stream().map(EntityType::getLocator).filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (context != null && !locators.isEmpty() && locators.stream().allMatch(locator -> isAbsent(
                ArgumentsProxy.getValue(context.getArguments(), locator.name())))) {
            throw EcException.code(ErrorCodes.MissingArgument).location(context.getArgumentSource(locators.get(0)))
                    .message("The arguments do not specify a %s: '%s' is missing",
                            types.iterator().next().getName(), locators.get(0).name())
                    .build();
        }
        return fail(types);
    }

    // ~ Loading ----------------------------------------------------------------

    @Nullable
    public <T> T load(@NotNull Context<?> context) {
        return load(context, context.getEntitySpecifier());
    }

    /**
     * The context's entity or its container of that type, else the entity of that type the
     * arguments name.
     */
    @Nullable
    public <T> T load(@NotNull Context<?> context, @NotNull EntityType type) {
        return load(context, find(context, type));
    }

    /**
     * The entity the specifier names, or null when there is none; its containers must exist.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T load(@NotNull Context<?> context, @Nullable EntitySpecifier specifier) {
        if (specifier == null || specifier.getValue() == null && !isOwnedSheet(specifier)) {
            return null;
        }
        if (specifier.getEntity() == null) {
            Entity container = specifier.getParent() == null ? null : loadRequired(context, specifier.getParent());
            specifier.cacheEntity(specifier.getValue() == null
                    ? container instanceof PropertySheetContainer ? ((PropertySheetContainer) container).getPropertySheet() : null
                    : m_typeManager.getFactory(specifier.getType()).find(container, specifier.getValue()));
        }
        return (T) specifier.getEntity();
    }

    @NotNull
    public <T> T loadRequired(@NotNull Context<?> context) {
        EntitySpecifier specifier = context.getEntitySpecifier();
        if (specifier == null) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .message("The arguments do not specify an object").build();
        }
        return loadRequired(context, specifier);
    }

    @NotNull
    public <T> T loadRequired(@NotNull Context<?> context, @NotNull EntityType type) {
        EntitySpecifier specifier = find(context, type);
        if (specifier == null) {
            throw fail(java.util.Collections.singleton(type));
        }
        return loadRequired(context, specifier);
    }

    /**
     * @throws EcException with the type's missing-object code when there is no such entity
     */
    @NotNull
    public <T> T loadRequired(@NotNull Context<?> context, @NotNull EntitySpecifier specifier) {
        T entity = load(context, specifier);
        if (entity == null) {
            throw EcException.code(specifier.getType().getMissingCode())
                    .location(specifier.getSource())
                    .message("%s '%s' does not exist", capitalize(specifier.getType().getName()), specifier.getValue())
                    .build();
        }
        return entity;
    }

    @Nullable
    public <T> T loadOptional(@NotNull Context<?> context) {
        return load(context);
    }

    @Nullable
    public <T> T loadOptional(@NotNull Context<?> context, @NotNull EntityType type) {
        return load(context, type);
    }

    /**
     * The entity, or null when the specifier is absent or names none; its containers must exist.
     */
    @Nullable
    public <T> T loadOptional(@NotNull Context<?> context, @Nullable EntitySpecifier specifier) {
        return specifier == null || specifier.getValue() == null && !isOwnedSheet(specifier) ? null : load(context, specifier);
    }

    @NotNull
    public <T> T loadRequiredContainer(@NotNull Context<?> context) {
        EntitySpecifier specifier = context.getEntitySpecifier();
        if (specifier == null || specifier.getParent() == null) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .message("The arguments do not specify a container").build();
        }
        return loadRequired(context, specifier.getParent());
    }

    @Nullable
    public EntitySpecifier getParentSpecifier(@NotNull Context<?> context) {
        return getParentSpecifier(context, context.getEntitySpecifier());
    }

    /**
     * The specifier's container: the one the arguments name, else that of the entity it holds, as
     * a sheet's owner is the container of a sheet given by itself.
     */
    @Nullable
    public EntitySpecifier getParentSpecifier(@NotNull Context<?> context, @Nullable EntitySpecifier specifier) {
        if (specifier == null || specifier.getParent() != null || specifier.getEntity() == null) {
            return specifier == null ? null : specifier.getParent();
        }
        Entity container = getContainer(context, specifier.getEntity());
        return container == null ? null : container.getEntityType().specifier(container);
    }

    @Nullable
    public Entity getContainer(@NotNull Context<?> context, @NotNull Entity entity) {
        return m_typeManager.getFactory(entity).getContainer(entity);
    }

    /**
     * The context's entity or its container of the type, else the one the type's locator argument
     * names, else the one a "from" or "to" argument names, as "fromResourceName" does for a route.
     */
    @Nullable
    private EntitySpecifier find(@NotNull Context<?> context, @NotNull EntityType type) {
        EntitySpecifier specifier = find(context.getEntitySpecifier(), type);
        for (String prefix : new String[] {"", "from", "to"}) {
            specifier = specifier != null ? specifier : specify(context, type, prefix);
        }
        return specifier;
    }

    /**
     * Whether the specifier names the property sheet of the object its parent names.
     */
    private static boolean isOwnedSheet(@NotNull EntitySpecifier specifier) {
        return specifier.getType() == Type.propertySheet && specifier.getParent() != null;
    }

    @Nullable
    private static EntitySpecifier find(@Nullable EntitySpecifier specifier, @NotNull EntityType type) {
        while (specifier != null && specifier.getType() != type) {
            specifier = specifier.getParent();
        }
        return specifier;
    }

    private static boolean isAbsent(@Nullable Object value) {
        return value == null || "".equals(value);
    }

    @NotNull
    private static String capitalize(@NotNull String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
