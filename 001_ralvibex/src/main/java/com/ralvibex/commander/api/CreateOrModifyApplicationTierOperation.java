/*
 * Creates a tier inside an application or modifies an existing one, and returns the tier as the
 * result. perform loads the addressed tier. If there is none, it loads the required application
 * and creates the tier there. It then applies an optional rename and an optional description, and
 * stores the tier only while it is transient. Unlike application creation, no separate property
 * setup step runs for a new tier. failed, post and validateArguments only delegate to the
 * superclass.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Described;
import com.ralvibex.operation.OperationContext;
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
 * @see CreateOrModifyApplicationTierArguments
 */
@Analytics
@DslMapping(
    method = "applicationTier",
    positionalArguments = "applicationTierName",
    children = "component"
)
@RestMappings({
    // POST adds a tier to the application's collection, and PUT addresses one tier by name; both
    // reach the same perform.
    @RestMapping(
        method = HttpMethod.POST,
        value = "/projects/{projectName}/applications/{applicationName}/applicationTiers"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}"
    )
})
@Permissions({
    // Creating a tier needs modify on the application, while updating needs modify on the tier.
    @Permission(privilege = Privilege.modify, type = Application.class, modes = CrudMode.CREATE),
    @Permission(privilege = Privilege.modify, type = ApplicationTier.class, modes = CrudMode.UPDATE)})
@Apis({
    @Api(description = "Creates a new application tier in the application.", mode = CrudMode.CREATE),
    @Api(description = "Modifies an existing tier in the application.", mode = CrudMode.UPDATE)
})
public class CreateOrModifyApplicationTierOperation
    extends AbstractApplicationTierOperation<CreateOrModifyApplicationTierArguments, ApplicationTier> {

  @Lazywired
  private ApplicationTierFactory m_applicationTierFactory;

  @Lazywired
  private Dao m_dao;

  public CreateOrModifyApplicationTierOperation() {
    super(CreateOrModifyApplicationTierArguments.class);
  }

  @Analytics
  @Override
  public void failed(@NotNull OperationContext<CreateOrModifyApplicationTierArguments, ApplicationTier> context)
      throws InterruptedException {
    super.failed(context);
  }

  @Override
  public void perform(@NotNull OperationContext<CreateOrModifyApplicationTierArguments, ApplicationTier> context)
      throws InterruptedException {
    super.perform(context);

    // A null load means the tier will be created, whichever CRUD mode the request used.
    ApplicationTier tier = (ApplicationTier) m_entityLocator.load(context);
    CreateOrModifyApplicationTierArguments args = context.getArguments();
    if (tier == null) {
      // The application is loaded by type from the context, not through the tier's parent
      // specifier.
      Application application = (Application) m_entityLocator.loadRequired(context, Type.application);
      tier = m_applicationTierFactory.create(application, args.getApplicationTierName());
    }

    String newName = args.getNewName();
    // A null or empty newName means no rename, so only a non-empty name reaches the factory.
    if (!StringUtil.isEmpty(newName)) {
      assert newName != null;
      m_applicationTierFactory.rename(context, tier, newName);
    }

    setApplicationTierProperties(context, tier);

    // A tier that was loaded and is not transient is not passed to store here.
    if (tier.isTransient()) {
      m_dao.store(tier);
    }

    context.setOutcome(new SuccessWithResult(tier));
  }

  @Analytics
  @Override
  public void post(@NotNull OperationContext<CreateOrModifyApplicationTierArguments, ApplicationTier> context)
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
  public void validateArguments(@NotNull OperationContext<CreateOrModifyApplicationTierArguments, ApplicationTier> context)
      throws InterruptedException {
    super.validateArguments(context);
  }

  // This method is package-private rather than private. A null description leaves the tier's
  // description unchanged, while an empty string overwrites it.
  static void setApplicationTierProperties(OperationContext<CreateOrModifyApplicationTierArguments, ?> context,
                                           Described tier) {
    CreateOrModifyApplicationTierArguments args = context.getArguments();
    String description = args.getDescription();
    if (description != null) {
      tier.setDescription(description);
    }
  }
}
