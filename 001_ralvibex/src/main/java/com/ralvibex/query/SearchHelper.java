package com.ralvibex.query;

import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the arguments of searches and renders the objects they find.
 */
public interface SearchHelper {
    /**
     * @throws com.ralvibex.errors.EcException when a filter lacks what its operator needs
     */
    void validateFilterArguments(@NotNull FilterArguments args);

    void validateSearchArguments(@NotNull OperationContext<? extends SearchArguments, ?> context);

    /**
     * @param type the type of the objects selected from, or null when it is not known
     * @throws com.ralvibex.errors.EcException MissingArgument for a select that names no property
     */
    void validateSelectArguments(@Nullable EntityType type, @NotNull SelectArguments args);

    /**
     * Renders the objects of the ids that the session may read, in the ids' order, each as an
     * "object" element holding its "objectId", the entity, the selected properties it has and,
     * when asked, its "access" map.
     *
     * @param inline                true to add the objects to the result itself, false to add them
     *                              in a "result" element of it
     * @param includeLatestRevision whether revisionable objects come with their latest revision;
     *                              no type is revisionable yet, so it changes nothing
     */
    void getObjectsAsElements(@NotNull OperationContext<?, ?> context, @NotNull EntityType type,
                              @Nullable Collection<SelectSpec> selects, @NotNull Collection<UUID> ids,
                              @NotNull InfosetResult result, boolean inline, boolean includeAccess,
                              boolean includeLatestRevision) throws InterruptedException;
}
