/*
 * Lists the deployer configurations of a release, optionally narrowed to one application and one
 * stage, with validation errors attached to each. perform loads the release and returns an empty
 * list at once if the release has no deployer. Otherwise it picks the deployer applications to
 * scan, either all of them or only the one for the named application. It loads the stage when a
 * stage name is given and gathers configurations from each chosen application. A last pass
 * validates each gathered configuration and stores its errors on it.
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
import com.ralvibex.domain.Stage;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Gets all the configurations in the deployer",
        mode = CrudMode.READ
)
@Permission(type = Release.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}/stages/{stageName}/deployerConfigurations", resource = "deployerConfiguration")
public class GetDeployerConfigurationsOperation extends AbstractDeployerConfigurationOperation<GetDeployerConfigurationsArguments, Collection<DeployerConfiguration>> {

    @Lazywired
    private DeployerConfigurationFactory m_deployerConfigurationFactory;

    public GetDeployerConfigurationsOperation() {
        super(GetDeployerConfigurationsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetDeployerConfigurationsArguments, Collection<DeployerConfiguration>> context) throws InterruptedException {
        super.perform(context);

        GetDeployerConfigurationsArguments args = context.getArguments();

        Collection<DeployerConfiguration> deployerConfigurations = new ArrayList<>();
        Release release = loadRelease(context);
        Deployer deployer = release.getDeployer();
        // A release without a deployer is a success with an empty list, not an error.
        if (deployer == null) {
            context.setOutcome(new SuccessWithResult(deployerConfigurations));
            return;
        }

        Collection<DeployerApplication> deployerApplications = Collections.emptyList();

        // With no application name, every deployer application is scanned. With a name, the
        // application is loaded and only its deployer application is kept; if the deployer has
        // none for it, the list stays empty.
        if (args.getApplicationName() == null) {
            deployerApplications = CollectionUtil.nullToEmpty(deployer.getDeployerApplications());
        } else {
            Application application = loadApplication(context);
            DeployerApplication deployerApplication = m_deployerApplicationFactory.findByApplication(deployer, application);
            if (deployerApplication != null) {
                deployerApplications = Collections.singletonList(deployerApplication);
            }
        }

        Stage stage = null;
        if (args.getStageName() != null) {
            // loadStage checks the stage against the release, and the loaded stage's name is then
            // used for the lookup in each application.
            stage = loadStage(context, release);
        }

        // Example: two applications, each with configurations for stages dev and prod. Filtering
        // on stage prod gives two entries, one per application, while no stage gives all four.
        for (DeployerApplication deployerApplication : deployerApplications) {
            if (stage != null) {
                DeployerConfiguration deployerConfiguration = deployerApplication.getDeployerConfiguration(stage.getName());
                if (deployerConfiguration != null) {
                    deployerConfigurations.add(deployerConfiguration);
                }
            } else {
                // An application whose configuration map is null adds nothing.
                if (deployerApplication.getDeployerConfigurations() != null) {
                    deployerConfigurations.addAll(deployerApplication.getDeployerConfigurations().values());
                }
            }
        }

        // Validation runs as a separate pass over the gathered list, so each returned
        // configuration carries its errors; an empty list skips it.
        for (DeployerConfiguration deployerConfiguration : deployerConfigurations) {
            final Collection<DeployerValidationRule.ValidationError> validationErrors = m_deployerConfigurationFactory.validate(deployerConfiguration, DeployerValidationType.ALL);
            deployerConfiguration.setValidationErrors(validationErrors);
        }

        context.setOutcome(new SuccessWithResult(deployerConfigurations));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
