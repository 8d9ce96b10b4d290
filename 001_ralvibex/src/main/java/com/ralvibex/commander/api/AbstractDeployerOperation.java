/*
 * Shared lookups for deployer operations. They load the application named in the arguments, the
 * release and the deployer attached to it, and the deployer application that links a deployer to
 * an application. Application and release are found through the entity locator with project-scoped
 * specifiers, using loadRequired. loadDeployerApplication turns both a missing deployer and an
 * unmatched application into one NoSuchDeployerApplication error.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.DeployerApplicationFactory;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.Release;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractDeployerOperation<A extends ProjectArguments, R> extends AbstractProjectOperation<A, R>
{
    /**
     * The deployerApplicationFactory
     */
    @Lazywired
    protected DeployerApplicationFactory m_deployerApplicationFactory;


    protected AbstractDeployerOperation()
    {
    }

    protected AbstractDeployerOperation(@NotNull Class<A> argClass, EntityType... types)
    {
        super(argClass, types);
    }

    @NotNull
    protected Application loadApplication(@NotNull OperationContext<? extends DeployerContainerArguments, ?> context) throws InterruptedException
    {
        DeployerContainerArguments args = context.getArguments();
        // The application may live in another project than the operation's own, through
        // applicationProjectName.
        String applicationProjectName = getApplicationProjectName(args);
        Application application = m_entityLocator.loadRequired(context,
                                    Type.application.specifier(Type.project.specifier(applicationProjectName),
                                                                      (String) args.get(ArgumentName.applicationName)));
        return application;
    }

    @Nullable
    protected Deployer loadDeployer(final OperationContext<? extends DeployerContainerArguments, ?> context) throws InterruptedException
    {
        // loadRelease throws when the release name is missing, but the release may have no
        // deployer. That is why this result is nullable.
        Release release = loadRelease(context);
        return release.getDeployer();
    }

    @NotNull
    protected DeployerApplication loadDeployerApplication(@Nullable Deployer deployer, @NotNull Application application) throws InterruptedException
    {
        DeployerApplication deployerApplication = null;

        if (deployer != null) {
            deployerApplication = m_deployerApplicationFactory.findByApplication(deployer, application);
        }

        // Both failure cases map to the same error, so the possibly null result of loadDeployer
        // can be passed in directly without a separate check.
        if (deployer == null || deployerApplication == null) {
            throw EcException.code(ErrorCodes.NoSuchDeployerApplication)
                             .message("No deployer application found for application '%s' of project '%s'", application.getName(), application.getProject().getName())
                        .build();
        }

        return deployerApplication;
    }

    @NotNull
    protected Release loadRelease(@NotNull OperationContext<? extends DeployerContainerArguments, ?> context) throws InterruptedException
    {
        final DeployerContainerArguments args = context.getArguments();
        final String releaseName = args.getReleaseName();

        // A null release name is rejected before any entity lookup is tried.
        if (releaseName == null) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                             .message("Please specify the release name.")
                             .build();
        }

        // The release is always looked up in the operation's projectName, never in
        // applicationProjectName.
        final String releaseProjectName = args.getProjectName();

        final Release release = m_entityLocator.loadRequired(context,
                               Type.release.specifier(Type.project.specifier(releaseProjectName),
                                                              args.getReleaseName()));

        return release;
    }

    /**
     * Example: applicationProjectName blank or absent with projectName "Default" gives "Default";
     * a non-blank applicationProjectName wins.
     */
    protected String getApplicationProjectName(DeployerContainerArguments args)
    {
        return StringUtils.defaultIfBlank((String) args.get(ArgumentName.applicationProjectName), args.getProjectName());
    }
}
