/*
 * Handles DELETE on a stage's deployer configuration within a release: it walks from the deployer
 * to the deployer application for the named application, then to that application's configuration
 * for the stage, and removes it. Each missing link along the way is silently tolerated.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.Release;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * The stage name in the path selects which of the application's configurations is removed.
 */
@Api(description = "Removes a deployer configuration")
@Permission(type = Release.class, privilege = Privilege.modify)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}/stages/{stageName}/deployerConfigurations",
             method = HttpMethod.DELETE,
             resource = "deployerConfiguration")
public class RemoveDeployerConfigurationOperation
    extends AbstractDeployerConfigurationOperation<DeployerConfigurationArguments, Void> {

    private static final Log log = LogFactory.getLog(RemoveDeployerConfigurationOperation.class);

    public RemoveDeployerConfigurationOperation() {
        super(DeployerConfigurationArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull final OperationContext<DeployerConfigurationArguments, Void> context)
        throws InterruptedException {
        super.perform(context);

        DeployerConfigurationArguments args = context.getArguments();
        Deployer deployer = loadDeployer(context);
        // A missing deployer or a null application list ends the walk early; the call still
        // succeeds.
        if (deployer != null && deployer.getDeployerApplications() != null) {
            Application application = loadApplication(context);
            // The factory finds the deployer's link to this application, or null if the
            // application was never added.
            DeployerApplication deployerApplication = m_deployerApplicationFactory.findByApplication(deployer, application);
            if (deployerApplication != null) {
                // The lookup is per stage, so configurations for other stages of the same
                // application stay in place.
                DeployerConfiguration deployerConfiguration = deployerApplication.getDeployerConfiguration(args.getStageName());
                if (deployerConfiguration != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(
                            "Removing deployer configuration for application '%s' from '%s' stage associated the release '%s'",
                            args.getApplicationName(), args.getStageName(), args.getReleaseName());
                    }
                    deployerApplication.removeDeployerConfiguration(deployerConfiguration);
                }
            }
        }

        // Success is reported whether or not a configuration was actually found and removed, so
        // repeating the DELETE is harmless.
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
