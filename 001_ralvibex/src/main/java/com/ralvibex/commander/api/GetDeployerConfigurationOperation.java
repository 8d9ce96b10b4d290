/*
 * Returns the deployer configuration of one application for one stage of a release, with its
 * validation errors attached. perform loads the release and its deployer and checks that the named
 * stage belongs to the release. It then loads the application and finds the deployer application
 * that joins the deployer and the application. The configuration is picked by stage name. When
 * none exists for that stage, the outcome is a success holding null and validation is skipped.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.DeployerValidationRule;
import com.ralvibex.domain.DeployerValidationType;
import com.ralvibex.domain.Release;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get a deployer configuration",
        mode = CrudMode.READ
)
@Permission(type = Release.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/releases/{releaseName}/stages/{stageName}/deployerApplications/{applicationName}")
public class GetDeployerConfigurationOperation extends AbstractDeployerConfigurationOperation<DeployerConfigurationArguments, DeployerConfiguration> {

    /**
     * This factory is separate from the inherited deployer application factory and is used here
     * only to validate the configuration found.
     */
    @Lazywired
    private DeployerConfigurationFactory m_deployerConfigurationFactory;

    public GetDeployerConfigurationOperation() {
        super(DeployerConfigurationArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<DeployerConfigurationArguments, DeployerConfiguration> context) throws InterruptedException {
        super.perform(context);

        DeployerConfigurationArguments args = context.getArguments();
        DeployerConfiguration deployerConfiguration = null;

        Release release = loadRelease(context);
        Deployer deployer = release.getDeployer();

        // Ensures the stage exists in the release
        loadStage(context, release);
        Application application = loadApplication(context);
        DeployerApplication deployerApplication = m_deployerApplicationFactory.findByApplication(deployer, application);
        // The lookup uses the stage name from the arguments, not the loaded Stage object, so the
        // stage check above serves only to confirm that the stage exists.
        deployerConfiguration = deployerApplication.getDeployerConfiguration(args.getStageName());

        if (null != deployerConfiguration) {
            // Validation uses DeployerValidationType.ALL, and the returned errors are stored on
            // the configuration object that the outcome carries.
            final Collection<DeployerValidationRule.ValidationError> validationErrors = m_deployerConfigurationFactory.validate(deployerConfiguration, DeployerValidationType.ALL);
            deployerConfiguration.setValidationErrors(validationErrors);
        }

        context.setOutcome(new SuccessWithResult(deployerConfiguration));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
