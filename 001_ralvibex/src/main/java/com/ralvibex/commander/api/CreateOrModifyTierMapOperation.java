/*
 * Creates or updates the single tier map linking an application to an environment, with getMode
 * deciding which. perform resolves the application, replacing it with a specific revision when a
 * revision id is given, and the environment. It then finds any existing map for that pair and
 * enforces the create or update preconditions and name uniqueness within the application. Finally
 * it stamps the revision id, creates or updates each requested tier mapping through
 * createMappings, and stores the map if it is new. failed and post only delegate to the superclass
 * while carrying @Analytics.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Analytics
@Apis
({
    @Api(
        description = "Creates a new tier map for an application.",
        mode = CrudMode.CREATE
    ),
    @Api(
        description = "Modifies an existing tier map.",
        mode = CrudMode.UPDATE
    )
})
@DslMapping(
    method = "tierMap",
    positionalArguments = "tierMapName"
)
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMappings
({
    @RestMapping(
        value = "/projects/{projectName}/applications/{applicationName}/tierMaps",
        method = HttpMethod.POST
    ),
    @RestMapping(
        value = "/projects/{projectName}/applications/{applicationName}/tierMaps/{tierMapName}",
        method = HttpMethod.PUT
    )
})
public class CreateOrModifyTierMapOperation
    extends AbstractTierMapOperation<CreateOrModifyTierMapArguments, TierMap>
{

    @Lazywired
    protected ApplicationFactory m_applicationFactory;

    public CreateOrModifyTierMapOperation()
    {
        super(CreateOrModifyTierMapArguments.class);
    }

    @Override
    @Analytics
    public void failed(@NotNull OperationContext<CreateOrModifyTierMapArguments, TierMap> context) throws InterruptedException
    {
        super.failed(context);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyTierMapArguments, TierMap> context) throws InterruptedException
    {
        super.perform(context);

        // The application named in the context must exist; the environment is resolved separately
        // by its name argument.
        Application application = m_entityLocator.loadRequired(context, Type.application);
        Environment environment = getEnvironment(context, context.getArguments().getEnvironmentName());

        final CreateOrModifyTierMapArguments args = context.getArguments();
        UUID revisionId = args.getApplicationEntityRevisionId();

        // A supplied revision id replaces the context's application with that revision's
        // application; an unknown id fails as NoSuchSnapshot.
        if (revisionId != null) {
            application = m_applicationFactory.findByRevisionId(revisionId);

            if (application == null) {
                throw EcException.code (ErrorCodes.NoSuchSnapshot)
                    .message ("Snapshot not found. Application with revision id '%s' does not exist.", revisionId)
                    .build();
            }
        }

        // The lookup is by application and environment pair, not by name; null means the pair has
        // no map yet.
        TierMap map = m_tierMapFactory.find(application, environment);
        CrudMode crudMode = getMode();

        // With the suppress flag true, a duplicate create returns the existing map untouched,
        // skipping the revision stamp and mappings; a null flag unboxes to false and the create
        // fails as DuplicateTierMap.
        if (crudMode == CrudMode.CREATE && map != null) {
            if (ConvertUtil.unbox(args.isSuppressDuplicateException(), false)) {
                context.setOutcome(new SuccessWithResult(map));
                return;
            }
            throw EcException.code(ErrorCodes.DuplicateTierMap)
                .message("Application '%s' and environment '%s' already mapped.",
                    application.getName(),
                    environment.getName())
                .build();
        }
        else if (crudMode == CrudMode.UPDATE && map == null) {
            // Update requires that the pair already has a map; there is nothing to modify
            // otherwise.
            throw EcException.code(ErrorCodes.NoSuchTierMap)
                .message("No mapping exists between application '%s' and environment '%s'.",
                    application.getName(),
                    environment.getName())
                .build();
        }
        else {
            String tierMapName = args.getTierMapName();

            // True only when a map exists and already carries the requested name, e.g. existing
            // "app-env" with requested "app-env".
            boolean currentMapHasDesiredName =
                map != null && tierMapName != null && tierMapName.equals(map.getName());

            // Also true when the application already owns some other map with the requested name.
            boolean tierMapExists =
                currentMapHasDesiredName
                    || (tierMapName != null && application.getTierMap(tierMapName) != null);

            // On this path map is null, because a create with an existing pair map was handled
            // above. A null tierMapName gives tierMapExists false and is passed to the factory as
            // is.
            if (crudMode == CrudMode.CREATE) {
                if (tierMapExists) {
                    throw EcException.code(ErrorCodes.DuplicateTierMapName)
                        .location(context.getArgumentSource(ArgumentName.tierMapName))
                        .message("Tier Map '%s' already exists", tierMapName)
                        .build();
                }

                map = m_tierMapFactory.create(tierMapName, application, environment);
            } else if (crudMode == CrudMode.UPDATE) {
                // The rename happens only for a non-empty name that differs from the current one.
                // Example: current "a-e", requested "blue", with the application already holding
                // "blue", fails as DuplicateTierMapName; otherwise the map becomes "blue". An
                // empty name keeps the current name.
                if (!StringUtil.isEmpty(tierMapName) && !currentMapHasDesiredName) {
                    if (tierMapExists) {
                        throw EcException.code(ErrorCodes.DuplicateTierMapName)
                            .location(context.getArgumentSource(ArgumentName.tierMapName))
                            .message("Tier Map '%s' already exists", tierMapName)
                            .build();
                    }
                    map.setName(tierMapName);
                }
            }
        }

        // Holds because the create path assigned a new map and the update path was guaranteed an
        // existing one by the earlier check.
        assert map != null;
        // Overwrites the map's revision id even when none was supplied, so null is written in that
        // case.
        map.setRevisionId(revisionId);
        createMappings(context, map, revisionId);
        // Only a newly created map is transient and needs storing.
        if (map.isTransient()) {
            m_dao.store(map);
        }
        context.setOutcome(new SuccessWithResult(map));
    }

    @Override
    @Analytics
    public void post(@NotNull OperationContext<CreateOrModifyTierMapArguments, TierMap> context) throws InterruptedException
    {
        super.post(context);
    }

    // Each entry maps an application tier name (key) to an environment tier name (value). Both
    // tiers are resolved from the context and linked through createOrUpdate, and each resulting
    // mapping gets the same revision id as the map. A null or empty mappings argument leaves the
    // map's mappings untouched.
    void createMappings(
        @NotNull OperationContext<CreateOrModifyTierMapArguments, TierMap> context,
        @NotNull TierMap map,
        UUID  revId)
        throws InterruptedException
    {
        CreateOrModifyTierMapArguments args = context.getArguments();

        Map<String, String> mappings = CollectionUtil.nullToEmpty(args.getTierMappings());

        if (mappings.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            String applicationTierName = entry.getKey();
            String environmentTierName = entry.getValue();

            ApplicationTier applicationTier = getApplicationTier(context, applicationTierName);
            EnvironmentTier environmentTier = getEnvironmentTier(context, environmentTierName);

            TierMapping tMapping = m_tierMappingFactory.createOrUpdate(map, applicationTier, environmentTier);
            tMapping.setRevisionId(revId);
        }
    }
}
