/*
 * Read-only operation that lists every tier of one environment. It runs the base perform, loads
 * the parent environment from the project and environment names in the path, and drains the
 * factory's iterator into a list. That list is returned as a successful outcome with the Details
 * view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve all environment tiers in an environment.",
        mode = CrudMode.READ
)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}/environmentTiers",
        resource = "environmentTier")
public class GetEnvironmentTiersOperation extends EntityCrudSupport<EnvironmentArguments, Collection<EnvironmentTier>> {
    @Lazywired
    private EnvironmentFactory m_environmentFactory;

    public GetEnvironmentTiersOperation() {
        // Uses the container types of environment tiers, so the arguments resolve to the owning
        // Environment that perform loads.
        super(EnvironmentArguments.class, Type.environmentTier.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentArguments, Collection<EnvironmentTier>> context)
            throws InterruptedException {
        super.perform(context);

        // The environment is located from the projectName and environmentName path values.
        Environment environment = m_entityLocator.loadRequired(context);
        Collection<EnvironmentTier> results = new ArrayList<>();
        // The iterator is closed when this block exits, so each tier is added to results before
        // then; an environment without tiers gives an empty list.
        try (ResultsIterator<EnvironmentTier> environmentTiers =
                     m_environmentFactory.findEnvironmentTiers(context, environment)) {
            for (EnvironmentTier environmentTier : environmentTiers) {
                results.add(environmentTier);
            }
        }

        // The Details view class controls how the tiers are serialized.
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }
}
