/*
 * Read-only operation that returns one environment tier, identified by project, environment and
 * tier names in the path. It requires read privilege on EnvironmentTier, runs the base perform,
 * then loads the tier and reports it with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve an environment tier by name.",
        mode = CrudMode.READ
)
@Permission(type = EnvironmentTier.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}")
public class GetEnvironmentTierOperation
        extends AbstractEnvironmentTierOperation<EnvironmentTierArguments, EnvironmentTier> {
    public GetEnvironmentTierOperation() {
        super(EnvironmentTierArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentTierArguments, EnvironmentTier> context)
            throws InterruptedException {
        super.perform(context);

        // The locator resolves the tier from the three path names held in the arguments.
        EnvironmentTier environmentTier = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(environmentTier, InfosetViews.Details.class));
    }

    /**
     * Delegates straight to the base label; the override leaves the behaviour unchanged.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
