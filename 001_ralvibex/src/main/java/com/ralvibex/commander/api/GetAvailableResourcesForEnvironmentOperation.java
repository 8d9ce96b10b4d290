/*
 * Answers the availableResources request with either resource pools or resources, picked by the
 * objectTypeToReturn argument. validateArguments rejects any value other than null, "resources" or
 * "resourcePools". perform then sends "resourcePools" to the resource pool factory and every other
 * value, including null, to the resource factory. Either collection is returned as a
 * SuccessWithResult rendered with the Details infoset view, inside a read-only transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Retrieve all resources or resource pools that are not dynamic.",
    mode        = CrudMode.READ)

@RestMappings({
    // Both mappings share one path and differ only in the request query parameter and the resource
    // they are filed under.
    @RestMapping(value = "/availableResources", parameters ="request=resourceForEnvironment",     resource = "resource"),
    @RestMapping(value = "/availableResources", parameters ="request=resourcePoolsForEnvironment", resource = "resourcePool")
})

public class GetAvailableResourcesForEnvironmentOperation extends EntityCrudSupport<GetAvailableResourcesForEnvironmentArguments, Collection<Entity>>
{
    // Matched with equals, so case counts: "ResourcePools" is not this value and fails validation.
    @NonNls private static final String OBJECT_TYPE_RESOURCE_POOL = "resourcePools";

    /*~ ------------------------------------------------------------------------------------------------
        I N S T A N C E    D A T A
    */ //~ Instance fields .............................................................................

    @Lazywired private ApplicationFactory m_applicationFactory;
    // Used by perform for the default resources branch.
    @Lazywired private ResourceFactory m_resourceFactory;
    // Used by perform only when objectTypeToReturn is exactly "resourcePools".
    @Lazywired private ResourcePoolFactory m_resourcePoolFactory;

    /*~ ------------------------------------------------------------------------------------------------
        C O N S T R U C T O R S
    */ //~ Constructors .................................................................................

    public GetAvailableResourcesForEnvironmentOperation()
    {
        super(GetAvailableResourcesForEnvironmentArguments.class, Type.resource.getContainers());

        setMode(CrudMode.READ);
    }

    /*~ ------------------------------------------------------------------------------------------------
        O P E R A T I O N    S U P P O R T
    */ //~ Operation support ..............................................................................

    @Override @Transactional(readOnly = true)
    public void perform(
        @NotNull final OperationContext<GetAvailableResourcesForEnvironmentArguments, Collection<Entity>> context)
        throws InterruptedException
    {
        super.perform(context);

        final GetAvailableResourcesForEnvironmentArguments  args               = context.getArguments();
        // BooleanUtils.toBoolean maps null to false, so an omitted includePoolUsage means pool
        // usage is not included.
        final Boolean                                       includePoolUsage   = BooleanUtils.toBoolean(args.getIncludePoolUsage());
        final Collection<Entity>                            result;

        // Only the exact string "resourcePools" picks pools. Null and "resources" both fall
        // through to the resource branch.
        if (args.getObjectTypeToReturn() != null && OBJECT_TYPE_RESOURCE_POOL.equals(args.getObjectTypeToReturn()))
        {
            // includePoolUsage is passed only here and has no effect when resources are returned.
            result = m_resourcePoolFactory.getAvailableResourcePoolsForEnvironment(includePoolUsage);
        }
        else // Default object type to return is resource
        {
            result = m_resourceFactory.getAvailableResourcesForEnvironment();
        }

        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }

    @Override
    public void validateArguments(
        @NotNull final OperationContext<GetAvailableResourcesForEnvironmentArguments, Collection<Entity>> context)
        throws InterruptedException
    {
        final GetAvailableResourcesForEnvironmentArguments args = context.getArguments();

        // A null value passes. For example, "resourcepools" throws InvalidArgument located at the
        // objectTypeToReturn argument source.
        if (   args.getObjectTypeToReturn() != null
               && ! OBJECT_TYPE_RESOURCE_POOL.equals(args.getObjectTypeToReturn())
               && ! "resources".equals(args.getObjectTypeToReturn()))
        {
            throw EcException
                    .code      (ErrorCodes.InvalidArgument)
                    .location  (context.getArgumentSource(ArgumentName.objectTypeToReturn))
                    .message   ("ObjectTypeToReturn has to be one of 'resources' or 'resourcePools'")
                    .build();
        }
    }
}
