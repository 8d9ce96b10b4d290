package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentApplication;
import com.ralvibex.domain.EnvironmentInventory;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes environments, and provisions them from environment templates.
 */
public interface EnvironmentFactory {
    /**
     * A new stored environment of the project.
     *
     * @param application the application whose tiers the environment gets, each mapped to the
     *                    tier of its name by a tier map "&lt;application&gt;-&lt;environment&gt;", if any
     */
    @NotNull
    Environment create(@NotNull Project project, @NotNull String name, @Nullable Application application);

    @Nullable
    Environment findByName(@NotNull String projectName, @NotNull String name);

    /**
     * An environment of the name, in whichever project; null when no project has one.
     */
    @Nullable
    Environment findByName(@NotNull String name);

    /**
     * The environment's tiers in name order.
     */
    @NotNull
    ResultsIterator<EnvironmentTier> findEnvironmentTiers(@NotNull Context<?> context, @NotNull Environment environment);

    /**
     * @throws EcException when another environment of the project has the new name
     */
    void rename(@NotNull Context<?> context, @NotNull Environment environment, @NotNull String newName);

    void delete(@NotNull Environment environment);

    /**
     * Makes the environment of the template: a tier for each of the template's, holding clones of
     * its resources and a new pool for each of its resource templates; the steps that provision
     * the pools go into the container, with a last one that, should they fail, tears the
     * environment down or, to keep it, disables it.
     *
     * @param tierResourceCounts how many resources each tier's pools get, by tier name, over the
     *                           counts of the template
     * @throws EcException InvalidTierResourceCount, DuplicateResourceName or
     *                     DuplicateResourcePoolName, or the failure of a resource's clone
     */
    void createUsingEnvironmentTemplate(@NotNull OperationContext<?, ?> context, @NotNull Project project,
                                        @NotNull EnvironmentTemplate template, @NotNull String name,
                                        @NotNull ProcedureDescriptorContainer container,
                                        @Nullable Map<String, String> tierResourceCounts, @Nullable Boolean keepOnError)
            throws InterruptedException;

    /**
     * The applications deployed to the environment, each with its last deployment there.
     */
    @NotNull
    Collection<EnvironmentApplication> findEnvironmentApplications(@NotNull Environment environment);

    /**
     * What the environment has of the application's components, a group for each component.
     */
    @NotNull
    Collection<EnvironmentInventory> findEnvironmentInventory(@NotNull Environment environment, @NotNull String applicationName);

    /**
     * What the environment has installed, by application, component and resource.
     */
    @NotNull
    ResultsIterator<EnvironmentInventoryItem> findEnvironmentInventoryItems(@NotNull Context<?> context,
                                                                            @NotNull Environment environment);
}
