/*
 * Validates a deployer configuration described entirely by the request, without loading a stored
 * one. perform resolves the release, stage, application and the release's deployer application,
 * then builds an unsaved configuration from the arguments. It runs the factory's validation rules
 * for the chosen validation type and returns that configuration with its validation errors
 * attached. The whole run is a read-only transaction and needs only read privilege.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.DeployerConfigurationImpl;
import com.ralvibex.domain.DeployerValidationRule;
import com.ralvibex.domain.DeployerValidationType;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.ObjectUtil;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Validate deployer configuration", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = DeployerConfiguration.class)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}/stages/{stageName}/deployerApplications/{applicationName}", method = HttpMethod.POST, resource = "deployerConfiguration", parameters = "request=validate")
public class ValidateDeployerOperation extends AbstractDeployerConfigurationOperation<ValidateDeployerArguments, DeployerConfiguration> {

    /**
     * Runs the validation rules and returns the errors found.
     */
    @Lazywired
    private DeployerConfigurationFactory m_deployerConfigurationFactory;

    public ValidateDeployerOperation() {
        super(ValidateDeployerArguments.class);
        // Marks the operation as a read even though it is mapped to HTTP POST.
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ValidateDeployerArguments, DeployerConfiguration> context) throws InterruptedException {
        super.perform(context);

        ValidateDeployerArguments args = context.getArguments();
        Release release = loadRelease(context);
        loadStage(context, release);
        Application application = loadApplication(context);
        // The deployer application is looked up from the release's deployer and the requested
        // application.
        DeployerApplication deployerApplication = loadDeployerApplication(release.getDeployer(), application);

        // The placeholder is never saved here; it only carries the request's values to the
        // validator.
        DeployerConfiguration deployerConfiguration = createPlaceholderConfig(args);
        deployerConfiguration.setDeployerApplication(deployerApplication);

        DeployerValidationType validationType = getDeployerValidationType(args);

        Collection<DeployerValidationRule.ValidationError> validationErrors = m_deployerConfigurationFactory.validate(deployerConfiguration, validationType);
        deployerConfiguration.setValidationErrors(validationErrors);

        // Validation errors do not fail the operation: the outcome is a success whose result
        // carries the errors.
        context.setOutcome(new SuccessWithResult<DeployerConfiguration>(deployerConfiguration));
    }

    @Override
    protected DeployerConfiguration loadDeployerConfiguration(@NotNull DeployerApplication deployerApplication, @NotNull Stage stage) throws InterruptedException {
        // perform builds its configuration from the arguments, so no stored configuration is
        // loaded through this hook.
        return null;
    }

    private DeployerConfiguration createPlaceholderConfig(ValidateDeployerArguments args) {
        DeployerConfiguration config = new DeployerConfigurationImpl();
        config.setEnvironmentName(args.getEnvironmentName());
        config.setStageName(args.getStageName());
        config.setEnvProjectName(getEnvProjectName(args));
        config.setEnvironmentTemplateName(args.getEnvironmentTemplateName());
        // A missing parameter map becomes an empty one, so a request without parameters validates
        // against an empty map.
        Map<String, String> actualParameters = CollectionUtil.nullToEmpty(args.getActualParameters());
        config.setActualParametersToValidate(actualParameters);
        return config;
    }

    @Nullable
    private DeployerValidationType getDeployerValidationType(@NotNull ValidateDeployerArguments args) {
        // For example, a request without validationType yields ALL, while PARAM is returned as
        // given.
        return ObjectUtil.firstNonNull(args.getValidationType(), DeployerValidationType.ALL);
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
