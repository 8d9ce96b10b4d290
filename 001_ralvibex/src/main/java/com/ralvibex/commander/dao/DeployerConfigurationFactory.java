/*
 * Builds a deployer application's configuration for one pipeline stage and checks it. create links
 * both ways: the configuration points at its application, and the application's stage map holds
 * the configuration under the stage name. validate returns the errors it finds rather than
 * throwing. It checks the environment part, the parameter part, or both, by validation type, and
 * parametersOf picks which parameter values are checked.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.DeployerConfigurationImpl;
import com.ralvibex.domain.DeployerValidationRule.ValidationError;
import com.ralvibex.domain.DeployerValidationType;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Process;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Makes and validates the configurations of deployer applications for the stages of their
 * release's pipeline.
 */
public class DeployerConfigurationFactory {
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private JobFactory m_jobFactory;

    /**
     * A new configuration of the application for the stage.
     */
    @NotNull
    public DeployerConfiguration create(@NotNull DeployerApplication deployerApplication, @NotNull String stageName) {
        DeployerConfiguration configuration = new DeployerConfigurationImpl();
        configuration.setDeployerApplication(deployerApplication);
        configuration.setStageName(stageName);
        // put replaces any configuration already under this stage name, so creating twice for one
        // stage leaves only the newest in the map.
        deployerApplication.getDeployerConfigurations().put(stageName, configuration);
        return configuration;
    }

    /**
     * What the configuration breaks: for the environment, it must name an environment or template
     * of its project that exists; for the parameters, they must fit those of its application's
     * process.
     */
    @NotNull
    public Collection<ValidationError> validate(@NotNull DeployerConfiguration configuration,
                                                @NotNull DeployerValidationType validationType) {
        Collection<ValidationError> errors = new ArrayList<>();
        // Both checks run unless the type is PARAMETERS, which skips this environment part, or
        // ENVIRONMENT, which skips the parameter part below.
        if (validationType != DeployerValidationType.PARAMETERS) {
            // The configuration's own environment project wins; with it null and the application
            // in project "P", names are looked up in "P".
            String projectName = configuration.getEnvProjectName() != null ? configuration.getEnvProjectName()
                    : configuration.getDeployerApplication().getApplicationProjectName();
            String environment = configuration.getEnvironmentName();
            String template = configuration.getEnvironmentTemplateName();
            if (environment == null && template == null) {
                errors.add(new ValidationError("MissingEnvironment", "No environment is given for stage '"
                        + configuration.getStageName() + "'"));
            } else if (template != null) {
                if (m_environmentTemplateFactory.findByName(projectName, template) == null) {
                    errors.add(new ValidationError("NoSuchEnvironmentTemplate", "No environment template '" + template
                            + "' in project '" + projectName + "'"));
                }
            } else if (m_environmentFactory.findByName(projectName, environment) == null) {
                errors.add(new ValidationError("NoSuchEnvironment", "No environment '" + environment + "' in project '"
                        + projectName + "'"));
            }
        }
        String processName = configuration.getDeployerApplication().getProcessName();
        Process process = processName == null ? null
                : configuration.getDeployerApplication().getApplication().getProcess(processName);
        // With no process name, or a name the application lacks, process is null and no parameter
        // error is added here.
        if (validationType != DeployerValidationType.ENVIRONMENT && process != null) {
            try {
                m_jobFactory.validateParameters(process, processName, parametersOf(configuration));
            } catch (FormalParameterException e) {
                // One try around one call, so at most one parameter error is recorded, carrying
                // the exception's code and message.
                errors.add(new ValidationError(e.getErrorCode().toString(), e.getMessage()));
            }
        }
        return errors;
    }

    @NotNull
    private static Map<String, String> parametersOf(@NotNull DeployerConfiguration configuration) {
        // Parameters set aside for validation take precedence over the stored actual parameters.
        Map<String, String> toValidate = ((DeployerConfigurationImpl) configuration).getActualParametersToValidate();
        if (toValidate != null) {
            return toValidate;
        }
        // With no stored parameters an empty map is validated instead of skipping the check.
        return configuration.getActualParameters() == null ? new HashMap<>()
                : PropertyUtil.fromProperties(configuration.getActualParameters());
    }
}
