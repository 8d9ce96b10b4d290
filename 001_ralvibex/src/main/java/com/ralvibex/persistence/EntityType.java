package com.ralvibex.persistence;

import com.ralvibex.domain.Entity;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.util.ArgumentName;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of entity: its name, where an instance sits (its container types) and which argument
 * names one in a request.
 */
public interface EntityType {
    /**
     * The lower camel case name clients use, e.g. "procedureStep".
     */
    @NotNull
    String getName();

    /**
     * The argument that names or identifies an instance, or null when no argument does.
     */
    @Nullable
    ArgumentName getLocator();

    /**
     * The types an instance may be contained in; empty for a top-level type.
     */
    @NotNull
    Collection<EntityType> getContainers();

    boolean isTopLevel();

    /**
     * Whether an instance may be named without a container, as a property by an absolute path.
     */
    default boolean isContainerOptional() {
        return false;
    }

    boolean isQueryable();

    boolean isDeletable();

    boolean isRevisionable();

    /**
     * The mapped classes of this type, registered as the persistence layer starts.
     */
    @NotNull
    List<Class<? extends Entity>> getImplementationClasses();

    /**
     * The error reported when an instance of this name already exists.
     */
    @NotNull
    ErrorCode getDuplicateCode();

    /**
     * The error reported when no instance matches.
     */
    @NotNull
    ErrorCode getMissingCode();

    @NotNull
    EntitySpecifier specifier(@NotNull Object value);

    @NotNull
    EntitySpecifier specifier(@Nullable EntitySpecifier parent, @Nullable Object value);
}
