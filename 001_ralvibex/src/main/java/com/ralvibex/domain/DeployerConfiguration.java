/*
 * Declares the settings a deployer application uses in one stage. These are the stage name, the
 * target environment or environment template with its project, and the stored actual parameters,
 * together with the transient inputs and results of a validation.
 */
package com.ralvibex.domain;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where and with what parameters a deployer application deploys in one stage.
 */
public interface DeployerConfiguration extends ProtectedEntity, ActualParameterContainer {
    @NotNull
    DeployerApplication getDeployerApplication();

    void setDeployerApplication(@NotNull DeployerApplication deployerApplication);

    @NotNull
    String getStageName();

    void setStageName(@NotNull String stageName);

    @Nullable
    String getEnvironmentName();

    void setEnvironmentName(@Nullable String environmentName);

    @Nullable
    String getEnvironmentTemplateName();

    void setEnvironmentTemplateName(@Nullable String environmentTemplateName);

    @Nullable
    String getEnvProjectName();

    void setEnvProjectName(@Nullable String envProjectName);

    /**
     * The stored parameters as a property sheet, or null when none are set.
     */
    @Nullable
    PropertySheet getActualParameters();

    void setActualParameters(@Nullable PropertySheet actualParameters);

    /**
     * The parameters a validation checks in place of the stored ones.
     */
    void setActualParametersToValidate(@Nullable Map<String, String> actualParameters);

    /**
     * Attaches the errors that a validation found to this configuration; null clears them.
     */
    void setValidationErrors(@Nullable Collection<DeployerValidationRule.ValidationError> validationErrors);
}
