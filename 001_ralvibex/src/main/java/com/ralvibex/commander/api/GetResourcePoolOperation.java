/*
 * Reads one resource pool named in the URL path. The Permission annotation declares the read
 * privilege on ResourcePool. perform runs the base step, loads the pool through the inherited
 * entity locator and returns it as a success outcome rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class returns the resourcePool with the given name.
 */
@Api(
        description = "Retrieve a resource pool by name.",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = ResourcePool.class)
@RestMapping("/resourcePools/{resourcePoolName}")
public class GetResourcePoolOperation
        extends AbstractResourcePoolOperation<ResourcePoolArguments, ResourcePool> {
    //~ Constructors -----------------------------------------------------------

    public GetResourcePoolOperation() {
        super(ResourcePoolArguments.class, false);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<ResourcePoolArguments, ResourcePool> context)
            throws InterruptedException {
        super.perform(context);
        // The pool is resolved from the context's arguments inside the read-only transaction
        // declared on perform.
        ResourcePool resourcePool = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(resourcePool,
                    InfosetViews.Details.class));
    }
}
