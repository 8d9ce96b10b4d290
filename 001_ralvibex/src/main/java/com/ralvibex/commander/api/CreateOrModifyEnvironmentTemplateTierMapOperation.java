/*
 * Creates or updates the tier map that links an application, or a given revision of it, to an
 * environment template. perform resolves the application, the template and the optional revision,
 * then finds any existing map and requires that CREATE finds none and UPDATE finds one. Next it
 * checks the requested name for clashes and creates or renames the map. It stamps the revision id
 * on the map, and createMappings creates or updates one tier mapping per argument entry with the
 * same revision id. Finally it stores the map only if it is still transient and returns it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis(
        {
                @Api(description = "Creates a new environment template tier map for an application.", mode = CrudMode.CREATE),
                @Api(description = "Modifies an existing environment template tier map.", mode = CrudMode.UPDATE)
        }
)
@DslMapping(method = "environmentTemplateTierMap", positionalArguments = {"tierMapName"})
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/environmentTemplateTierMaps", method = HttpMethod.POST),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/environmentTemplateTierMaps/{tierMapName}",
                method = HttpMethod.PUT)
})
public class CreateOrModifyEnvironmentTemplateTierMapOperation
        extends
        AbstractEnvironmentTemplateTierMapOperation<CreateOrModifyEnvironmentTemplateTierMapArguments, EnvironmentTemplateTierMap> {

    // Used only to fetch the application snapshot when a revision id is supplied.
    @Lazywired
    protected ApplicationFactory m_applicationFactory;

    public CreateOrModifyEnvironmentTemplateTierMapOperation() {
        super(CreateOrModifyEnvironmentTemplateTierMapArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyEnvironmentTemplateTierMapArguments, EnvironmentTemplateTierMap> context)
            throws InterruptedException {

        super.perform(context);

        CreateOrModifyEnvironmentTemplateTierMapArguments args = context.getArguments();

        // Load the application
        Application application = m_entityLocator.loadRequired(context, Type.application);

        // Look up the EnvironmentTemplate
        EnvironmentTemplate environmentTemplate = getEnvironmentTemplate(context, args.getEnvironmentTemplateName());

        // Check if an application revision was given, and use that instead of the live application

        UUID revisionId = args.getApplicationEntityRevisionId();
        // With a revision id, the loaded live application is replaced by that revision, so the
        // existing-map lookup and the name checks below all run against the snapshot.
        if (revisionId != null) {
            application = m_applicationFactory.findByRevisionId(revisionId);
            if (application == null) {
                throw EcException.code(ErrorCodes.NoSuchSnapshot)
                    .message("Snapshot not found. Application with revision id '%s' does not exist.", revisionId)
                    .build();
            }
        }

        // Validate that a mapping exists in the correct state
        EnvironmentTemplateTierMap tierMap = m_environmentTemplateTierMapFactory.find(application, environmentTemplate);

        // A map must be absent for CREATE and present for UPDATE; either mismatch ends the
        // operation before any change is made.
        CrudMode crudMode = getMode();
        if (crudMode == CrudMode.CREATE && tierMap != null) {
            throw EcException.code(ErrorCodes.DuplicateEnvironmentTemplateTierMap)
                    .message("Application '%s' and environment template %s already mapped.",
                            application.getName(), environmentTemplate.getName())
                    .build();
        }
        if (crudMode == CrudMode.UPDATE && tierMap == null) {
            throw EcException.code(ErrorCodes.NoSuchEnvironmentTemplateTierMap)
                    .message("No mapping exists between application '%s' and environment template %s.",
                            application.getName(), environmentTemplate.getName())
                    .build();
        }

        String tierMapName = args.getTierMapName();

        // Example: updating a map named old with tierMapName old sets this to true, so neither a
        // rename nor a clash check happens; with tierMapName new it is false.
        final boolean currentMapHasDesiredName = tierMap != null && tierMapName != null && tierMapName.equals(tierMap.getName());
        // A name clashes when it is the current map's own name or when the application already
        // holds a map under it; a null name never clashes.
        final boolean tierMapExists = currentMapHasDesiredName || ((tierMapName != null) && application.getEnvTemplateTierMap(tierMapName) != null);

        // On CREATE, a null tierMapName passes the clash check and is handed to the factory as it
        // is.
        if (crudMode == CrudMode.CREATE) {
            if (tierMapExists) {
                throw EcException.code(ErrorCodes.DuplicateEnvironmentTemplateTierMapName)
                    .location(context.getArgumentSource(ArgumentName.tierMapName))
                    .message("Tier Map '%s' already exists", tierMapName).build();
            }
            tierMap = m_environmentTemplateTierMapFactory.create(tierMapName, application, environmentTemplate);
        } else if (crudMode == CrudMode.UPDATE && !StringUtil.isEmpty(tierMapName) && !currentMapHasDesiredName) {
            // Reached only for UPDATE with a non-empty name that differs from the current one, so
            // tierMapExists here means another map already uses that name.
            if (tierMapExists) {
                throw EcException.code(ErrorCodes.DuplicateEnvironmentTemplateTierMapName)
                    .location(context.getArgumentSource(ArgumentName.tierMapName))
                    .message("Tier Map '%s' already exists", tierMapName).build();
            }
            tierMap.setName(tierMapName);
        }

        // Both modes leave a map here: CREATE has just built one, and UPDATE was rejected above if
        // none existed.
        assert (tierMap != null);
        // The revision id is set on every run, including null when no revision was given.
        tierMap.setRevisionId(revisionId);

        createMappings(context, tierMap, revisionId);

        // Persist newly created tier maps
        if (tierMap.isTransient()) {
            // Only a map that is still transient is stored here; its mappings were already
            // attached by createMappings above.
            m_dao.store(tierMap);
        }

        context.setOutcome(new SuccessWithResult(tierMap));
    }

    // Walks the tierMappings argument, resolving each application tier name and environment
    // template tier name. For each pair it asks the factory to create or update the mapping
    // between them on the given map, then stamps that mapping with revId. A null or empty argument
    // returns at once, leaving existing mappings as they are.
    void createMappings(@NotNull OperationContext<CreateOrModifyEnvironmentTemplateTierMapArguments, EnvironmentTemplateTierMap> context,
                        @NotNull EnvironmentTemplateTierMap map,
                        @Nullable UUID revId) throws InterruptedException {
        CreateOrModifyEnvironmentTemplateTierMapArguments args = context.getArguments();

        Map<String, String> mappings = CollectionUtil.nullToEmpty(args.getTierMappings());
        if (mappings.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            String applicationTierName = entry.getKey();
            String environmentTierName = entry.getValue();

            ApplicationTier applicationTier = getApplicationTier(context, applicationTierName);
            EnvironmentTemplateTier environmentTemplateTier = getEnvironmentTemplateTier(context, environmentTierName);

            EnvironmentTemplateTierMapping tMapping = m_environmentTemplateTierMappingFactory.createOrUpdate(
                    map, applicationTier, environmentTemplateTier);
            tMapping.setRevisionId(revId);
        }
    }

}
