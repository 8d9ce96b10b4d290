/*
 * Keeps one inventory item per environment, application name, component name and resource name,
 * and create updates an existing item rather than adding a second one. Every environment query
 * builds on the private criteria, which sorts by application, then component, then resource.
 * findInventory groups the sorted items into one EnvironmentInventory per component, in that
 * order. Items are stored with names rather than references to the application, component and
 * resource.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventory;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.EnvironmentInventoryItemImpl;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records, finds and deletes what environments have installed: an item for each resource,
 * component and application.
 */
public class EnvironmentInventoryItemFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * The item of the resource, component and application in the environment, made when missing,
     * with what the deployment installed.
     *
     * @param job      the job of the deployment, if a job made it
     * @param jobStep  the step of that job that installed the component
     * @param snapshot the snapshot the deployment ran
     */
    @NotNull
    public EnvironmentInventoryItem create(@NotNull Environment environment, @NotNull Application application,
                                           @NotNull Component component, @NotNull Resource resource, @Nullable Job job,
                                           @Nullable JobStep jobStep, @Nullable Snapshot snapshot,
                                           @Nullable ApplicationTier applicationTier, @Nullable String artifactName,
                                           @Nullable String artifactVersion, @NotNull JobOutcome status) {
        // findByKeys takes resource before component, while the constructor below takes component
        // before resource; each call passes its names in its own order.
        EnvironmentInventoryItemImpl item = (EnvironmentInventoryItemImpl) findByKeys(environment, application.getName(),
                resource.getName(), component.getName());
        // Stored only when missing, so repeated deployments of the same keys update one item.
        if (item == null) {
            item = m_dao.store(new EnvironmentInventoryItemImpl(environment, application.getName(), component.getName(),
                    resource.getName()));
        }
        // Every call overwrites all of these values, so passing a null artifact name clears the
        // previous one.
        item.setApplicationTierName(applicationTier == null ? null : applicationTier.getName());
        item.setArtifactName(artifactName);
        item.setArtifactVersion(artifactVersion);
        item.setStatus(status);
        // Job, step and snapshot are set together in one call, each of them possibly null.
        item.setDeployment(job, jobStep, snapshot);
        return item;
    }

    @Nullable
    public EnvironmentInventoryItem findByKeys(@NotNull Environment environment, @NotNull String applicationName,
                                               @NotNull String resourceName, @NotNull String componentName) {
        // uniqueResult gives null when no item has the four keys and fails if two do.
        return (EnvironmentInventoryItem) m_dao.criteria(EnvironmentInventoryItemImpl.class)
                .add(Restrictions.eq("environment", environment)).add(Restrictions.eq("applicationName", applicationName))
                .add(Restrictions.eq("resourceName", resourceName)).add(Restrictions.eq("componentName", componentName))
                .uniqueResult();
    }

    /**
     * The environment's items by application, component and resource.
     */
    @NotNull
    public ResultsIterator<EnvironmentInventoryItem> findByEnvironment(@NotNull Environment environment) {
        // Streams the items forward-only, in the sort order of criteria.
        return new ScrollableResultsIterator<>(criteria(environment).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The environment's items of the application, a group for each component.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<EnvironmentInventory> findInventory(@NotNull Environment environment, @NotNull String applicationName) {
        // A LinkedHashMap keeps first-seen order, which is component name order because of the
        // sort. Items (c1, r1), (c1, r2) and (c2, r1) yield group c1 holding r1 then r2, followed
        // by group c2 holding r1.
        Map<String, EnvironmentInventory> inventory = new LinkedHashMap<>();
        for (EnvironmentInventoryItem item : (List<EnvironmentInventoryItem>) criteria(environment)
                .add(Restrictions.eq("applicationName", applicationName)).list()) {
            inventory.computeIfAbsent(item.getComponentName(), name -> new EnvironmentInventory(applicationName, name))
                    .getEnvironmentInventoryItems().add(item);
        }
        // Returns the map's values view, which is empty when the application has no items in the
        // environment.
        return inventory.values();
    }

    @NotNull
    private Criteria criteria(@NotNull Environment environment) {
        // Builds a new Criteria on each call, so the extra restriction that findInventory adds
        // affects only its own query.
        return m_dao.criteria(EnvironmentInventoryItemImpl.class).add(Restrictions.eq("environment", environment))
                .addOrder(Order.asc("applicationName")).addOrder(Order.asc("componentName")).addOrder(Order.asc("resourceName"));
    }

    public void delete(@NotNull EnvironmentInventoryItem item) {
        m_dao.delete(item);
    }
}
