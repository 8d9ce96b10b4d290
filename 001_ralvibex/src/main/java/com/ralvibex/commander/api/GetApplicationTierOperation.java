/*
 * Read-only API operation that resolves one application tier from its project, application and
 * tier names and returns it. After the base perform step, the entity locator loads the tier, which
 * becomes the successful outcome. Access requires read on ApplicationTier.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Find a application tier by name.",
        mode = CrudMode.READ
)
@Permission(
        privilege = Privilege.read,
        type = ApplicationTier.class
)
@RestMapping("/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}")
public class GetApplicationTierOperation
    extends AbstractApplicationTierOperation<GetApplicationTierArguments, ApplicationTier>
{
    public GetApplicationTierOperation()
    {
        super(GetApplicationTierArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<GetApplicationTierArguments, ApplicationTier> context)
        throws InterruptedException
    {
        super.perform(context);
        // The cast assumes the entity located from the context's arguments is an ApplicationTier.
        ApplicationTier tier = (ApplicationTier) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(tier));
    }

    @Override
    @NotNull
    public String getLabel(
        @NotNull OperationContext context)
    {
        // Returns the inherited label unchanged.
        return super.getLabel(context);
    }
}
