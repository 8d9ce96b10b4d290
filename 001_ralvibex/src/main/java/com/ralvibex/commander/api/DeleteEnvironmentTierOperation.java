/*
 * Deletes one environment tier addressed by project, environment and tier name, and requires
 * modify privilege on the environment. perform runs the superclass step first, then looks the tier
 * up with loadOptional. It hands the tier to the tier factory only when one is found, so deleting
 * a tier that is not there still reports success.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * DeleteEnvironmentTier
 */
@Api(
        description = "Deletes an environment tier.",
        mode = CrudMode.DELETE
)
@Permission(
        privilege = Privilege.modify,
        type = Environment.class
)
@RestMapping(
        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}",
        method = HttpMethod.DELETE
)
public class DeleteEnvironmentTierOperation extends AbstractEnvironmentTierOperation<EnvironmentTierArguments, Void> {

    /**
     * Passes the arguments class to the superclass and fixes the CRUD mode to DELETE for this
     * operation.
     */
    public DeleteEnvironmentTierOperation() {
        super( EnvironmentTierArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<EnvironmentTierArguments, Void> context ) throws InterruptedException {
        super.perform( context );

        // A null result means no tier matched, so the factory call is skipped instead of failing
        // the request.
        final EnvironmentTier environmentTier = m_entityLocator.loadOptional( context );
        if ( environmentTier != null) {
            m_environmentTierFactory.delete( environmentTier );
        }
        context.setOutcome(new SuccessWithoutResult());
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getLabel( @org.jetbrains.annotations.NotNull final OperationContext context ) {
        return super.getLabel( context );
    }

}
