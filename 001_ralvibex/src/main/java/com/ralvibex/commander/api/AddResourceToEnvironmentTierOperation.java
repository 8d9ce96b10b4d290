/*
 * Handles a PUT request that adds one existing resource to a tier of an environment, with
 * analytics applied to the class and to its failed and post phases. perform runs the parent's
 * perform, then loads the tier by project, environment and tier names and loads the resource by
 * name. It refuses any resource the resource factory reports as provisioned from an environment
 * template. Otherwise it adds the resource through the environment tier factory, passing the
 * caller's duplicate flag. The resource factory is injected into a field rather than through the
 * constructor.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Add a resource to an environment tier
 */
@Analytics
@SuppressWarnings("UnusedDeclaration")
@Api(description = "Adds the given resource to the given environment tier.")
@Permission(privilege = Privilege.modify, type = EnvironmentTier.class)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}" +
  "/environmentTiers/{environmentTierName}/resource", method = HttpMethod.PUT, resource = "environmentTier")
public class AddResourceToEnvironmentTierOperation
  extends AbstractEnvironmentTierOperation<AddResourceToEnvironmentTierArguments, Void> {
  /**
   * Injected resource DAO, used only to ask whether a resource name was provisioned from an
   * environment template.
   */
  @Lazywired
  protected ResourceFactory m_resourceFactory;

  /**
   * Constructor.
   */
  public AddResourceToEnvironmentTierOperation() {
    super(AddResourceToEnvironmentTierArguments.class);
    setMode(CrudMode.UPDATE);
  }

  /**
   * @see com.ralvibex.operation.AbstractOperation#failed(com.ralvibex.operation.OperationContext)
   */
  @Override
  @Analytics
  public void failed(@NotNull final OperationContext<AddResourceToEnvironmentTierArguments,
    Void> context) throws InterruptedException {

    // Delegates to the parent; the override adds only the Analytics annotation to the failure
    // phase.
    super.failed(context);
  }

  /**
   * @see AbstractOperation#perform(OperationContext)
   */
  @Override
  public void perform(@NotNull final OperationContext<AddResourceToEnvironmentTierArguments, Void> context)
    throws InterruptedException {

    super.perform(context);

    AddResourceToEnvironmentTierArguments args = context.getArguments();

    EnvironmentTier environmentTier = m_entityLocator.load(context,
      Type.environmentTier.specifier(
        Type.environment.specifier(
          Type.project.specifier(args.getProjectName()),
          args.getEnvironmentName()), args.getEnvironmentTierName()));
    Resource resource = m_entityLocator.load(context, Type.resource.specifier(args.getResourceName()));

    assert environmentTier != null;
    assert resource != null;

    // The check uses the loaded resource's name rather than the raw argument. It throws before the
    // tier factory is called, so a rejected resource leaves the tier unchanged.
    if (m_resourceFactory.isResourceProvisionedFromEnvironmentTemplate(resource.getName())) {
      throw EcException.code(ErrorCodes.CantAddDynamicResourceToEnvironmentTier)
        .message("Cannot add a resource which is part of a dynamic resource pool to this environment tier").build();
    }

    // An unset duplicate flag falls back to false.
    m_environmentTierFactory.addResource(environmentTier, resource,
      ConvertUtil.unbox(args.isSuppressDuplicateException(), false));

    // Set the status of the operation by providing an operation outcome.
    // This one is a simple success without additional result data.
    context.setOutcome(new SuccessWithoutResult());
  }

  /**
   * @see com.ralvibex.operation.AbstractOperation#post(com.ralvibex.operation.OperationContext)
   */
  @Override
  @Analytics
  public void post(@NotNull final OperationContext<AddResourceToEnvironmentTierArguments,
    Void> context) throws InterruptedException {

    // Same pattern as failed: the override adds only the Analytics annotation to the post phase.
    super.post(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String getLabel(@NotNull final OperationContext context) {
    return super.getLabel(context);
  }

}
