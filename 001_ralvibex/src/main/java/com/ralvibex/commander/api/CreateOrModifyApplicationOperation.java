/*
 * Creates an application under a project or modifies an existing one, then returns it as the
 * result. perform tries to load the addressed application. If there is none, it loads the parent
 * project, creates the application there and sets up its properties. It then applies an optional
 * rename and an optional description, and stores the application only while it is transient.
 * failed, post and validateArguments only delegate to the superclass; failed and post carry the
 * analytics marker.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Described;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * @see CreateOrModifyApplicationArguments
 */
@Analytics
@DslMapping(
    method = "application",
    positionalArguments = "applicationName",
    children = {"applicationTier", "process"}
)
@RestMappings({
    // POST targets the project's applications collection, PUT a named application, and both reach
    // the same perform.
    @RestMapping(
        method = HttpMethod.POST,
        value = "/projects/{projectName}/applications"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/applications/{applicationName}"
    )
})
@Permissions({
    // Creating needs modify on the owning project, while updating needs modify on the application
    // itself.
    @Permission(privilege = Privilege.modify, type = Project.class, modes = CrudMode.CREATE),
    @Permission(privilege = Privilege.modify, type = Application.class, modes = CrudMode.UPDATE)})
@Apis({
    @Api(description = "Creates a new application for a project.", mode = CrudMode.CREATE),
    @Api(description = "Modifies an existing application.", mode = CrudMode.UPDATE)
})
public class CreateOrModifyApplicationOperation
    extends AbstractApplicationOperation<CreateOrModifyApplicationArguments, Application> {

  @Lazywired
  private ApplicationFactory m_applicationFactory;

  @Lazywired
  private Dao m_dao;

  public CreateOrModifyApplicationOperation() {
    super(CreateOrModifyApplicationArguments.class);
  }

  @Analytics
  @Override
  public void failed(@NotNull OperationContext<CreateOrModifyApplicationArguments, Application> context)
      throws InterruptedException {
    super.failed(context);
  }

  @Override
  public void perform(@NotNull OperationContext<CreateOrModifyApplicationArguments, Application> context)
      throws InterruptedException {
    super.perform(context);

    CreateOrModifyApplicationArguments args = context.getArguments();
    // There is no mode check here: a null load leads to creation and a found application is
    // modified, whichever mode the request used.
    Application application = (Application) m_entityLocator.load(context);
    if (application == null) {
      // Application does not exist; create it.
      EntitySpecifier specifier = context.getEntitySpecifier();
      assert specifier != null;
      // The project is resolved as the parent of the application's own specifier, so it follows
      // the {projectName} in the request path.
      EntitySpecifier projectSpec = m_entityLocator.getParentSpecifier(context, specifier);
      Project project = (Project) m_entityLocator.loadRequired(context, projectSpec);
      application = m_applicationFactory.create(project, args.getApplicationName());
      // Property setup runs only for newly created applications, right after creation.
      m_applicationFactory.createPropertiesOnApplication(context, application);
    }

    String newName = args.getNewName();
    // A null or empty newName means no rename; a non-empty one is applied before the description.
    if (!StringUtil.isEmpty(newName)) {
      assert newName != null;
      m_applicationFactory.rename(context, application, newName);
    }

    setApplicationProperties(context, application);

    // store is called only when isTransient returns true, so a loaded application that is not
    // transient is not stored again here.
    if (application.isTransient()) {
      m_dao.store(application);
    }

    context.setOutcome(new SuccessWithResult(application));
  }

  @Analytics
  @Override
  public void post(@NotNull OperationContext<CreateOrModifyApplicationArguments, Application> context)
      throws InterruptedException {
    super.post(context);
  }

  /**
   * Validate the arguments added to the operation context.
   *
   * @param context operation context
   * @throws InterruptedException if the calling thread is interrupted
   */
  @Override
  public void validateArguments(@NotNull OperationContext<CreateOrModifyApplicationArguments, Application> context)
      throws InterruptedException {
    super.validateArguments(context);
  }

  // Only null is skipped. An empty description "" is a non-null value, so it replaces the existing
  // description.
  private static void setApplicationProperties(OperationContext<CreateOrModifyApplicationArguments, ?> context,
                                               Described application) {
    CreateOrModifyApplicationArguments args = context.getArguments();
    String description = args.getDescription();
    if (description != null) {
      application.setDescription(description);
    }
  }
}
