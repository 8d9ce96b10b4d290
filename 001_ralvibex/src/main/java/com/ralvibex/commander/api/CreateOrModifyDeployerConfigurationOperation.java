/*
 * Creates or updates the deployer configuration that links a release's deployer application to one
 * stage. perform lets the base class run first. It then loads the release, its deployer, the
 * application and the stage, and reuses the configuration found for that application and stage or
 * makes a new one. Next it applies the environment arguments and the actual parameters, and
 * attaches the validation errors before returning the configuration as the result. setEnvArgValue
 * sets each environment field together with the env project name, and clears that name once
 * neither environment field holds a value.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.DeployerValidationRule;
import com.ralvibex.domain.DeployerValidationType;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(description = "Adds deployer configuration to the deployer application.", mode = CrudMode.CREATE),
        @Api(description = "Modifies deployer configuration associated with a deployer application.", mode = CrudMode.UPDATE)
})
@DslMapping(method = "deployerConfiguration", positionalArguments = "applicationName")
@Permission(privilege = Privilege.modify,
            modes = {CrudMode.CREATE, CrudMode.UPDATE},
            type = Release.class)
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/releases/{releaseName}/deployerApplications/{applicationName}/deployerConfigurations",
                     method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/releases/{releaseName}/deployerApplications/{applicationName}/deployerConfigurations/stage/{stageName}",
                     method = HttpMethod.PUT
        )
})
public class CreateOrModifyDeployerConfigurationOperation
        extends AbstractDeployerConfigurationOperation<CreateOrModifyDeployerConfigurationArguments,
        DeployerConfiguration> {

    @Lazywired
    private DeployerConfigurationFactory m_deployerConfigurationFactory;

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;


    public CreateOrModifyDeployerConfigurationOperation() {
        super(CreateOrModifyDeployerConfigurationArguments.class);
    }


    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyDeployerConfigurationArguments, DeployerConfiguration> context)
            throws InterruptedException
    {

        super.perform(context);

        CreateOrModifyDeployerConfigurationArguments args = context.getArguments();

        Release release = loadRelease(context);
        Deployer deployer = release.getDeployer();
        Application application = loadApplication(context);
        DeployerApplication deployerApplication = loadDeployerApplication(deployer, application);
        Stage stage = loadStage(context, release);

        // When no configuration exists for this application and stage, one is created here, so the
        // same steps handle both the POST and the PUT mapping.
        DeployerConfiguration deployerConfiguration = loadDeployerConfiguration(deployerApplication, stage);
        if (deployerConfiguration == null) {
            deployerConfiguration = m_deployerConfigurationFactory.create(deployerApplication, stage.getName());
        }

        // Environment fields and actual parameters are applied before validation, so the
        // validation below sees both changes.
        updateDeployerConfigurationProperties(deployerConfiguration, args);
        updateActualParameters(context, deployerConfiguration);

        // Validation errors are stored on the configuration instead of being thrown, so the
        // outcome below is a success even when rules fail.
        Collection<DeployerValidationRule.ValidationError> validationErrors =
                m_deployerConfigurationFactory.validate(deployerConfiguration, DeployerValidationType.ALL);
        deployerConfiguration.setValidationErrors(validationErrors);

        context.setOutcome(new SuccessWithResult(deployerConfiguration));
    }

    private void updateActualParameters(
            OperationContext<CreateOrModifyDeployerConfigurationArguments, ?> context,
            DeployerConfiguration deployerConfiguration)
    throws InterruptedException
    {
        // A null parameter map becomes an empty one, so the factory always receives a map; the
        // boxed clear flag is unboxed before the call.
        Map<String, String> actualParametersMap = CollectionUtil.nullToEmpty(
                context.getArguments().getActualParameters());

        PropertySheet actualParameters = m_actualParameterFactory.handleActualParameters(deployerConfiguration,
                ConvertUtil.unbox(context.getArguments().getClearActualParameters()),
                actualParametersMap);
        // The property sheet returned by the factory replaces the configuration's actual
        // parameters.
        deployerConfiguration.setActualParameters(actualParameters);
    }

    private void updateDeployerConfigurationProperties(@NotNull DeployerConfiguration config,
                                                       @NotNull CreateOrModifyDeployerConfigurationArguments args)
    {
        setEnvArgValue(args, ArgumentName.environmentName, config, config::setEnvironmentName);
        setEnvArgValue(args, ArgumentName.environmentTemplateName, config, config::setEnvironmentTemplateName);
    }

    // When the argument is absent, the field and the env project name are left unchanged. A value
    // of "null" in any case, such as "NULL", clears the field. After the setter runs, the env
    // project name from getEnvProjectName is stored, unless both environment name and template
    // name are now null, in which case it is cleared too. For example, clearing environmentName
    // while a template name remains keeps the project name.
    private void setEnvArgValue(Arguments args, ArgumentName argName, DeployerConfiguration config,
                                Consumer<String> envSetter)
    {
        String val = (String)args.get(argName);
        if (val == null) {
            return;
        }
        String envProjectName = getEnvProjectName(args);
        if (isClearArgument(val)) {
            val = null;
        }
        envSetter.accept(val);
        if (config.getEnvironmentName() == null && config.getEnvironmentTemplateName() == null) {
            envProjectName = null;
        }
        config.setEnvProjectName(envProjectName);
    }

    // The comparison ignores case and matches only the literal text "null"; callers pass only
    // non-null values here.
    private static boolean isClearArgument(String argValue)
    {
        return StringUtils.equalsIgnoreCase(argValue, "null");
    }

    // Returns the base class label unchanged.
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
