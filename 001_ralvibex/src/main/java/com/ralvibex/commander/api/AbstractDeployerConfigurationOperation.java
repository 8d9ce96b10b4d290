/*
 * Helpers for operations on deployer configurations. loadStage resolves the named stage from the
 * pipeline of a release, and loadDeployerConfiguration takes that stage and checks whether its
 * configuration exists, as the current CRUD mode requires. getEnvProjectName chooses the project
 * that holds the environment, falling back to the operation's own project.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractDeployerConfigurationOperation<A extends DeployerContainerArguments, R> extends AbstractDeployerOperation<A, R>
{
    protected AbstractDeployerConfigurationOperation()
    {
    }

    protected AbstractDeployerConfigurationOperation(@NotNull Class<A> cls)
    {
        super(cls);
    }

    /**
     * Loads existing DeployerConfiguration. If mode is UPDATE and configuration is not found and exception is thrown.
     * If mode is CREATE and configuration is already exists throw exception
     *
     * @param deployerApplication
     * @throws InterruptedException
     */
    protected DeployerConfiguration loadDeployerConfiguration(@NotNull DeployerApplication deployerApplication, @NotNull Stage stage) throws InterruptedException
    {
        // Configurations are keyed by stage name on the deployer application, so a deployer
        // application has at most one configuration per stage name.
        final DeployerConfiguration deployerConfiguration = deployerApplication.getDeployerConfiguration(stage.getName());

        final CrudMode crudMode = getMode();

        // UPDATE needs an existing configuration and CREATE needs none. In any other mode the
        // lookup result is returned as it is, which may be null.
        if (crudMode == CrudMode.UPDATE && deployerConfiguration == null) {
            throw EcException.code(ErrorCodes.NoSuchDeployerConfiguration)
                             .message("No deployer configuration found for stage '%s' for application'%s'", stage.getName(), deployerApplication.getApplicationName())
                             .build();
        }

        if (crudMode == CrudMode.CREATE && deployerConfiguration != null) {
            throw EcException.code(ErrorCodes.DuplicateDeployerConfigurationName)
                             .message("Deployer configuration already exists for stage '%s' for application '%s'", stage.getName(), deployerApplication.getApplicationName())
                             .build();
        }

        return deployerConfiguration;
    }

    /**
     * Checks run in order: a release was given, it has a pipeline, and the pipeline has the stage.
     * Each failure throws its own error code.
     */
    protected Stage loadStage(final OperationContext<?, ?> context, @Nullable final Release release) throws InterruptedException
    {
        if (release == null) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                             .message("Please specify a releaseName.")
                             .build();
        }

        final Pipeline pipeline = release.getPipeline();

        if (pipeline == null) {
            throw EcException.code(ErrorCodes.MissingReleasePipeline)
                             .message("No pipeline has been attached to release '%s'", release.getName())
                             .build();
        }

        // The stage name is read from the generic argument map and cast, rather than coming from a
        // typed getter.
        final String stageName = (String) context.getArguments().get(ArgumentName.stageName);

        final Stage stage = pipeline.getStage(stageName);

        if (stage == null) {
            throw EcException.code(ErrorCodes.NoSuchStage)
                             .message("No stage '%s' found in the pipeline '%s'", stageName, pipeline.getName())
                             .build();
        }

        return stage;
    }

    /**
     * A blank or missing environment project name falls back to projectName. For example,
     * environmentProjectName "  " with projectName "Default" yields "Default".
     */
    protected String getEnvProjectName(Arguments args)
    {
        return StringUtils.defaultIfBlank((String) args.get(ArgumentName.environmentProjectName), (String) args.get(ArgumentName.projectName));
    }
}
