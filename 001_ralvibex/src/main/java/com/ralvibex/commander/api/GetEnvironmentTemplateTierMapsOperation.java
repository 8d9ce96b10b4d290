/*
 * Answers a read request for the environment template tier maps of one application, either in
 * whatever order one database query returns or ranked by how their environment templates are used.
 * The ranked path loads the application and resolves each referenced environment template inside
 * the argument's project. It then gathers those templates' live environments and asks deployment
 * history which of them were deployed most recently. Maps whose templates back those environments
 * come first, in that deployment order, and the remaining maps follow by their template's creation
 * date, newest first. The chosen list is copied into a new list and set as the success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapContainer;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exposed as a read-only REST resource under the application path; callers need read privilege on
 * the Application.
 */
@Api(
    description = "Retrieve all environment template tier maps that are used by the given application.",
    mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Application.class)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/environmentTemplateTierMaps",
    resource = "environmentTemplateTierMap")
public class GetEnvironmentTemplateTierMapsOperation
    extends EntityCrudSupport<GetEnvironmentTemplateTierMapsArguments, Collection<EnvironmentTemplateTierMap>> {

    @Lazywired
    private Dao m_dao;

    public GetEnvironmentTemplateTierMapsOperation() {
        super(GetEnvironmentTemplateTierMapsArguments.class, new EntityType[0]);
        setMode(CrudMode.READ);
    }

    /**
     * Read-only transaction: both lookups only query and load entities.
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetEnvironmentTemplateTierMapsArguments, Collection<EnvironmentTemplateTierMap>> context)
        throws InterruptedException {
        super.perform(context);
        List<EnvironmentTemplateTierMap> environmentTemplateTierMaps;
        // BooleanUtils.isTrue is true only for Boolean.TRUE, so a null or false flag takes the
        // plain, unranked query.
        if (BooleanUtils.isTrue(context.getArguments().getOrderByEnvironmentTemplateUsage())) {
            environmentTemplateTierMaps = getEnvironmentTemplateTierMapsOrderedByEnvironmentTemplateUsage(context);
        } else {
            environmentTemplateTierMaps = getEnvironmentTemplateTierMapsInApplication(context);
        }
        // The copy keeps the order the chosen lookup produced; the isEmpty guard only skips a copy
        // that would add nothing.
        Collection<EnvironmentTemplateTierMap> result = new ArrayList<>(environmentTemplateTierMaps.size());
        if (!environmentTemplateTierMaps.isEmpty()) {
            Iterables.addAll(result, environmentTemplateTierMaps);
        }
        context.setOutcome(new SuccessWithResult(result));
    }

    /**
     * Builds a name-to-template map from the container's tier maps, loading each template by name
     * inside the project named in the arguments. A load that returns null is skipped, and when
     * several maps name the same template the first loaded one is kept. Returns an empty map when
     * getEnvTemplateTierMaps is null or empty.
     */
    @NotNull
    private Map<String, EnvironmentTemplate> collectEnvironmentTemplates(
        @NotNull OperationContext<GetEnvironmentTemplateTierMapsArguments, Collection<EnvironmentTemplateTierMap>> context,
        @NotNull EnvironmentTemplateTierMapContainer application) throws InterruptedException {
        Map<String, EnvironmentTemplate> environmentTemplateMap = new HashMap<>();
        if (application.getEnvTemplateTierMaps() != null) {
            for (Map.Entry<String, EnvironmentTemplateTierMap> environmentTemplateTierMapEntry : application.getEnvTemplateTierMaps()
                .entrySet()) {
                EnvironmentTemplateTierMap environmentTemplateTierMap = environmentTemplateTierMapEntry.getValue();
                EnvironmentTemplate environmentTemplate = (EnvironmentTemplate) m_entityLocator.load(context,
                    Type.environmentTemplate.specifier(
                        Type.project.specifier(context.getArguments().getProjectName()),
                        environmentTemplateTierMap.getEnvironmentTemplateName()));
                if (environmentTemplate != null && !environmentTemplateMap.containsKey(environmentTemplate.getName())) {
                    environmentTemplateMap.put(environmentTemplate.getName(), environmentTemplate);
                }
            }
        }
        return environmentTemplateMap;
    }

    /**
     * Lists environment ids from DeploymentHistoryItem rows, newest modifyDate first, one id per
     * history row, so a repeatedly deployed environment repeats and a never-deployed one is
     * absent. Example: rows (E1, Mon), (E2, Tue), (E1, Wed) yield [E1, E2, E1];
     * getEnvironmentsFromId later collapses this to [E1, E2].
     */
    private List<UUID> getEnvironmentsByRecentUsage(Collection<Environment> environments) {
        return (List<UUID>) m_dao.createQuery(
            " SELECT dhi.environment.id " +
            "  FROM  DeploymentHistoryItem dhi " +
            "  WHERE dhi.environment in :environments " +
            "   ORDER BY dhi.modifyDate.date desc")
            .setParameterList("environments", environments)
            .setCacheable(false)
            .setFetchSize(100)
            .setComment("getEnvironmentsByRecentUsage")
            .list();
    }

    /**
     * Returns each template whose name is in the collection once, most recently created first;
     * used to rank tier maps the deployment pass did not place.
     */
    private List<EnvironmentTemplate> getEnvironmentTemplatesOrderedByCreatedDateDescending(
        Collection<String> environmentTemplateNames) {
        return (List<EnvironmentTemplate>) m_dao.createQuery(
            " SELECT DISTINCT e " +
            "  FROM  EnvironmentTemplate e " +
            "  WHERE e.name in :environmentTemplateNames " +
            "   ORDER BY e.createDate.date desc")
            .setParameterList("environmentTemplateNames", environmentTemplateNames)
            .setCacheable(false)
            .setFetchSize(100)
            .setComment("getEnvironmentTemplatesOrderedByCreatedDateDescending")
            .list();
    }

    /**
     * Loads the application from the context and returns every tier map whose application matches
     * it, in database order with no ranking.
     */
    private List<EnvironmentTemplateTierMap> getEnvironmentTemplateTierMapsInApplication(@NotNull Context<?> context)
        throws InterruptedException {
        Application application = (Application) m_entityLocator.loadRequired(context);
        List<EnvironmentTemplateTierMap> environmentTemplateTierMapsList = m_dao.createQuery(
            "SELECT m FROM " +
                "  EnvironmentTemplateTierMap m WHERE " +
                " m.application in :application ")
            .setParameter("application", application)
            .setComment("getEnvironmentTemplateTierMapsInApplication")
            .list();
        return environmentTemplateTierMapsList;
    }

    /**
     * Builds the ranked list in two passes over the application's tier maps, appending each map at
     * most once, checked with List.contains.
     */
    @NotNull
    private List<EnvironmentTemplateTierMap> getEnvironmentTemplateTierMapsOrderedByEnvironmentTemplateUsage(
        @NotNull OperationContext<GetEnvironmentTemplateTierMapsArguments, Collection<EnvironmentTemplateTierMap>> context)
        throws InterruptedException {
        List<EnvironmentTemplateTierMap> environmentTemplateTierMapsList = new ArrayList<>();
        Collection<String> environmentTemplateNamesList = new ArrayList<>();
        Collection<Environment> environments = new HashSet<>();
        Application application = (Application) m_entityLocator.loadRequired(context);
        Map<String, EnvironmentTemplate> environmentTemplateMap = collectEnvironmentTemplates(context,
            application);
        Map<String, Set<Environment>> environmentsMap = getEnvironmentsGroupedByEnvironmentTemplate(
            environmentTemplateMap);
        // The merged environment set is empty exactly when environmentsMap is, so the check below
        // also keeps an empty collection out of the deployment history query.
        if (!environmentsMap.isEmpty()) {
            for (Map.Entry<String, Set<Environment>> environmentIdEntry : environmentsMap.entrySet()) {
                environments.addAll(environmentIdEntry.getValue());
            }
        }
        if (!environmentsMap.isEmpty()) {
            // First pass: environments in order of their latest deployment; for each, every tier
            // map naming that environment's template is appended. Example: if E1 (template Web)
            // was deployed Wednesday and E2 (template Db) Tuesday, the Web maps precede the Db
            // maps.
            List<UUID> results = getEnvironmentsByRecentUsage(environments);
            List<Environment> orderedEnvironments = getEnvironmentsFromId(results, environments);
            if (!orderedEnvironments.isEmpty()) {
                for (Environment environment : orderedEnvironments) {
                    if (application.getEnvTemplateTierMaps() != null &&
                        !application.getEnvTemplateTierMaps().isEmpty()) {
                        for (Map.Entry<String, EnvironmentTemplateTierMap> environmentTemplateTierMapEntry : application.getEnvTemplateTierMaps()
                            .entrySet()) {
                            if (environment != null && environment.getEnvironmentTemplate() != null) {
                                // The environment's template is looked up by exact name, so only
                                // templates resolved by collectEnvironmentTemplates count; the
                                // match against the tier map's template name then ignores case.
                                EnvironmentTemplate environmentTemplate = environmentTemplateMap.get(
                                    environment.getEnvironmentTemplate().getName());
                                if (environmentTemplate != null &&
                                    environmentTemplateTierMapEntry.getValue() != null &&
                                    !environmentTemplateTierMapsList.contains(environmentTemplateTierMapEntry.getValue()) &&
                                    environmentTemplate.getName().equalsIgnoreCase(
                                        environmentTemplateTierMapEntry.getValue().getEnvironmentTemplateName())) {
                                    environmentTemplateTierMapsList.add(environmentTemplateTierMapEntry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Second pass: maps not yet placed, such as those whose templates have no deployed live
        // environment, are ranked by their template's creation date.
        if (application.getEnvTemplateTierMaps() != null &&
            !application.getEnvTemplateTierMaps().isEmpty()) {
            // Names repeat when several unplaced maps share a template; the query's DISTINCT still
            // returns that template once.
            environmentTemplateNamesList.addAll(
                application.getEnvTemplateTierMaps().entrySet().stream().
                    filter(entry -> !environmentTemplateTierMapsList.contains(entry.getValue())).
                    map(entry -> entry.getValue().getEnvironmentTemplateName()).
                    collect(Collectors.toList()));
            List<EnvironmentTemplate> environmentTemplatesList =
                getEnvironmentTemplatesOrderedByCreatedDateDescending(
                    environmentTemplateNamesList);
            if (environmentTemplatesList != null && !environmentTemplatesList.isEmpty()) {
                // For each template in creation order, every still-unplaced map naming it,
                // ignoring case, is appended, so maps sharing a template stay adjacent.
                for (EnvironmentTemplate environmentTemplate : environmentTemplatesList) {
                    application.getEnvTemplateTierMaps().entrySet().stream().
                        filter(entry -> environmentTemplate.getName().equalsIgnoreCase(entry.getValue().getEnvironmentTemplateName()) &&
                            !environmentTemplateTierMapsList.contains(entry.getValue())).
                        forEach(entry -> environmentTemplateTierMapsList.add(entry.getValue()));
                }
            }
        }
        return environmentTemplateTierMapsList;
    }

    /**
     * Maps ids back to environment objects, keeping id order and only the first occurrence of each
     * environment; ids with no matching environment are dropped. A null or empty argument yields
     * an empty list.
     */
    @NotNull
    private static List<Environment> getEnvironmentsFromId(@Nullable Collection<UUID> environmentIds,
                                                           @Nullable Collection<Environment> environments) {
        List<Environment> environmentList = new ArrayList<>();
        if (environmentIds != null && !environmentIds.isEmpty() && environments != null && !environments.isEmpty()) {
            for (UUID environmentId : environmentIds) {
                for (Environment environment : environments) {
                    if (environment.getId().equals(environmentId) && !environmentList.contains(environment)) {
                        environmentList.add(environment);
                        break;
                    }
                }
            }
        }
        return environmentList;
    }

    /**
     * Keys each template's live environments by the template's map key; a template whose live
     * environment set is null or empty gets no entry, so an empty result means no template has a
     * live environment.
     */
    @NotNull
    private static Map<String, Set<Environment>> getEnvironmentsGroupedByEnvironmentTemplate(
        @Nullable Map<String, EnvironmentTemplate> environmentTemplateMap) {
        Map<String, Set<Environment>> environmentsMap = new HashMap<>();
        if (environmentTemplateMap != null) {
            if (!environmentTemplateMap.isEmpty()) {
                for (Map.Entry<String, EnvironmentTemplate> environmentTemplateEntry : environmentTemplateMap.entrySet()) {
                    Set<Environment> environments = environmentTemplateEntry.getValue().getLiveEnvironments();
                    if (environments != null && !environments.isEmpty()) {
                        environments.addAll(
                            environments.stream().
                                filter(environment -> !environmentsMap.containsKey(environmentTemplateEntry.getKey())).
                                collect(Collectors.toList()));
                        environmentsMap.put(environmentTemplateEntry.getKey(), environments);
                    }
                }
            }
        }
        return environmentsMap;
    }
}
