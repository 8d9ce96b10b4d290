/*
 * Lists the resources of one named resource pool, filtered by read permission and sorted by name.
 * validateArguments runs before perform. It resolves the pool name from resourcePoolName, falling
 * back to pool, and rejects the request when both are empty. It then stores a resourcePool entity
 * specifier and only after that runs the base validation. perform resolves the name the same way
 * and loads the pool optionally. If the pool is missing it ends with a null result. Otherwise it
 * fetches the pool's resource provider, prepares the provider with the optional job step, and
 * filters, sorts and returns what the provider yields.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceProvider;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Orderings;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return the list of resources in a pool.",
        mode = CrudMode.READ
)
@Permission(type = ResourcePool.class, privilege = Privilege.read)
@RestMapping(value = "/resourcePools/{resourcePoolName}/resources",
        resource = "resource")
public class GetResourcesInPoolOperation extends EntityCrudSupport<GetResourcesInPoolArguments, Collection<Resource>> {

    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;

    public GetResourcesInPoolOperation() {
        // Registers the resource pool entity type with the base class.
        super(GetResourcesInPoolArguments.class,
                new EntityType[] {Type.resourcePool});
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetResourcesInPoolArguments, Collection<Resource>> context)
            throws InterruptedException
    {
        super.perform(context);

        final GetResourcesInPoolArguments args = context.getArguments();

        // Uses the same fallback as validateArguments. For example, an empty resourcePoolName with
        // pool "build" resolves to "build".
        String poolName = args.getResourcePoolName();
        if (StringUtil.isEmpty(poolName)) {
            poolName = args.getPool();
        }
        final ResourcePool pool = (ResourcePool)
            m_entityLocator.loadOptional(context, Type.resourcePool.specifier(poolName));

        // A missing pool is reported as a success whose result is null, not as an error.
        if (null == pool) {
            // No such pool: the result is null
            context.setOutcome(new SuccessWithResult<Collection<Resource>>(null));
            return;
        }

        // The provider is looked up by the loaded pool's own name, not by the raw argument.
        ResourceProvider provider = m_resourcePoolFactory.getResourceProvider(pool.getName());
        assert ((provider != null));
        // The job step is optional and may be null. It is the context object that the getJobStepId
        // argument documents for orderingFilter expansions, and it is handed to prepare unchanged.
        JobStep jobStep = (JobStep) m_entityLocator.loadOptional(context, Type.jobStep);
        // prepare is called before the provider is iterated by the filter below.
        provider.prepare(context, jobStep);
        List<Resource> resources = new ArrayList<>();
        // The Guava filter is lazy: each resource's permission is checked as addAll walks the
        // provider.
        Iterables.addAll(resources, Iterables.filter(provider, new Predicate<Resource>() {
            @Override
            public boolean apply(@Nullable Resource resource) {
                return m_permissionAspect.evaluate(context, Privilege.read, resource).isAllowed();
            }
        }));
        // Sorting happens after filtering, so only visible resources are ordered, using the
        // nameable comparator.
        Collections.sort(resources, Orderings.nameable());
        context.setOutcome(new SuccessWithResult<>(resources, InfosetViews.Details.class));
    }

    @Override
    public void validateArguments(
            @NotNull OperationContext<GetResourcesInPoolArguments, Collection<Resource>> context
    ) throws InterruptedException {

        GetResourcesInPoolArguments args = context.getArguments();
        String name = args.getResourcePoolName();
        // Falls back to pool when resourcePoolName is empty, the same rule perform applies.
        if (StringUtil.isEmpty(name)) {
            name = args.getPool();
        }
        // When both names are empty the error is located at the resourcePoolName argument, even
        // though pool was the last one tried.
        if (StringUtil.isEmpty(name)) {
            throw EcException.code(ErrorCodes.InvalidResourcePoolName)
                .location(context.getArgumentSource(ArgumentName.resourcePoolName))
                .message("'resourcePoolName' is required and must be between 1 and 255 characters")
                .build();
        }
        // The specifier records the resolved name under the resourcePoolName locator, whichever
        // argument supplied it.
        context.setEntitySpecifier(
            EntitySpecifierBuilder.ofType(Type.resourcePool)
                .locator(ArgumentName.resourcePoolName)
                .value(name)
                .build()
        );
        // Base validation runs after the specifier is set, so it sees the resolved pool.
        super.validateArguments(context);
    }
}
