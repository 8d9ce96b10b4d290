/*
 * Creates or modifies a project environment in one perform method. It loads the environment named
 * by the arguments and, only if none exists, creates it in the project, optionally bound to an
 * application. Either way it then applies a non-empty new name, plus a description and enabled
 * flag when given, and returns the environment as the successful result. The failed and getLabel
 * overrides delegate unchanged to the base class; failed also carries the method-level @Analytics
 * annotation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Analytics
@Apis({
        @Api(description = "Create a new environment.", mode = CrudMode.CREATE),
        @Api(description = "Modify an environment.", mode = CrudMode.UPDATE)})
@DslMapping(method = "environment", positionalArguments = {"environmentName"},
            children = {"environmentTier"})
@Permissions({
        @Permission(privilege = Privilege.modify, type = Project.class, modes = CrudMode.CREATE),
        @Permission(privilege = Privilege.modify, type = Environment.class, modes = CrudMode.UPDATE)})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/environments", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/environments/{environmentName}", method = HttpMethod.PUT)})
public class CreateOrModifyEnvironmentOperation
        extends AbstractEnvironmentOperation<CreateOrModifyEnvironmentArguments, Environment> {

    public CreateOrModifyEnvironmentOperation() {

        super(CreateOrModifyEnvironmentArguments.class);
    }

    @Override
    @Analytics
    public void failed(@NotNull OperationContext<CreateOrModifyEnvironmentArguments, Environment> context) throws InterruptedException {

        super.failed(context);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyEnvironmentArguments, Environment> context)
            throws InterruptedException {

        super.perform(context);

        // If environment doesn't exist - create new; else - modify existing
        Environment environment = m_entityLocator.load(context);

        CreateOrModifyEnvironmentArguments args = context.getArguments();
        if (environment == null) {
          Project project = m_entityLocator.loadRequired(context, Type.project);
          Application app = null;
          if (args.getApplicationName() != null) {
            // The application is searched for in the environment's own project unless a separate
            // application project name is supplied.
            Project targetAppProject = project;
            if (args.getApplicationProjectName() != null) {
              targetAppProject = m_entityLocator.loadRequired(context,
                  Type.project.specifier(args.getApplicationProjectName()));
              if (targetAppProject == null) {
                throw EcException.code(ErrorCodes.NoSuchProject)
                    .message("Invalid project name: %s", args.getApplicationProjectName())
                    .build();
              }
            }
            // The application specifier is built from the resolved project's name, so when no
            // application project name is given the lookup stays in the environment's project.
            app = m_entityLocator.loadRequired(context,
                Type.application.specifier(Type.project.specifier(targetAppProject.getName()),
                    args.getApplicationName()));
            if (app == null) {
              throw EcException.code(ErrorCodes.NoSuchApplication)
                  .message("Invalid application name: %s", args.getApplicationName())
                  .build();
            }
          }
          // A null app creates an environment with no application link; this branch runs only when
          // no environment was found.
          environment = m_environmentFactory.create(project, args.getEnvironmentName(), app);
        }
        String newName = args.getNewName();
        // Renaming happens after the create branch, so a single call can create an environment and
        // rename it; a null or empty new name skips the rename.
        if (!StringUtil.isEmpty(newName)) {
            m_environmentFactory.rename(context, environment, newName);
        }
        String description = args.getDescription();
        // A boxed Boolean keeps three states: null leaves the enabled flag as it is, while true or
        // false overwrites it.
        Boolean enabled = args.isEnvironmentEnabled();

        if (description != null) {
            environment.setDescription(description);
        }
        if (enabled != null) {
            environment.setEnabled(enabled);
        }

        context.setOutcome(new SuccessWithResult(environment));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {

        return super.getLabel(context);
    }
}
