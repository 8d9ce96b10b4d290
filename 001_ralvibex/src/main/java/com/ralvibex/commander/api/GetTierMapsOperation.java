/*
 * Returns the tier maps of one application, either straight from a query or ordered by how
 * recently each map's environment was used. In the ordered path, the environments named by the
 * application's tier maps are resolved into a map keyed by id. Deployment history is then queried
 * for those ids newest first, and the ids are reduced to a list of distinct environments. Tier
 * maps are collected environment by environment in that order. Both paths load the application
 * through the entity locator, and their list is copied into the success result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.TierMap;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all tier maps that are used by the given application.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Application.class)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/tierMaps", resource = "tierMap")
public class GetTierMapsOperation extends EntityCrudSupport<GetTierMapsArguments, Collection<TierMap>> {
    @Lazywired
    private Dao m_dao;


    public GetTierMapsOperation() {
        // An empty EntityType array is passed where the other list operations pass container
        // types.
        super(GetTierMapsArguments.class, new EntityType[0]);

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetTierMapsArguments, Collection<TierMap>> context) throws InterruptedException {
        super.perform(context);

        List<TierMap> tierMaps;
        // isTrue treats a null flag the same as false, so omitting the argument gives the
        // unordered query.
        if (BooleanUtils.isTrue(context.getArguments().getOrderByEnvironmentUsage())) {
            tierMaps = getTierMapsOrderedByEnvironmentUsage(context);
        } else {
            tierMaps = getTierMapsInApplication(context);
        }
        Collection<TierMap> result = new ArrayList<TierMap>(tierMaps.size());
        if (!tierMaps.isEmpty()) {
            Iterables.addAll(result, tierMaps);
        }

        context.setOutcome(new SuccessWithResult(result));
    }

    private Map<UUID, Environment> collectEnvironments(OperationContext<GetTierMapsArguments,
            Collection<TierMap>> context, Application application) throws InterruptedException {
        // Keying by UUID collapses tier maps that name the same environment into one entry. For
        // example, three tier maps over two environments give two entries, so each environment
        // appears once in the history query.
        Map<UUID, Environment> environments = new HashMap<>();

        if (application.getTierMaps() != null) {
            for (Map.Entry<String, TierMap> tierMapEntry : application.getTierMaps().entrySet()) {
                TierMap tierMap = tierMapEntry.getValue();

                // Each environment is looked up by name within the project given in the arguments.
                // The plain load is used, so an environment the locator does not return is skipped
                // by the null check below.
                Environment environment = (Environment) m_entityLocator.load(context, Type.environment.specifier(
                        Type.project.specifier(context.getArguments().getProjectName()), tierMap.getEnvironmentName()));

                if (environment != null) {
                    environments.put(environment.getUUID(), environment);
                }
            }
        }
        return environments;
    }

    private List<UUID> getEnvironmentsByRecentUsage(Set<UUID> environments) {
        // One id is returned per history row, newest modification first, so an environment
        // deployed several times appears several times, and the caller keeps only the first. The
        // fetch size sets rows per round trip, not a cap on results.
        return m_dao.createQuery(
                " SELECT dhi.environment.id   FROM  DeploymentHistoryItem dhi   WHERE dhi.environment.id in :environments    ORDER BY dhi.modifyDate.date desc")
            .setParameterList("environments", environments)
            .setCacheable(false)
            .setFetchSize(100)
            .setComment("getEnvironmentsByRecentUsage")
            .list();
    }

    /*
     Create list of environments by checking latest usage from the hashmap of application environments.
     EnvironmentIds list has environments arranged by usage entries, time desc.
     Environments hashmap has all the environments in the application(uniq).
     */
    private List<Environment> getEnvironmentsFromSourceMap(List<UUID> environmentIds, Map<UUID, Environment> environments) {
        // For example, history ids [E2, E1, E2] with a map holding E1 and E2 give [E2, E1],
        // because the first occurrence fixes each position. Null or empty input on either side
        // gives an empty list.
        List<Environment> environmentList = new ArrayList<>();
        if (environmentIds != null && !environmentIds.isEmpty() && environments != null && !environments.isEmpty()) {
            for (UUID environmentId : environmentIds) {
                Environment environment = environments.get(environmentId);
                if (!environmentList.contains(environment)) {
                    environmentList.add(environment);
                }
            }
        }
        return environmentList;
    }

    private List<TierMap> getTierMapsInApplication(
            OperationContext<GetTierMapsArguments, Collection<TierMap>> context) throws InterruptedException {
        Application application = (Application) m_entityLocator.loadRequired(context);

        // The query has no ORDER BY, so this path returns tier maps in whatever order the database
        // yields.
        return m_dao.createQuery("SELECT     m FROM       TierMap m  WHERE m.application in :application ")
                .setParameter("application", application)
                .setComment("getTierMapsInApplication")
                .list();
    }

    private List<TierMap> getTierMapsOrderedByEnvironmentUsage(
            OperationContext<GetTierMapsArguments, Collection<TierMap>> context) throws InterruptedException {

        List<TierMap> tierMaps = new ArrayList<>();
        Application application = (Application) m_entityLocator.loadRequired(context);
        Map<UUID, Environment> environments = collectEnvironments(context, application);
        // With no resolvable environments, the history query is skipped and the result is empty.
        if (!environments.isEmpty()) {
            List<UUID> results = getEnvironmentsByRecentUsage(environments.keySet());

            List<Environment> orderedEnvironments = getEnvironmentsFromSourceMap(results, environments);
            if (orderedEnvironments != null && !orderedEnvironments.isEmpty()) {
                for (Environment environment : orderedEnvironments) {
                    // create list of TierMap by retrieve order by environment.
                    if (application.getTierMaps() != null && !application.getTierMaps().isEmpty()) {

                        // For each environment in usage order, the whole tier map set is scanned
                        // and names are matched case-insensitively. The contains check stops a
                        // tier map from being added twice. Environments with no history rows are
                        // not in the ordered list, so their tier maps do not appear in this path's
                        // result.
                        for (Map.Entry<String, TierMap> tierMapEntry : application.getTierMaps().entrySet()) {
                            TierMap tierMap = tierMapEntry.getValue();
                            if (tierMap.getEnvironmentName() != null
                                    && tierMap.getEnvironmentName().equalsIgnoreCase(environment.getName())
                                    && !tierMaps.contains(tierMap)) {
                                tierMaps.add(tierMap);
                            }
                        }
                    }
                }
            }
        }
        return tierMaps;
    }
}
